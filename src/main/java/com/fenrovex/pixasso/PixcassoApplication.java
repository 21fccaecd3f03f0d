/*
 * Keeps one analytics Tracker per TrackerName for the life of the app, and creates each one the
 * first time it is asked for.
 */
package com.fenrovex.pixasso;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Holds the analytics trackers, one per kind, made when first asked for.
 */
public class PixcassoApplication extends Application {

    public enum TrackerName {APP_TRACKER}

    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    /**
     * Synchronized so two threads asking for a new kind at the same moment cannot create two
     * trackers. Later calls return the stored tracker.
     */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName))
            trackers.put(trackerName, GoogleAnalytics.getInstance(this).newTracker("UA-XXXXXXXX-X"));
        return trackers.get(trackerName);
    }
}
