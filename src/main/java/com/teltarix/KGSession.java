/*
 * Reports whether the player is logged in, using CoreManager's authorized state.
 */
package com.teltarix;

import com.welrador.zinny.core.CoreManager;

public final class KGSession {

    private KGSession() {
    }

    public static boolean isLoggedIn() {
        return CoreManager.getInstance().isAuthorized();
    }
}
