/*
 * Collects the manifest permissions that the platform rates dangerous and that the app does not
 * yet hold, and asks for them in one runtime request.
 */
package com.teltarix.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import com.welrador.zinny.NZLog;

import java.util.ArrayList;
import java.util.List;

public final class PermissionManager {

    private static final String TAG = "PermissionManager";
    private static final int REQUEST_CODE = 1001;

    private PermissionManager() {
    }

    /**
     * From API 23 on, requests the dangerous permissions that the manifest asks for and that are
     * not granted yet.
     */
    public static void checkPlatformPermission(Activity activity) {
        // Runtime permissions, checkSelfPermission and requestPermissions start at API 23. Below
        // that level, permissions are granted at install.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }

        PackageManager packageManager = activity.getPackageManager();
        List<String> missing = new ArrayList<String>();
        try {
            String[] requested = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            for (String permission : requested == null ? new String[0] : requested) {
                try {
                    // protectionLevel also carries flag bits, so it is masked to the base level
                    // before comparing it with PROTECTION_DANGEROUS.
                    int protection = packageManager.getPermissionInfo(permission, 0).protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
                    if (protection == PermissionInfo.PROTECTION_DANGEROUS && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A permission the device does not define is skipped, and the remaining ones
                    // are still checked.
                    NZLog.d(TAG, "unknown permission: " + permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            NZLog.e(TAG, e.toString(), e);
        }

        if (!missing.isEmpty()) {
            NZLog.i(TAG, "requestPermissions: " + missing);
            // The request is asynchronous: the method returns before the user answers, and the
            // answer reaches the activity under REQUEST_CODE.
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
