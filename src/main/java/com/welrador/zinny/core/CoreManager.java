/*
 * A lazily created singleton keeps the server session for the SDK: init loads the last saved IdP
 * account from private shared preferences, autoLogin or login turns an account into a LoginData
 * and sets authorized, and requestWithSession adds that session's player id and token to later
 * requests. A successful login saves the account; a 401 on the saved account removes it. Listeners
 * hear logins, connects, pauses and failed reconnects. getPreferences goes through the activity,
 * so init or login must run before anything that reads or writes the saved account.
 */
package com.welrador.zinny.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.teltarix.core.ServerAPIManager;
import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.util.LocaleUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the session with the platform server: the configuration, the saved IdP account, the
 * login, the infodesk, and the listeners told of each change.
 */
public class CoreManager {

    private static final String TAG = "CoreManager";

    /**
     * The account of the last successful login is saved here, so that the next start logs in
     * again without the IdP.
     */
    private static final String PREFERENCES_NAME = "zinny_core";
    private static final String ACCOUNT_KEY = "account";

    /**
     * getInstance is synchronized, so two threads asking at once get the same object.
     */
    private static CoreManager instance = null;

    private Activity activity = null;
    private NZConfiguration configuration = null;
    /**
     * Set by init from preferences and by a successful login, cleared by autoLogin when the server
     * answers 401.
     */
    private NZIdpAccount authData = null;
    private LoginData loginData = null;
    private InfodeskData infodesk = null;
    /**
     * Only a successful login sets this; nothing in this class sets it back to false.
     */
    private boolean authorized = false;
    /**
     * A copy-on-write list lets listeners be added while another thread loops over it to notify;
     * each loop sees a snapshot.
     */
    private final List<CoreStateListener> coreStateListeners = new CopyOnWriteArrayList<CoreStateListener>();

    private CoreManager() {
    }

    public static synchronized CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    public interface CoreStateListener {
        void onConnect(String accountId);

        void onReconnectLoginFailed(NZResult<LoginData> loginResult);

        void onUnregister(String accountId);

        void onPause();

        void onLogout(String accountId);

        void onLogin(String accountId);
    }

    public void addCoreStateListener(CoreStateListener listener) {
        coreStateListeners.add(listener);
    }

    /**
     * Keeps the activity and the configuration and loads the saved account. An unreadable saved
     * account is only logged and treated as none.
     */
    public NZResult<Void> init(Activity activity, NZConfiguration configuration) {
        NZLog.d(TAG, "init");
        this.activity = activity;
        this.configuration = configuration;

        String savedAccount = getPreferences().getString(ACCOUNT_KEY, null);
        // Cleared before reading, so a missing key or unparsable JSON leaves no account from an
        // earlier init.
        authData = null;
        if (savedAccount != null) {
            try {
                authData = NZIdpAccount.fromJSONObject(new JSONObject(savedAccount));
            } catch (JSONException e) {
                NZLog.e(TAG, e.toString(), e);
            }
        }
        return NZResult.getSuccessResult();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public NZConfiguration getConfiguration() {
        return configuration;
    }

    public NZIdpAccount getAuthData() {
        return authData;
    }

    public InfodeskData getInfodesk() {
        return infodesk;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public boolean isAuthError(NZResult<?> result) {
        // Only 401 counts; network failures or the 9999 parse error keep the saved account.
        return result.getCode() == 401;
    }

    private SharedPreferences getPreferences() {
        // The application context gives the same preferences file whichever activity is held; a
        // null activity throws here.
        return activity.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Logs in with the saved account: 3002 without one. The server refusing it (401) drops the
     * saved account. A failed reconnect is told to the listeners.
     */
    public NZResult<LoginData> autoLogin(Activity activity, boolean isReconnect) {
        // Read once, so the null check and the login use the same account even if another thread
        // changes the field.
        NZIdpAccount account = authData;
        if (account == null) {
            // Returns before the listener loop, so a reconnect without a saved account tells no
            // listener.
            return NZResult.getResult(3002, "no saved account");
        }

        NZResult<LoginData> loginResult = login(activity, account);
        if (isAuthError(loginResult)) {
            NZLog.w(TAG, "autoLogin: saved account refused: " + account);
            authData = null;
            // commit writes before returning, so a following start does not find the refused
            // account.
            getPreferences().edit().remove(ACCOUNT_KEY).commit();
        }

        if (!loginResult.isSuccess() && isReconnect) {
            for (CoreStateListener listener : coreStateListeners) {
                listener.onReconnectLoginFailed(loginResult);
            }
        }
        return loginResult;
    }

    /**
     * Logs the IdP account in on the server. On success the account is saved, the session kept
     * and the listeners told.
     */
    public NZResult<LoginData> login(Activity activity, NZIdpAccount account) {
        NZLog.d(TAG, "login: " + account);
        this.activity = activity;
        try {
            // A failed request is passed on with its code, leaving loginData, authData and the
            // saved account as they were.
            NZResult<JSONObject> result = ServerAPIManager.request("login", account.toJSONObject());
            if (!result.isSuccess()) {
                return NZResult.getResult(result);
            }

            JSONObject content = result.getContent();
            // Both getString calls run before the assignment, so a reply missing either field
            // throws into the 9999 result with no state changed.
            loginData = new LoginData(content.getString("playerId"), content.getString("sessionToken"));
            authData = account;
            // Saved only after the reply parsed, so the stored account is always one the server
            // accepted.
            getPreferences().edit().putString(ACCOUNT_KEY, account.toJSONObject().toString()).commit();
            authorized = true;
        } catch (JSONException e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(9999, e.toString());
        }

        // Listeners run after every field is updated, so one that reads this manager already sees
        // the new session.
        for (CoreStateListener listener : coreStateListeners) {
            listener.onLogin(loginData.getPlayerId());
        }
        return NZResult.getSuccessResult(loginData);
    }

    /**
     * Links another IdP account to the logged-in player.
     */
    public NZResult<Void> connect(Activity activity, NZIdpAccount account) {
        NZLog.d(TAG, "connect: " + account);
        this.activity = activity;
        try {
            // The body carries the current session, so the server links the account to the
            // logged-in player, and listeners get that player's id rather than the linked
            // account's.
            NZResult<JSONObject> result = requestWithSession("connect", account.toJSONObject());
            if (result.isSuccess()) {
                for (CoreStateListener listener : coreStateListeners) {
                    listener.onConnect(loginData.getPlayerId());
                }
            }
            return NZResult.getResult(result);
        } catch (JSONException e) {
            NZLog.e(TAG, e.toString(), e);
            return NZResult.getResult(9999, e.toString());
        }
    }

    /**
     * Sends a request that carries the logged-in player's session.
     */
    public NZResult<JSONObject> requestWithSession(String uri, JSONObject body) {
        // Read once, so the player id and token come from the same LoginData even if a login
        // replaces it meanwhile.
        LoginData session = loginData;
        try {
            if (session != null) {
                // put writes into the caller's own body object; without a session the body goes
                // out unchanged.
                body.put("playerId", session.getPlayerId()).put("sessionToken", session.getSessionToken());
            }
        } catch (JSONException e) {
            // A failed put is only logged and the request is still sent.
            NZLog.e(TAG, e.toString(), e);
        }
        return ServerAPIManager.request(uri, body);
    }

    public NZResult<InfodeskData> loadInfodesk() {
        NZResult<JSONObject> result = ServerAPIManager.request("infodesk", new JSONObject());
        if (!result.isSuccess()) {
            return NZResult.getResult(result);
        }

        // Each success replaces the kept infodesk; a failure leaves the previous one.
        infodesk = new InfodeskData(result.getContent());
        return NZResult.getSuccessResult(infodesk);
    }

    public NZResult<Void> pause() {
        NZResult<JSONObject> result = requestWithSession("session/pause", new JSONObject());
        // Listeners hear onPause whatever the server answered.
        for (CoreStateListener listener : coreStateListeners) {
            listener.onPause();
        }
        return NZResult.getResult(result);
    }

    public NZResult<Void> resume() {
        return NZResult.getResult(requestWithSession("session/resume", new JSONObject()));
    }

    /**
     * Reports the player's country and the device language. A failure is only logged.
     */
    public static void sendGeoDNS(Activity activity) {
        try {
            // Goes through requestWithSession, so it carries the session when there is one; the
            // result is only logged.
            JSONObject body = new JSONObject().put("country", LocaleUtil.getCountry()).put("language", Locale.getDefault().getLanguage());
            NZLog.d(TAG, "sendGeoDNS: " + getInstance().requestWithSession("geodns", body));
        } catch (JSONException e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }
}
