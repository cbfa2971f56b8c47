/*
 * Static helper that ends the app from any activity.
 */
package com.welrador.zinny.util;

import android.app.Activity;
import android.os.Process;

import com.welrador.zinny.NZLog;

public final class AppUtil {

    private static final String TAG = "AppUtil";

    private AppUtil() {
    }

    /**
     * Finishes the activity and ends the process.
     */
    public static void terminateApp(Activity activity) {
        NZLog.i(TAG, "terminateApp");
        activity.finish();
        // finish only schedules the close; killing the process ends it at once, so later lifecycle
        // callbacks and code after this call do not run.
        Process.killProcess(Process.myPid());
    }
}
