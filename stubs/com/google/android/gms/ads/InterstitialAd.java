// Stand-in for the Google Mobile Ads SDK: no ad network here, nothing loads or shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {}
    public void setAdUnitId(String id) {}
    public void loadAd(AdRequest request) {}
    public boolean isLoaded() { return false; }
    public void show() {}
}
