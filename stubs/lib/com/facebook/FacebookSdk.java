/*
 * Stand-in for the Facebook SDK, a sign-in and analytics service nothing here can reach. It only
 * remembers that it was initialized.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;

    /**
     * Ignores the context, which the real SDK uses to read its settings.
     */
    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }
}
