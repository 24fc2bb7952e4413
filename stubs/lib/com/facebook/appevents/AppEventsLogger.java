/*
 * Stand-in for the Facebook SDK's app-event logger, a service nothing here can reach. It keeps
 * whether the app is active in memory and sends nothing.
 */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    private static boolean active;

    /**
     * Ignores the context, which the real SDK uses to find the app whose activation it logs.
     */
    public static void activateApp(Context context) {
        active = true;
    }

    public static void deactivateApp(Context context) {
        active = false;
    }
}
