/*
 * Turns the sign-in screen's activity result into an NZIdpAccount. Both public entry points go
 * through readAccount, which also keeps the last good account in a static field; onActivityResult
 * returns only the outcome, onActivityResultAndIdpLogin returns the account itself for a login.
 */
package com.welrador.zinny.idp;

import android.app.Activity;
import android.content.Intent;

import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;

/**
 * Reads the result of an IdP's sign-in screen: RESULT_OK with the extras idpCode, idpUserId and
 * idpAccessToken.
 */
public final class IdpAuthManager {

    private static final String TAG = "IdpAuthManager";

    /**
     * Replaced only by a successful read; a failed read leaves the previous account.
     */
    private static NZIdpAccount idpAccount = null;

    private IdpAuthManager() {
    }

    public static NZResult<Void> onActivityResult(int requestCode, int resultCode, Intent data) {
        return NZResult.getResult(readAccount(requestCode, resultCode, data));
    }

    public static NZResult<NZIdpAccount> onActivityResultAndIdpLogin(Activity activity, int requestCode, int resultCode, Intent data) {
        return readAccount(requestCode, resultCode, data);
    }

    /**
     * Keeps the account of a successful sign-in.
     */
    private static NZResult<NZIdpAccount> readAccount(int requestCode, int resultCode, Intent data) {
        // Any code other than RESULT_OK fails with 4000, e.g. request 1 cancelled gives "sign-in
        // failed: 1 : 0", since RESULT_CANCELED is 0.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return NZResult.getResult(4000, "sign-in failed: " + requestCode + " : " + resultCode);
        }

        String idpCode = data.getStringExtra("idpCode");
        String idpUserId = data.getStringExtra("idpUserId");
        String idpAccessToken = data.getStringExtra("idpAccessToken");
        // All three extras are needed; one missing also gives 4000 and leaves the kept account
        // unchanged.
        if (idpCode == null || idpUserId == null || idpAccessToken == null) {
            return NZResult.getResult(4000, "sign-in result without account");
        }

        idpAccount = new NZIdpAccount(idpCode, idpUserId, idpAccessToken);
        NZLog.d(TAG, "signed in: " + idpAccount);
        return NZResult.getSuccessResult(idpAccount);
    }
}
