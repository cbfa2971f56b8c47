/*
 * Checks through the package manager that the host app's own manifest both defines the C2D_MESSAGE
 * permission named by its generated Manifest class and lists it among its requested permissions,
 * succeeding only when both hold.
 */
package com.welrador.zinny.push;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.belvovo.grandchase.Manifest;
import com.welrador.zinny.NZResult;

import java.util.Arrays;

public final class GCMPushManager {

    private GCMPushManager() {
    }

    /**
     * Push needs the app's manifest to declare and to request the C2D_MESSAGE permission.
     */
    public static NZResult<Void> checkManifest(Activity activity) {
        String permission = Manifest.permission.C2D_MESSAGE;
        try {
            // GET_PERMISSIONS fills permissions and requestedPermissions; without that flag both
            // arrays stay null and the check always fails.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            boolean declared = false;
            if (packageInfo.permissions != null) {
                for (PermissionInfo permissionInfo : packageInfo.permissions) {
                    // The or-assignment keeps scanning every entry; one matching name is enough.
                    declared |= permission.equals(permissionInfo.name);
                }
            }
            boolean requested = packageInfo.requestedPermissions != null && Arrays.asList(packageInfo.requestedPermissions).contains(permission);
            if (declared && requested) {
                return NZResult.getSuccessResult();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Not finding the app's own package is also reported as 4000.
            return NZResult.getResult(4000, e.toString());
        }
        return NZResult.getResult(4000, "manifest must declare and use the permission " + permission);
    }
}
