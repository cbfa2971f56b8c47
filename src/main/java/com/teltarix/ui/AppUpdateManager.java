/*
 * Checks the running app's versionName against the infodesk's minVersion. When it is lower, a
 * one-button dialog is shown, then updateUrl is opened with an ACTION_VIEW intent and 9900 is
 * returned. No appVersion or no minVersion means success with no check. An error reading the
 * version, a missing updateUrl or a version part that is not a number ends in 9999 with the
 * exception text.
 */
package com.teltarix.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.teltarix.KGResult;
import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZInfodesk;
import com.welrador.zinny.NZLog;

import org.json.JSONObject;

/**
 * Requires an update when the app's versionName is below the infodesk's minVersion: a dialog
 * whose button opens updateUrl, and the result 9900.
 */
public final class AppUpdateManager {

    private static final String TAG = "AppUpdateManager";

    private static NZConfiguration configuration = null;

    private AppUpdateManager() {
    }

    public static void initialize(NZConfiguration config) {
        configuration = config;
    }

    public static KGResult<Void> checkUpdate(Activity activity, NZInfodesk infodesk) {
        JSONObject appVersion = infodesk.getAppVersion();
        if (appVersion == null || !appVersion.has("minVersion")) {
            return KGResult.getSuccessResult();
        }

        try {
            String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            String minVersion = appVersion.getString("minVersion");
            NZLog.d(TAG, "versionName: " + versionName + ", minVersion: " + minVersion);
            if (compareVersion(versionName, minVersion) >= 0) {
                return KGResult.getSuccessResult();
            }

            // show blocks until the button is pressed, so the intent starts only after the tap.
            // This also means the caller must be off the UI thread.
            DialogHelper.show(activity, "Update", "Version " + minVersion + " or later is required.", "dialog_update", null);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appVersion.getString("updateUrl"))));
            return KGResult.getResult(9900, "update required: " + minVersion);
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return KGResult.getResult(9999, e.toString());
        }
    }

    /**
     * Compares dotted versions part by part as numbers; a missing part counts as 0.
     */
    private static int compareVersion(String version, String other) {
        String[] parts = version.split("\\.");
        String[] otherParts = other.split("\\.");
        // Runs to the longer length, padding the shorter version with 0. "1.2" against "1.10"
        // compares 2 with 10 and gives -1, so an update is needed. "1.2" against "1.2.0" gives 0.
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int otherPart = i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0;
            if (part != otherPart) {
                return part < otherPart ? -1 : 1;
            }
        }
        return 0;
    }
}
