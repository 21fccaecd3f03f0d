// Stand-in for Google Analytics: records nothing, sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        public ScreenViewBuilder() {}
        public Map<String, String> build() { return new HashMap<String, String>(); }
    }
}
