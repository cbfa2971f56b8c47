/*
 * Static helper that posts an error to the errorlog endpoint as type, playerId, message and the
 * map as a nested object, without the session fields that requestWithSession would add.
 */
package com.welrador.zinny.core;

import com.teltarix.core.ServerAPIManager;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

import org.json.JSONObject;

import java.util.Map;

public final class ErrorLogManager {

    private static final String TAG = "ErrorLogManager";

    private ErrorLogManager() {
    }

    /**
     * Sends the error to the server. A send failure is only logged.
     */
    public static void writeErrorLog(String type, String playerId, String message, Map<String, Object> body) {
        try {
            JSONObject request = new JSONObject().put("type", type).put("playerId", playerId).put("message", message).put("body", new JSONObject(body));
            NZResult<JSONObject> result = ServerAPIManager.request("errorlog", request);
            if (!result.isSuccess()) {
                NZLog.w(TAG, "writeErrorLog failed: " + result);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }
}
