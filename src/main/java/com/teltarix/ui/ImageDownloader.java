/*
 * Holds the application context for this downloader's later use.
 */
package com.teltarix.ui;

import android.app.Activity;
import android.content.Context;

public final class ImageDownloader {

    private static Context context = null;

    private ImageDownloader() {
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
