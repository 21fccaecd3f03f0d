// Stand-in for Google Analytics: records nothing, sends nothing anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();
    public static GoogleAnalytics getInstance(Context context) { return INSTANCE; }
    /**
     * Ignores trackingId; the returned Tracker sends no hits.
     */
    public Tracker newTracker(String trackingId) { return new Tracker(); }
    public void reportActivityStart(Activity activity) {}
    public void reportActivityStop(Activity activity) {}
}
