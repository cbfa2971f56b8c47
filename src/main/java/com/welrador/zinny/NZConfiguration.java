/*
 * Wraps the given map without copying it, so get, containsKey and getObject all see any later
 * changes to that map.
 */
package com.welrador.zinny;

import java.util.Map;

/**
 * The SDK configuration as a map of its top-level keys.
 */
public class NZConfiguration {

    private final Map<String, Object> object;

    public NZConfiguration(Map<String, Object> object) {
        this.object = object;
    }

    public boolean containsKey(String key) {
        return object.containsKey(key);
    }

    public Object get(String key) {
        return object.get(key);
    }

    public Map<String, Object> getObject() {
        return object;
    }
}
