/*
 * Reads the configuration JSON from the app's assets into an NZConfiguration, copying each
 * top-level key in file order. It keeps the servers object so a server entry can be looked up by
 * type. When the file has no serverInfo, one is filled in from servers by its serverType, which
 * needs servers to be stored first.
 */
package com.teltarix.core;

import android.content.Context;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Loads the configuration asset. Its servers map each serverType to a serverInfo.
 */
public final class ConfigLoader {

    private static final String TAG = "ConfigLoader";
    private static final String CONFIG_FILE = "game_sdk_configuration.json";

    /**
     * Set by each load and read by getServerInfo. It is null before any load or when the file has
     * no servers object.
     */
    private static JSONObject servers = null;

    private ConfigLoader() {
    }

    /**
     * 4000 when the asset is missing or unreadable. serverInfo is added from serverType when the
     * asset has none.
     */
    public static NZResult<NZConfiguration> loadConfiguration(Context context) {
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            // The delimiter \\A matches only at the start of the input, so next() returns the
            // whole stream. An empty asset makes next() throw, which ends in 4000.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();

            servers = json.optJSONObject("servers");
            Map<String, Object> configMap = new LinkedHashMap<String, Object>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                configMap.put(key, json.get(key));
            }
            if (!configMap.containsKey("serverInfo")) {
                configMap.put("serverInfo", getServerInfo(json.optString("serverType")));
            }
            return NZResult.getSuccessResult(new NZConfiguration(configMap));
        } catch (Exception e) {
            NZLog.e(TAG, "loadConfiguration: " + e);
            return NZResult.getResult(4000, CONFIG_FILE + ": " + e);
        }
    }

    public static JSONObject getServerInfo(String serverType) {
        return servers == null ? null : servers.optJSONObject(serverType);
    }
}
