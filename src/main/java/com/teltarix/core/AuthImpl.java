/*
 * Runs an IdP login or connect through CoreManager and raises a shared flag for the length of the
 * call. On failure it can show an error dialog, and it returns the outcome as a KGResult without
 * content. handleLoginResult turns a failed login into the final outcome and maps auth errors to
 * success. The dialog blocks its caller, so any call that asks for it must run off the UI thread.
 */
package com.teltarix.core;

import android.app.Activity;

import com.teltarix.KGResult;
import com.teltarix.ui.DialogHelper;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.core.CoreManager;

/**
 * Login and connect of an IdP account through CoreManager. isLoginProcess is true while one runs.
 */
public final class AuthImpl {

    private static final String TAG = "AuthImpl";

    /**
     * volatile so a thread reading isLoginProcess sees the value set by the thread running the
     * login.
     */
    private static volatile boolean loginProcess = false;

    private AuthImpl() {
    }

    public static void initialize() {
        loginProcess = false;
    }

    public static boolean isLoginProcess() {
        return loginProcess;
    }

    public static KGResult<Void> loginInternal(Activity activity, NZIdpAccount account, boolean showErrorDialog) {
        loginProcess = true;
        try {
            NZResult<?> result = CoreManager.getInstance().login(activity, account);
            if (!result.isSuccess() && showErrorDialog) {
                showErrorDialog(activity, result);
            }
            return KGResult.getResult(result);
        } finally {
            // Cleared in finally, so the flag is false again even when CoreManager throws.
            loginProcess = false;
        }
    }

    public static KGResult<Void> connectInternal(Activity activity, NZIdpAccount account, boolean showErrorDialog) {
        loginProcess = true;
        try {
            NZResult<?> result = CoreManager.getInstance().connect(activity, account);
            if (!result.isSuccess() && showErrorDialog) {
                showErrorDialog(activity, result);
            }
            return KGResult.getResult(result);
        } finally {
            loginProcess = false;
        }
    }

    /**
     * For a failed login: an auth error gives success, as the user must sign in again; any other
     * error is returned as it is.
     */
    public static KGResult<Void> handleLoginResult(Activity activity, NZIdpAccount account, NZResult<?> result, boolean showErrorDialog) {
        NZLog.w(TAG, "handleLoginResult: " + account + ": " + result);
        // The dialog comes before the auth-error check, so the user sees it even when the result
        // is then mapped to success.
        if (showErrorDialog) {
            showErrorDialog(activity, result);
        }

        if (CoreManager.getInstance().isAuthError(result)) {
            return KGResult.getSuccessResult();
        }
        return KGResult.getResult(result);
    }

    private static void showErrorDialog(Activity activity, NZResult<?> result) {
        // The message joins description and code: a description "timeout" with code 9999 reads
        // "timeout (9999)".
        DialogHelper.show(activity, "Login failed", result.getDescription() + " (" + result.getCode() + ")", "dialog_ok", null);
    }
}
