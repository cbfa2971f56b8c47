/*
 * Immutable value object created from a successful login reply; CoreManager keeps one at a time
 * and puts both fields into every request that carries the session.
 */
package com.welrador.zinny.auth;

/**
 * The player that the server logged in and the session token that it gave.
 */
public class LoginData {

    private final String playerId;
    private final String sessionToken;

    public LoginData(String playerId, String sessionToken) {
        this.playerId = playerId;
        this.sessionToken = sessionToken;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    @Override
    public String toString() {
        // Only the player id is printed, so logging this object never shows the session token.
        return "LoginData{playerId=" + playerId + "}";
    }
}
