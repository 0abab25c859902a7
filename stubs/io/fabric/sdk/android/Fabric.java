/*
 * Stand-in for the crash-reporting service's start-up call, which is not served here: it starts
 * nothing. Reports go to android.util.Log through the Crashlytics stand-in.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object kit) {
    }
}
