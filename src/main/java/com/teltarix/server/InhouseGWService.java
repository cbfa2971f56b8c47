/*
 * Holds the application context for this gateway service's later use.
 */
package com.teltarix.server;

import android.app.Activity;
import android.content.Context;

public final class InhouseGWService {

    private static Context context = null;

    private InhouseGWService() {
    }

    /**
     * Keeps the application context.
     */
    public static void initialize(Activity activity) {
        // Keeps the application context rather than the activity, so the static field does not
        // hold on to the activity.
        context = activity.getApplicationContext();
    }
}
