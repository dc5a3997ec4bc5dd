/* Stand-in for the Facebook SDK's ShareLinkContent (share service, not rebuilt here): a link and its description. */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private Uri contentUrl;
    private String description;

    @Override
    public String toString() {
        return description + " " + contentUrl;
    }

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        public Builder setContentDescription(String description) {
            content.description = description;
            return this;
        }

        public ShareLinkContent build() {
            return content;
        }
    }
}
