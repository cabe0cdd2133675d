/*
 * Tracks activity lifecycle counts to tell a fresh entry into the app apart from moving between
 * its activities. isBooting stays true until an activity resumes, and it turns true again when the
 * started count or the created count falls to zero. Events arrive only once this object is
 * registered as the application's lifecycle callbacks; getDefault returns one shared instance.
 */
package com.selvinia.resortapp.utilities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Singleton class that tracks the state of application activities. It tells whether the app is
 * being entered/exited or whether the user is just toggling between different activities.
 */
public class AppStateInformation implements Application.ActivityLifecycleCallbacks, Commons {

    private Integer createdActivityCount = 0;
    private Integer startedActivityCount = 0;
    private Integer resumedActivityCount = 0;

    private boolean appStopped = true;

    /**
     * Volatile, so the double-checked locking in getDefault never hands out a partly built
     * instance.
     */
    static volatile AppStateInformation defaultInstance;


    public AppStateInformation() {
    }

    public static AppStateInformation getDefault() {

        if (defaultInstance == null) {
            synchronized (AppStateInformation.class) {
                if (defaultInstance == null) {
                    defaultInstance = new AppStateInformation();
                }
            }
        }
        return defaultInstance;
    }

    public boolean isBooting() {
        return appStopped;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdActivityCount = createdActivityCount + 1;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivityCount = startedActivityCount + 1;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivityCount = resumedActivityCount + 1;
        appStopped = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivityCount = resumedActivityCount - 1;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivityCount = startedActivityCount - 1;
        // With A and B started (count 2), stopping A leaves 1 and nothing changes; stopping B
        // reaches 0 and marks the app stopped.
        if (startedActivityCount == 0) {
            appStopped = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        createdActivityCount = createdActivityCount - 1;
        if (createdActivityCount == 0) {
            appStopped = true;
        }
    }
}
