// Stand-in for the Google Mobile Ads SDK: no ad network here, nothing loads or shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context) { super(context); }
    public void setAdSize(AdSize size) {}
    public void setAdUnitId(String id) {}
    public void loadAd(AdRequest request) {}
}
