// Stand-in for the Google Mobile Ads SDK: no ad network here, nothing loads or shows.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder() {}
        public AdRequest build() { return new AdRequest(); }
    }
}
