/*
 * Looks up the agreement in CoreManager's infodesk. If the account has not agreed to its version,
 * a blocking agree or decline dialog is shown. Consent is stored in private shared preferences
 * under a key of IdP code, user id and version, so a new version asks everyone again. Because the
 * dialog blocks, checkAgreement must run off the UI thread.
 */
package com.teltarix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.teltarix.KGResult;
import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZInfodesk;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.infodesk.InfodeskData;

import org.json.JSONObject;

/**
 * Asks each account to agree to the infodesk's agreement, once per agreement version. Agreeing is
 * saved per account; declining gives 9001.
 */
public final class AgreementManager {

    private static final String TAG = "AgreementManager";
    private static final String PREFERENCES_NAME = "teltarix_agreement";

    public enum AgreementCheckType {
        AUTO_LOGIN
    }

    private static NZConfiguration configuration = null;

    private AgreementManager() {
    }

    public static void initialize(Activity activity, NZConfiguration config) {
        configuration = config;
    }

    public static KGResult<Void> checkAgreement(Activity activity, NZIdpAccount account, AgreementCheckType checkType) {
        InfodeskData infodeskData = CoreManager.getInstance().getInfodesk();
        JSONObject agreement = infodeskData == null ? null : new NZInfodesk(infodeskData).getAgreement();
        if (agreement == null) {
            return KGResult.getSuccessResult();
        }

        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // IdP code "google", user id "u1" and version 3 give the key "google:u1:3". A missing
        // version counts as 0.
        String key = account.getIdpCode() + ":" + account.getIdpUserId() + ":" + agreement.optInt("version");
        if (preferences.getBoolean(key, false)) {
            return KGResult.getSuccessResult();
        }

        NZLog.i(TAG, checkType + ": agreement " + key);
        if (!DialogHelper.show(activity, agreement.optString("title"), agreement.optString("message"), "dialog_agree", "dialog_decline")) {
            // A decline is not stored, so the same account is asked again at the next check.
            return KGResult.getResult(9001, "agreement declined");
        }

        // commit writes synchronously, so the consent is on disk before success is returned.
        preferences.edit().putBoolean(key, true).commit();
        return KGResult.getSuccessResult();
    }
}
