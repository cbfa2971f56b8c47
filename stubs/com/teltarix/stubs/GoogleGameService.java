/*
 * Keeps one signed-in user id in memory; signIn ignores the activity and always succeeds.
 */
package com.teltarix.stubs;

import android.app.Activity;

/**
 * Stand-in for the Google game service's sign-in, a sign-in service that is not rebuilt here. It
 * only records the signed-in user.
 */
public final class GoogleGameService {

    private static String signedInUserId = null;

    private GoogleGameService() {
    }

    public static synchronized boolean isSignedIn(String userId) {
        return userId.equals(signedInUserId);
    }

    public static synchronized void signIn(Activity activity, String userId) {
        System.out.println("[GoogleGameService] signed in: " + userId);
        signedInUserId = userId;
    }
}
