package com.velbelix.telescope;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Keeps the application context for code that has no activity at hand, and counts the app's
 * activities in front.
 */
public class NVApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * The local broadcast that asks the camera screen to show an interstitial ad.
     */
    public static final String showAdAction = "com.velbelix.telescope.SHOW_AD";

    private static Context appContext;
    private static int resumedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        registerActivityLifecycleCallbacks(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * True while one of the app's activities is resumed.
     */
    public static boolean isResumed() {
        return resumedActivities > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivities++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
