/*
 * Stand-in for the crash-reporting kit, which is not served here: a logged exception goes to
 * android.util.Log instead of a remote service.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }
}
