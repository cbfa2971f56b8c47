/*
 * Carries an IdP account between the SDK and its JSON form; toJSONObject and fromJSONObject use
 * the same three keys.
 */
package com.welrador.zinny;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account of an identity provider (IdP): its code, the user's id there and the access token
 * that it issued.
 */
public class NZIdpAccount {

    private final String idpCode;
    private final String idpUserId;
    private final String idpAccessToken;

    public NZIdpAccount(String idpCode, String idpUserId, String idpAccessToken) {
        this.idpCode = idpCode;
        this.idpUserId = idpUserId;
        this.idpAccessToken = idpAccessToken;
    }

    public String getIdpCode() {
        return idpCode;
    }

    public String getIdpUserId() {
        return idpUserId;
    }

    public JSONObject toJSONObject() throws JSONException {
        // org.json's put removes the key when the value is null. A null field therefore leaves its
        // key out, and fromJSONObject then throws on that object.
        return new JSONObject().put("idpCode", idpCode).put("idpUserId", idpUserId).put("idpAccessToken", idpAccessToken);
    }

    public static NZIdpAccount fromJSONObject(JSONObject json) throws JSONException {
        return new NZIdpAccount(json.getString("idpCode"), json.getString("idpUserId"), json.getString("idpAccessToken"));
    }

    @Override
    public String toString() {
        // Leaves the access token out, so logging an account, as AuthImpl does, prints only the
        // code and user id.
        return "NZIdpAccount{" + idpCode + ":" + idpUserId + "}";
    }
}
