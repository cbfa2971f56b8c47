/*
 * Tells whether a feature is switched on by name in the configuration held by CoreManager.
 */
package com.teltarix.core;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.core.CoreManager;

import org.json.JSONArray;

public final class FeatureManager {

    public enum Feature {
        push
    }

    private FeatureManager() {
    }

    /**
     * A feature is supported when the configuration's features name it.
     */
    public static boolean isSupportedFeature(Feature feature) {
        NZConfiguration configuration = CoreManager.getInstance().getConfiguration();
        // No configuration or no features array means every feature is off. A features array
        // ["push"] turns on Feature.push, which must match the enum constant's name exactly.
        JSONArray features = configuration == null ? null : (JSONArray) configuration.get("features");
        for (int i = 0; features != null && i < features.length(); i++) {
            if (feature.name().equals(features.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
