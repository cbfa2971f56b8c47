/*
 * Holds the infodesk JSON by reference without parsing it, so getObject hands out that same object
 * and changes to it show in toString.
 */
package com.welrador.zinny.infodesk;

import org.json.JSONObject;

/**
 * The infodesk as the server sent it.
 */
public class InfodeskData {

    private final JSONObject object;

    public InfodeskData(JSONObject object) {
        this.object = object;
    }

    public JSONObject getObject() {
        return object;
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
