package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's link to share; the stand-in share dialog posts any content.
 */
public final class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder> {

    public static final class Builder {

        /**
         * The URL is dropped, unlike the SDK.
         */
        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
