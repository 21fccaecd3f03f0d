// Stand-in for the Facebook SDK: no Facebook here, sharing posts nowhere and reports success.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private final Uri url;
    private ShareLinkContent(Uri url) { this.url = url; }
    public Uri getContentUrl() { return url; }

    public static class Builder {
        private Uri url;
        public Builder setContentTitle(String title) { return this; }
        public Builder setContentDescription(String description) { return this; }
        public Builder setContentUrl(Uri url) { this.url = url; return this; }
        public Builder setShareHashtag(ShareHashtag hashtag) { return this; }
        public ShareLinkContent build() { return new ShareLinkContent(url); }
    }
}
