/*
 * Stand-in for Google Analytics' HitBuilders.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder setCustomDimension(int index, String dimension) {
            params.put("&cd" + index, dimension);
            return this;
        }

        /**
         * Returns its own live map and never sets the hit type, unlike the library builder.
         */
        public Map<String, String> build() {
            return params;
        }
    }
}
