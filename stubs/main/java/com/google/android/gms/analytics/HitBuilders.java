// Stand-in for Google Analytics' hit builders: each builds the map of a hit's fields.
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

/**
 * Plain-word keys, unlike Google Analytics' builders, which use &t, &ec and &ea.
 */
public class HitBuilders {

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new TreeMap<String, String>();
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class EventBuilder {
        private final Map<String, String> hit = new TreeMap<String, String>();

        public EventBuilder() {
            hit.put("type", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public Map<String, String> build() {
            return new TreeMap<String, String>(hit);
        }
    }
}
