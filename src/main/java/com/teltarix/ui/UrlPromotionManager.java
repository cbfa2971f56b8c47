/*
 * Reads a promotion code from the launching intent's URI and sends it to the server with the
 * player's session. Codes already sent are remembered in a static set.
 */
package com.teltarix.ui;

import android.app.Activity;
import android.net.Uri;

import com.teltarix.KGResult;
import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.CoreManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Sends the promotion code of the launch URI (its query parameter "promotion") for the logged-in
 * player, each code once per process.
 */
public final class UrlPromotionManager {

    private static final String TAG = "UrlPromotionManager";

    private static final Set<String> sentCodes = new HashSet<String>();
    private static NZConfiguration configuration = null;

    private UrlPromotionManager() {
    }

    public static void initialize(Activity activity, NZConfiguration config) {
        configuration = config;
    }

    /**
     * synchronized so two callers cannot both pass the set check and send the same code.
     */
    public static synchronized KGResult<Void> checkUrlPromotion(Activity activity) {
        Uri uri = activity.getIntent() == null ? null : activity.getIntent().getData();
        // getQueryParameter throws on opaque URIs, which is why isHierarchical is checked first. A
        // URI ending ?promotion=ABC gives the code ABC.
        String code = uri == null || !uri.isHierarchical() ? null : uri.getQueryParameter("promotion");
        // The code is recorded before the request is sent, so a failed send is not retried in this
        // process.
        if (code == null || !sentCodes.add(code)) {
            return KGResult.getSuccessResult();
        }

        try {
            NZResult<JSONObject> result = CoreManager.getInstance().requestWithSession("promotion", new JSONObject().put("code", code));
            NZLog.i(TAG, "promotion " + code + ": " + result);
            return KGResult.getResult(result);
        } catch (JSONException e) {
            return KGResult.getResult(9999, e.toString());
        }
    }
}
