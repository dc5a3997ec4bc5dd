/* Stand-in for the Facebook SDK's ShareMediaContent (share service, not rebuilt here): a list of photos. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class ShareMediaContent {
    private final List<SharePhoto> media = new ArrayList<>();

    @Override
    public String toString() {
        return media.toString();
    }

    public static class Builder {
        private final ShareMediaContent content = new ShareMediaContent();

        public Builder addMedium(SharePhoto medium) {
            content.media.add(medium);
            return this;
        }

        public ShareMediaContent build() {
            return content;
        }
    }
}
