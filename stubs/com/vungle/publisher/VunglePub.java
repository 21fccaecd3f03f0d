// Stand-in for the Vungle video ads SDK: no video network, an ad is always playable and playAd reports at once.
package com.vungle.publisher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();
    private final List<EventListener> listeners = new ArrayList<EventListener>();

    public static VunglePub getInstance() { return INSTANCE; }

    public synchronized void setEventListeners(EventListener... ls) {
        for (EventListener l : ls) if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public synchronized void removeEventListeners(EventListener... ls) { listeners.removeAll(Arrays.asList(ls)); }

    public boolean isAdPlayable() { return true; }

    public void playAd() {
        List<EventListener> copy;
        synchronized (this) { copy = new ArrayList<EventListener>(listeners); }
        // Each listener gets start then a successful, unclicked end, on the caller's thread.
        for (EventListener l : copy) {
            l.onAdStart();
            l.onAdEnd(true, false);
        }
    }

    public void onPause() {}
    public void onResume() {}
}
