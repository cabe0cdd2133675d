// Stand-in for Firebase Analytics: one instance that records logged events instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics
{
    public static final class Event
    {
        public static final String SCREEN_VIEW = "screen_view";

        private Event()
        {
        }
    }

    public static final class Param
    {
        public static final String SCREEN_CLASS = "screen_class";
        public static final String SCREEN_NAME = "screen_name";

        private Param()
        {
        }
    }

    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private boolean collectionEnabled = true;

    private FirebaseAnalytics()
    {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params)
    {
        if (collectionEnabled)
        {
            // Keeps a copy of each event in memory instead of sending it anywhere.
            events.add(new Pair<>(name, params == null ? null : new Bundle(params)));
        }
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled)
    {
        collectionEnabled = enabled;
    }

    /**
     * Not in Firebase: a copy of the record, in logging order.
     */
    public synchronized List<Pair<String, Bundle>> getLoggedEvents()
    {
        return new ArrayList<>(events);
    }
}
