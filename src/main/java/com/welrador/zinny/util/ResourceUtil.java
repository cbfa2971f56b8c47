/*
 * Looks strings up by name in the app's own package.
 */
package com.welrador.zinny.util;

import android.content.Context;

/**
 * Reads the app's resources by name, so that SDK code needs no R class.
 */
public final class ResourceUtil {

    private ResourceUtil() {
    }

    /**
     * Returns null when the app has no string of that name.
     */
    public static String getString(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, which is why 0 maps to null here.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
