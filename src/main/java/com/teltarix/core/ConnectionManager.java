/*
 * Reads serverInfo from the configuration to choose HTTP or socket, and passes both to
 * ServerAPIManager for its later requests.
 */
package com.teltarix.core;

import android.app.Activity;

import com.welrador.zinny.NZConfiguration;

import org.json.JSONObject;

/**
 * Chooses the transport to the server of the configuration's serverInfo.
 */
public final class ConnectionManager {

    private ConnectionManager() {
    }

    public static boolean isHttpConnection(Activity activity, NZConfiguration configuration) {
        JSONObject serverInfo = (JSONObject) configuration.get("serverInfo");
        // Only the exact value "https" chooses HTTP. "socket", any other value, or a missing
        // serverInfo gives false.
        return serverInfo != null && "https".equals(serverInfo.optString("serverConnectionType"));
    }

    public static void setConnectionType(Activity activity, NZConfiguration configuration, boolean isHttpConnection) {
        ServerAPIManager.setConnection((JSONObject) configuration.get("serverInfo"), isHttpConnection);
    }
}
