/*
 * Keeps the application context in a static field for code that has no Context of its own, and
 * starts activities for callers straight away.
 */
package com.calrolia.binocularsspy45x.zoomcamera.adhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * The app's Application. Such a helper would show an ad before it opens an activity; ads are an
 * outside service that is not rebuilt here, so the activity opens at once.
 */
public class Pasa_N_Ac extends Application {
    /**
     * Null until onCreate runs; MediaHelper.reload reads it.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void openActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
