/*
 * Wraps the infodesk's JSON object and hands out its parts: the app option as a small key lookup,
 * the rest as raw JSON.
 */
package com.welrador.zinny;

import com.welrador.zinny.infodesk.InfodeskData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Read view of the infodesk: app option, notices, app version and agreement. Every part is
 * optional and null when absent.
 */
public class NZInfodesk {

    private final JSONObject object;

    public NZInfodesk(InfodeskData infodeskData) {
        // infodeskData must not be null, which is why callers such as AgreementManager check it
        // first.
        this.object = infodeskData.getObject();
    }

    public NZInfodeskAppOption getAppOption() {
        JSONObject appOption = object.optJSONObject("appOption");
        return appOption == null ? null : new NZInfodeskAppOption(appOption);
    }

    public JSONArray getNotices() {
        return object.optJSONArray("notices");
    }

    public JSONObject getAppVersion() {
        return object.optJSONObject("appVersion");
    }

    public JSONObject getAgreement() {
        return object.optJSONObject("agreement");
    }

    @Override
    public String toString() {
        // Prints the class name followed directly by the JSON text.
        return "NZInfodesk" + object;
    }

    public static class NZInfodeskAppOption {

        private final JSONObject object;

        NZInfodeskAppOption(JSONObject object) {
            this.object = object;
        }

        public boolean containsKey(String key) {
            return object.has(key);
        }

        public String get(String key) {
            // The null fallback gives null for a missing key. A present value that is not a string
            // comes back in its string form.
            return object.optString(key, null);
        }
    }
}
