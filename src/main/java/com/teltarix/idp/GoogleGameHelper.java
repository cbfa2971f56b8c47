/*
 * Links a Google IdP account to the Google game service, using the account's IdP user id as the
 * key.
 */
package com.teltarix.idp;

import android.app.Activity;

import com.teltarix.stubs.GoogleGameService;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;

public final class GoogleGameHelper {

    private static final String TAG = "GoogleGameHelper";
    private static final String GOOGLE_IDP_CODE = "google";

    private GoogleGameHelper() {
    }

    /**
     * Signs a Google account's user in to the Google game service unless already signed in.
     */
    public static void checkGoogleGame(Activity activity, NZIdpAccount account) {
        // A null account or any IdP code other than "google" returns before any call, so other
        // providers are left untouched.
        if (account == null || !GOOGLE_IDP_CODE.equals(account.getIdpCode())) {
            return;
        }

        if (!GoogleGameService.isSignedIn(account.getIdpUserId())) {
            NZLog.i(TAG, "sign in to the Google game service: " + account.getIdpUserId());
            GoogleGameService.signIn(activity, account.getIdpUserId());
        }
    }
}
