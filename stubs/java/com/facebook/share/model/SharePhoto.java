/* Stand-in for the Facebook SDK's SharePhoto (share service, not rebuilt here): an image URL and caption. */
package com.facebook.share.model;

import android.net.Uri;

public class SharePhoto {
    private Uri imageUrl;
    private String caption;

    @Override
    public String toString() {
        return caption + " " + imageUrl;
    }

    public static class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setImageUrl(Uri imageUrl) {
            photo.imageUrl = imageUrl;
            return this;
        }

        public Builder setCaption(String caption) {
            photo.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return photo;
        }
    }
}
