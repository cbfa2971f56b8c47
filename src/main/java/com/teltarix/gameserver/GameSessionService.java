/*
 * Holds the application context for this service's later use.
 */
package com.teltarix.gameserver;

import android.app.Activity;
import android.content.Context;

public final class GameSessionService {

    private static Context context = null;

    private GameSessionService() {
    }

    /**
     * Keeps the application context.
     */
    public static void initialize(Activity activity) {
        // Keeps the application context rather than the activity, so the static field does not
        // keep the activity alive.
        context = activity.getApplicationContext();
    }
}
