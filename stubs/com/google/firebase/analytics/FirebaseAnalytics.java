// Replacement for Firebase Analytics (Google's servers): a plain stand-in that writes events to the log. Not the real SDK.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** Event names used by the app (values as in the real SDK). */
    public static class Event {
        public static final String SEARCH = "search";

        protected Event() {
        }
    }

    /** Parameter names used by the app (values as in the real SDK). */
    public static class Param {
        public static final String CONTENT_ID = "content_id";
        public static final String SEARCH_TERM = "search_term";

        protected Param() {
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Logs the event and its parameters (tag "FA"). */
    public void logEvent(String name, Bundle params) {
        Log.i("FA", "Logging event: " + name + (params == null ? "" : ", params: " + params));
    }
}
