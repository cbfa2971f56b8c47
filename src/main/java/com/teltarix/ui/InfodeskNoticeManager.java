/*
 * Walks the infodesk's notices in order, showing each in a blocking one-button dialog, and stops
 * at the first terminate notice with 9900. showNotices shows every notice up to that point.
 * showTerminateNotice shows only terminate notices.
 */
package com.teltarix.ui;

import android.app.Activity;

import com.teltarix.KGResult;
import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZInfodesk;
import com.welrador.zinny.NZLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the infodesk's notices, each in a dialog. A terminate notice's only button ends the app:
 * the result is 9900.
 */
public final class InfodeskNoticeManager {

    private static final String TAG = "InfodeskNoticeManager";

    private static NZConfiguration configuration = null;

    private InfodeskNoticeManager() {
    }

    public static void initialize(NZConfiguration config) {
        configuration = config;
    }

    public static KGResult<Void> showNotices(Activity activity, NZInfodesk infodesk) {
        return show(activity, infodesk, false);
    }

    public static KGResult<Void> showTerminateNotice(Activity activity, NZInfodesk infodesk) {
        return show(activity, infodesk, true);
    }

    private static KGResult<Void> show(Activity activity, NZInfodesk infodesk, boolean terminateOnly) {
        JSONArray notices = infodesk.getNotices();
        for (int i = 0; notices != null && i < notices.length(); i++) {
            JSONObject notice = notices.optJSONObject(i);
            boolean terminate = notice.optBoolean("terminate");
            // Take notices [plain, terminate, plain]. showNotices shows the first with the ok
            // label and the second with the exit label, then returns 9900 and never reaches the
            // third. showTerminateNotice shows only the second.
            if (terminateOnly && !terminate) {
                continue;
            }

            NZLog.i(TAG, "notice: " + notice);
            DialogHelper.show(activity, notice.optString("title"), notice.optString("message"), terminate ? "dialog_exit" : "dialog_ok", null);
            if (terminate) {
                return KGResult.getResult(9900, "terminate notice");
            }
        }
        // No notices array, or no terminate notice reached, gives success.
        return KGResult.getSuccessResult();
    }
}
