package com.google.android.gms.tracking;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for Google Analytics' HitBuilders: f.a is the EventBuilder, f.d the
 * ScreenViewBuilder. build() gives the hit as the parameter map that the tracker's send takes.
 */
public final class f {

    private f() {
    }

    /** Builds an event hit. */
    public static class a {
        private final Map<String, String> hit = new HashMap<String, String>();

        public a() {
            hit.put("&t", "event");
        }

        public a setCategory(String category) {
            hit.put("&ec", category);
            return this;
        }

        public a setAction(String action) {
            hit.put("&ea", action);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(hit);
        }
    }

    /** Builds a screen view hit; the screen name is the "&cd" value set on the tracker. */
    public static class d {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<String, String>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
