// Stand-in for the Facebook SDK: no Facebook here, sharing posts nowhere and reports success.
package com.facebook.share;

public interface Sharer {
    class Result {
        public String getPostId() { return null; }
    }
}
