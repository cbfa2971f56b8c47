/*
 * Reads which server connection type the infodesk held by CoreManager names, and returns it as an
 * enum.
 */
package com.teltarix.core;

import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.infodesk.InfodeskData;

public final class InfodeskHelper {

    public enum ServerConnectionType {
        https, socket
    }

    private InfodeskHelper() {
    }

    /**
     * The held infodesk's serverConnectionType: null when there is no infodesk or the type is
     * absent or unknown.
     */
    public static ServerConnectionType getServerConnectionType() {
        InfodeskData infodeskData = CoreManager.getInstance().getInfodesk();
        if (infodeskData == null) {
            return null;
        }

        try {
            // valueOf matches constant names exactly and case-sensitively: "https" maps to https,
            // while "HTTPS" throws and yields null.
            return ServerConnectionType.valueOf(infodeskData.getObject().optString("serverConnectionType"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
