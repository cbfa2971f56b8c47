/*
 * Drives the SDK's startup lifecycle through static, process-wide state. initialize loads the
 * configuration, sets up the modules, and runs a first silent auto login and infodesk load. start
 * calls initialize and then startImpl, which shows infodesk notices, handles a failed auto login
 * and replays saved activity results. resume and pause follow the app entering and leaving the
 * foreground. The static flags, the saved auto-login data and a held activity result are shared
 * across these calls. handleInfodesk is the common path that applies the infodesk app options to a
 * periodic reload timer and runs the notice, update and push checks.
 */
package com.teltarix.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.teltarix.KGResult;
import com.teltarix.KGSession;
import com.teltarix.gameserver.GameSessionService;
import com.teltarix.idp.GoogleGameHelper;
import com.teltarix.server.InhouseGWService;
import com.teltarix.ui.AgreementManager;
import com.teltarix.ui.AppUpdateManager;
import com.teltarix.ui.ImageDownloader;
import com.teltarix.ui.InfodeskNoticeManager;
import com.teltarix.ui.OnlinePushManager;
import com.teltarix.ui.PermissionManager;
import com.teltarix.ui.UrlPromotionManager;
import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZInfodesk;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.common.SdkManager;
import com.welrador.zinny.common.TimerManager;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.core.ErrorLogManager;
import com.welrador.zinny.idp.IdpAuthManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.push.GCMPushManager;
import com.welrador.zinny.util.AppUtil;
import com.welrador.zinny.util.LocaleUtil;
import com.welrador.zinny.util.ResourceUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every member is static and the constructor is private, so all of this state exists once per
 * process and callers use the static methods directly.
 */
public class CoreImpl {

    private static final String TAG = "CoreImpl";

    /**
     * The value of this app option is parsed with Long.valueOf and replaces refreshInterval as the
     * reload timer's period.
     */
    private static final String REFRESH_KEY = "refreshInfodeskInterval";
    /**
     * The mere presence of this app option key turns the reload timer off; its value is never
     * read.
     */
    private static final String REFRESH_OFF_KEY = "autoRefreshInfodesk";

    /**
     * Holds the most recent non-null activity passed to initialize; requestInfodesk uses it when a
     * timer tick shows the terminate notice.
     */
    private static Activity activity = null;
    private static Context context = null;

    /**
     * initLock makes initialize and initializeForLatencyTest run one at a time, and startLock does
     * the same for start and for the main body of resume.
     */
    private static final Object initLock = new Object();
    private static final Object startLock = new Object();

    /**
     * Taken from CoreManager when it already holds a configuration, otherwise from the loaded
     * file, and then passed to CoreManager.init, ConnectionManager and each module in initModule.
     */
    private static NZConfiguration configuration = null;

    // 자동 로그인 시도 결과
    private static NZResult<LoginData> autoLoginResult = null;
    // 최초 초기화시 account만 따로 보관
    private static NZIdpAccount autoLoginAccount = null;

    /**
     * Stays "0.0.0" unless the sdk version string resource read during initialize is non-empty.
     */
    private static String sdkVersion = "0.0.0";
    /**
     * start uses this flag to choose between a full first start and a resume, and resume does
     * nothing while it is false.
     */
    private static boolean initialized = false;
    // Set once the auto-refresh listener is registered, so a retried initialize adds no second one.
    private static boolean autoRefreshListenerAdded = false;
    /**
     * True while start or the locked part of resume runs; start rejects a second call with code
     * 4003, resume returns early, and onActivityResult stores its data instead of handling it.
     */
    private static boolean starting = false;
    /**
     * Set only by pause and by start's already-initialized path, and resume does its work only
     * after one of them has run.
     */
    private static boolean paused = false;

    private CoreImpl() {
    }

    /**
     * Captures the arguments of an activity result that arrived during start, or that the IdP
     * manager failed to handle, so that startImpl can replay them later.
     */
    public static class ActivityResultData {

        int requestCode;
        int resultCode;
        Intent data;

        public ActivityResultData(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public int getResultCode() {
            return resultCode;
        }

        public Intent getData() {
            return data;
        }
    }

    /**
     * Written by onActivityResult, read by startImpl, and cleared when initImpl,
     * initImplForLatencyTest or startImpl finishes.
     */
    private static ActivityResultData activityResultData = null;

    static Activity getActivity() {
        return activity;
    }

    /**
     * Drops the saved auto-login account and result and any held activity result, so a later
     * startImpl does not act on the logged-out session's data.
     */
    static void onLogout() {
        NZLog.d(TAG, "onLogout");
        autoLoginAccount = null;
        autoLoginResult = null;
        activityResultData = null;
    }

    static boolean isStarting() {
        return starting;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Runs once per process. Calls after success only swap the activity and return success. A
     * failed attempt leaves initialized false, so the next call runs the sequence again; only the
     * auto-refresh listener is not added twice.
     */
    public static KGResult<Void> initialize(Activity activity) {
        NZLog.d(TAG, "initialize: " + initialized);
        try {
            // A null activity returns code 4000 before the lock is taken and without changing any
            // state.
            if (activity == null) {
                return KGResult.getResult(4000, "activity is null");
            }

            synchronized (initLock) {
                // The stored activity is replaced even on the early-return path, so each call
                // moves the SDK to the newest activity.
                CoreImpl.activity = activity;
                if (initialized) {
                    // 즉시 반환
                    CoreManager.getInstance().setActivity(activity);

                    return KGResult.getSuccessResult();
                }

                // set system locale as default locale
                LocaleUtil.useDefaultCountry();

                ServerAPIManager.initialize();

                // The version comes from an Android string resource; an empty value leaves both
                // SdkManager and sdkVersion unchanged.
                String sdkVer = ResourceUtil.getString(activity, "kakao_game_sdk_version");
                if (!TextUtils.isEmpty(sdkVer)) {
                    SdkManager.setSdkVersion(sdkVer);
                    sdkVersion = sdkVer;
                }

                // CoreManager에 configuration 설정값이 있으면 쓰고 아니면 로드한 내용 사용
                NZResult<NZConfiguration> loadConfigResult = ConfigLoader.loadConfiguration(activity);
                // The file must load successfully even when CoreManager already holds a
                // configuration, because this check returns before that configuration is
                // consulted.
                if (!loadConfigResult.isSuccess()) {
                    NZLog.w(TAG, "loadConfigResult is failed");
                    return KGResult.getResult(loadConfigResult);
                }

                // A preset configuration without serverInfo gains the value
                // ConfigLoader.getServerInfo builds from its serverType and is rewrapped in a new
                // NZConfiguration; a preset that already has serverInfo is used unchanged.
                if (CoreManager.getInstance().getConfiguration() != null) {
                    configuration = CoreManager.getInstance().getConfiguration();

                    if (!configuration.containsKey("serverInfo")) {
                        Map<String, Object> configMap = configuration.getObject();
                        configMap.put("serverInfo", ConfigLoader.getServerInfo((String) configMap.get("serverType")));

                        configuration = new NZConfiguration(configMap);
                    }
                } else {
                    configuration = loadConfigResult.getContent();
                }

                NZLog.i(TAG, "Server Type: " + configuration.get("serverType"));

                PermissionManager.checkPlatformPermission(activity);

                // 메인쓰레드에서 AsyncTask 최초 1회 생성
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // On API level 15 and below, AsyncTask is loaded by name here on the
                            // main thread, which such old platforms need before AsyncTask
                            // callbacks can reach that thread; any failure is swallowed so
                            // initialization continues.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                try {
                                    Class.forName("android.os.AsyncTask");
                                } catch (Throwable ignore) {
                                }
                            }

                            // The task does no work; running it through AsyncTaskManager only
                            // makes the first AsyncTask use happen on the UI thread.
                            AsyncTask<Object, Integer, Object> asyncTask = new AsyncTask<Object, Integer, Object>() {
                                @Override
                                protected void onPreExecute() {
                                }

                                @Override
                                protected Object doInBackground(Object... params) {
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(final Object unused) {
                                }
                            };

                            // When initialize runs off the UI thread, runOnUiThread only queues
                            // this runnable, so the rest of initialize does not wait for it.
                            AsyncTaskManager.execute(asyncTask);
                        } catch (Throwable ignore) {
                        }
                    }
                });

                initModule(activity, configuration);

                addCoreStateListenerForAutoRefreshInfodesk();

                // 초기화 작업
                KGResult<Void> initResult = initImpl(activity);
                if (!initResult.isSuccess()) {
                    return KGResult.getResult(initResult);
                }

                initialized = true;
                return KGResult.getSuccessResult();
            }
        } catch (Exception e) {
            // Exceptions from any step, including the configuration and module setup, are logged
            // and mapped to code 4001.
            NZLog.e(TAG, e.toString(), e);
            return KGResult.getResult(4001, e.toString());
        }
    }

    /**
     * This field is non-null only while a reload timer runs; startTimer and stopTimer change it
     * only under infodeskRefreshLock, so a restart and a stop cannot interleave.
     */
    private static TimerManager timer = null;
    private static final Object infodeskRefreshLock = new Object();
    /**
     * 5 * 60 * 1000 = 300000 milliseconds, which is used until an app option sets a different
     * value.
     */
    private static final long DEFAULT_RELOAD_INTERVAL = 5 * 60 * 1000L;
    /**
     * Only onLogin and updateRefreshSetting assign it, and nothing in this class resets it to the
     * default.
     */
    private static long refreshInterval = DEFAULT_RELOAD_INTERVAL;

    /**
     * This is the work of each timer tick: it reloads the infodesk and passes it to handleInfodesk
     * as a refresh, so only the app options and the terminate notice are applied. Null content is
     * logged and the tick ends.
     */
    private static void requestInfodesk() {
        NZResult<InfodeskData> infodeskResult = CoreManager.getInstance().loadInfodesk();
        InfodeskData infodeskData = infodeskResult.getContent();

        if (infodeskData == null) {
            NZLog.e(TAG, "refresh infodesk: null!!!");
            return;
        }

        NZLog.i(TAG, "refresh infodesk:" + infodeskData);
        handleInfodesk(activity, new NZInfodesk(infodeskData), true);
    }

    /**
     * Restarts the timer rather than adding another: a running timer is stopped first, which
     * re-enters the same monitor, and then a new TimerManager receives refreshInterval as both of
     * its time arguments.
     */
    private static void startTimer() {
        synchronized (infodeskRefreshLock) {
            if (timer != null) {
                stopTimer();
            }

            NZLog.i(TAG, "interval: " + refreshInterval);
            Runnable timerTask = new Runnable() {
                @Override
                public void run() {
                    NZLog.d(TAG, "requestInfodesk");
                    requestInfodesk();
                }
            };

            // With the default both values are 300000; once updateRefreshSetting stores 60000, the
            // new timer is built with 60000 for both.
            timer = new TimerManager(timerTask, refreshInterval, refreshInterval);
            timer.startTimer();
        }
    }

    /**
     * Does nothing when no timer exists, so callers need no check of their own.
     */
    private static void stopTimer() {
        synchronized (infodeskRefreshLock) {
            if (timer != null) {
                timer.stopTimer();
                timer = null;
            }
        }
    }

    /**
     * Registers one CoreManager listener that ties the reload timer to session events: unregister,
     * pause and logout stop it, login starts it, and connect and reconnect failure are ignored.
     */
    private static void addCoreStateListenerForAutoRefreshInfodesk() {
        if (autoRefreshListenerAdded) {
            return;
        }
        autoRefreshListenerAdded = true;
        CoreManager.getInstance().addCoreStateListener(new CoreManager.CoreStateListener() {
            @Override
            public void onConnect(String accountId) {
            }

            @Override
            public void onReconnectLoginFailed(NZResult<LoginData> loginResult) {
            }

            @Override
            public void onUnregister(String accountId) {
                stopTimer();
            }

            @Override
            public void onPause() {
                stopTimer();
            }

            @Override
            public void onLogout(String accountId) {
                stopTimer();
            }

            @Override
            public void onLogin(String accountId) {
                // Reads the options of the infodesk CoreManager already holds; the off key returns
                // before startTimer, so no timer is started by this login.
                NZLog.d(TAG, "[CoreImpl] onLogin: " + accountId);

                try {
                    InfodeskData infodeskData = CoreManager.getInstance().getInfodesk();
                    if (infodeskData != null) {
                        final NZInfodesk infodesk = new NZInfodesk(infodeskData);
                        final NZInfodesk.NZInfodeskAppOption appOption = infodesk.getAppOption();
                        if (appOption != null) {
                            if (appOption.containsKey(REFRESH_OFF_KEY)) {
                                NZLog.i(TAG, "App option has key: '" + REFRESH_OFF_KEY + "'. Auto refresh infodesk off.");
                                return;
                            }

                            // For example, an option value of "120000" sets refreshInterval to
                            // 120000 before startTimer. A non-numeric value throws
                            // NumberFormatException, which the catch logs, and the timer then
                            // starts with the previous interval.
                            if (appOption.containsKey(REFRESH_KEY)) {
                                // default policy - 5min.
                                refreshInterval = Long.valueOf(appOption.get(REFRESH_KEY));
                            }
                        }
                    }
                } catch (Exception e) {
                    NZLog.e(TAG, e.toString(), e);
                }

                // This line is reached when there is no infodesk, no app options, no off key, or
                // after a caught exception, so the timer starts in each of those cases.
                startTimer();
            }
        });
    }

    /**
     * Follows the same sequence as initialize, except that it registers no auto-refresh listener
     * and calls initImplForLatencyTest, which skips the auto login. It shares initLock and the
     * initialized flag, so whichever of the two succeeds first makes the other return success at
     * once.
     */
    public static KGResult<Void> initializeForLatencyTest(Activity activity) {
        NZLog.d(TAG, "initialize: " + initialized);
        try {
            if (activity == null) {
                return KGResult.getResult(4000, "activity is null");
            }

            synchronized (initLock) {
                CoreImpl.activity = activity;
                if (initialized) {
                    // 즉시 반환
                    CoreManager.getInstance().setActivity(activity);

                    return KGResult.getSuccessResult();
                }

                // set system locale as default locale
                LocaleUtil.useDefaultCountry();

                ServerAPIManager.initialize();

                String sdkVer = ResourceUtil.getString(activity, "kakao_game_sdk_version");
                if (!TextUtils.isEmpty(sdkVer)) {
                    SdkManager.setSdkVersion(sdkVer);
                    sdkVersion = sdkVer;
                }

                // CoreManager에 configuration 설정값이 있으면 쓰고 아니면 로드한 내용 사용
                NZResult<NZConfiguration> loadConfigResult = ConfigLoader.loadConfiguration(activity);
                if (!loadConfigResult.isSuccess()) {
                    NZLog.w(TAG, "loadConfigResult is failed");
                    return KGResult.getResult(loadConfigResult);
                }

                if (CoreManager.getInstance().getConfiguration() != null) {
                    configuration = CoreManager.getInstance().getConfiguration();

                    if (!configuration.containsKey("serverInfo")) {
                        Map<String, Object> configMap = configuration.getObject();
                        configMap.put("serverInfo", ConfigLoader.getServerInfo((String) configMap.get("serverType")));

                        configuration = new NZConfiguration(configMap);
                    }
                } else {
                    configuration = loadConfigResult.getContent();
                }

                NZLog.i(TAG, "Server Type: " + configuration.get("serverType"));

                PermissionManager.checkPlatformPermission(activity);

                // 메인쓰레드에서 AsyncTask 최초 1회 생성
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                try {
                                    Class.forName("android.os.AsyncTask");
                                } catch (Throwable ignore) {
                                }
                            }

                            AsyncTask<Object, Integer, Object> asyncTask = new AsyncTask<Object, Integer, Object>() {
                                @Override
                                protected void onPreExecute() {
                                }

                                @Override
                                protected Object doInBackground(Object... params) {
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(final Object unused) {
                                }
                            };

                            AsyncTaskManager.execute(asyncTask);
                        } catch (Throwable ignore) {
                        }
                    }
                });

                // No CoreStateListener is added on this path, so a later login starts the reload
                // timer only if initialize already registered it; handleInfodesk can still start
                // the timer through an interval option.
                initModule(activity, configuration);

                // 초기화 작업
                KGResult<Void> initResult = initImplForLatencyTest(activity);
                if (!initResult.isSuccess()) {
                    return KGResult.getResult(initResult);
                }

                initialized = true;
                return KGResult.getSuccessResult();
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return KGResult.getResult(4001, e.toString());
        }
    }


    /**
     * Performs a full startup. On an initialized core it marks the state as paused and delegates
     * to resume, so a repeated start behaves like returning to the foreground. Otherwise it runs
     * initialize, then startImpl, and, if the session ends up authorized, checks URL promotions
     * and sends the geo DNS request.
     */
    public static KGResult<Void> start(Activity activity) {
        NZLog.i(TAG, "start: " + activity);

        // 중복 호출 방지
        if (starting) {
            NZLog.i(TAG, "start: already starting");
            // The flag is read before startLock is taken, so a call that sees it set returns code
            // 4003 at once instead of waiting.
            return KGResult.getResult(4003, "start: aleady starting");
        }

        synchronized (startLock) {
            try {
                // The flag is set inside the lock so that onActivityResult stores results for
                // startImpl to replay; the finally block clears it on every exit, including the
                // null-activity return.
                starting = true;

                if (activity == null) {
                    return KGResult.getResult(4000, "activity is null");
                }

                if (initialized) {
                    // starting is cleared first because resume returns early while it is true, and
                    // paused is set so that resume gets past its first-call check.
                    starting = false;
                    paused = true;

                    KGResult<Void> resumeResult = resume(activity);
                    if (!resumeResult.isSuccess()) {
                        return KGResult.getResult(resumeResult);
                    }

                    return KGResult.getSuccessResult();
                }

                // 초기화 작업
                KGResult<Void> initResult = initialize(activity);
                NZLog.i(TAG, "initResult: " + initResult);
                // An initialization failure is written to the error log with its full result text,
                // and then its code and description are returned.
                if (!initResult.isSuccess()) {
                    Map<String, Object> body = new LinkedHashMap<String, Object>();
                    body.put("result", initResult.toString());

                    ErrorLogManager.writeErrorLog("InitError", null, null, body);

                    return KGResult.getResult(initResult.getCode(), initResult.getDescription());
                }

                // 로그인 작업
                KGResult<Void> startResult = startImpl(activity);
                if (!startResult.isSuccess()) {
                    return KGResult.getResult(startResult.getCode(), startResult.getDescription());
                }

                // These run only when startImpl leaves an authorized session, for example after a
                // successful saved auto login or a connect replayed from an activity result.
                if (CoreManager.getInstance().isAuthorized()) {
                    UrlPromotionManager.checkUrlPromotion(activity);

                    CoreManager.sendGeoDNS(activity);
                }
            } catch (Exception e) {
                // Exceptions here map to code 9999, whereas initialize and resume use 4001.
                NZLog.e(TAG, e.toString(), e);
                return KGResult.getResult(9999, e.toString());
            } finally {
                starting = false;
            }
        }

        return KGResult.getSuccessResult();
    }

    /**
     * Does work only when the core is initialized, not starting, paused, and not in a login flow,
     * and returns success in every other case. When logged in with stored auth data, it repeats
     * the auto login, handles the infodesk and any login failure, then resumes CoreManager and
     * checks URL promotions. When logged in without auth data, it only reloads the infodesk before
     * the CoreManager resume. When logged out, it only reloads and handles the infodesk.
     */
    public static KGResult<Void> resume(Activity activity) {
        NZLog.i(TAG, "resume");

        if (!initialized) {
            NZLog.i(TAG, "resume: not initialized");
            return KGResult.getSuccessResult();
        }

        // 중복 호출 방지
        if (starting) {
            NZLog.i(TAG, "resume: aleady starting");
            return KGResult.getSuccessResult();
        }

        // Without a prior pause, or start's initialized path, this check ends the call, so a
        // resume right after a fresh start does nothing.
        if (!paused) {
            NZLog.i(TAG, "resume: first call");
            return KGResult.getSuccessResult();
        }

        if (AuthImpl.isLoginProcess()) {
            NZLog.i(TAG, "resume: KGSession.isLoginProcess");
            return KGResult.getSuccessResult();
        }

        PermissionManager.checkPlatformPermission(activity);

        synchronized (startLock) {
            try {
                if (KGSession.isLoggedIn()) {
                    // Only the logged-in branch sets this flag, but the finally block clears it in
                    // both branches; while it is set, start returns 4003 and onActivityResult
                    // stores its data.
                    starting = true;

                    NZLog.d(TAG, "resume: autologin");
                    NZIdpAccount account = CoreManager.getInstance().getAuthData();
                    if (account != null) {
                        // The auto-login result is checked only after the infodesk is handled, so
                        // notices and update checks run even when the auto login failed, provided
                        // CoreManager holds an infodesk.
                        NZResult<LoginData> autoLoginResult = CoreManager.getInstance().autoLogin(activity, true);

                        InfodeskData infodeskData = CoreManager.getInstance().getInfodesk();
                        // Without an infodesk, the auto-login result is returned as it is, whether
                        // success or failure, and CoreManager.resume is skipped.
                        if (infodeskData == null) {
                            return KGResult.getResult(autoLoginResult);
                        }

                        KGResult<Void> handleInfodeskResult = handleInfodesk(activity, new NZInfodesk(infodeskData), false);
                        if (!handleInfodeskResult.isSuccess()) {
                            return KGResult.getResult(handleInfodeskResult);
                        }

                        // Code 3002 skips handling and falls through to CoreManager.resume. Any
                        // other code goes to AuthImpl.handleLoginResult. Outside 463, a handler
                        // failure is returned, or else the original auto-login failure. For 463, a
                        // handler failure with code 463 becomes 401, any other handler failure is
                        // returned, and a handler success falls through to the resume.
                        if (!autoLoginResult.isSuccess()) {
                            if (autoLoginResult.getCode() != 3002) {
                                // 별도로 다이얼로그 처리를 해야 함
                                KGResult<Void> handleLoginResult = AuthImpl.handleLoginResult(activity, account, autoLoginResult, true);

                                if (autoLoginResult.getCode() != 463) {
                                    if (!handleLoginResult.isSuccess()) {
                                        return KGResult.getResult(handleLoginResult);
                                    }
                                    return KGResult.getResult(autoLoginResult);
                                }

                                if (!handleLoginResult.isSuccess()) {
                                    if (handleLoginResult.getCode() == 463) {
                                        return KGResult.getResult(401);
                                    }
                                    return KGResult.getResult(handleLoginResult);
                                }
                            }
                        } else {
                            // The geo DNS request is sent only after a successful auto login on
                            // this path.
                            CoreManager.sendGeoDNS(activity);
                        }
                    } else {
                        // In a logged-in session without stored auth data, no auto login is
                        // attempted; a fresh infodesk is loaded instead, and a failed load ends
                        // the resume.
                        NZResult<InfodeskData> infodeskResult = CoreManager.getInstance().loadInfodesk();

                        if (!infodeskResult.isSuccess()) {
                            return KGResult.getResult(infodeskResult);
                        }

                        InfodeskData infodeskData = infodeskResult.getContent();

                        KGResult<Void> handleInfodeskResult = handleInfodesk(activity, new NZInfodesk(infodeskData), false);
                        if (!handleInfodeskResult.isSuccess()) {
                            return KGResult.getResult(handleInfodeskResult);
                        }
                    }

                    // Every logged-in path that has not returned reaches this point; the
                    // CoreManager resume result becomes this method's result, and URL promotions
                    // are checked whatever that result is.
                    NZResult<Void> result = CoreManager.getInstance().resume();
                    UrlPromotionManager.checkUrlPromotion(activity);
                    return KGResult.getResult(result);
                } else {
                    // 로그인 상태가 아니면 인포데스크만 다시 로딩
                    NZResult<InfodeskData> infodeskResult = CoreManager.getInstance().loadInfodesk();
                    NZLog.d(TAG, "loadInfodeskResult: " + infodeskResult);

                    if (!infodeskResult.isSuccess()) {
                        NZLog.w(TAG, "loadInfodeskResult is failed: " + infodeskResult);
                        return KGResult.getResult(infodeskResult);
                    }

                    InfodeskData infodeskData = infodeskResult.getContent();

                    // This is handled as a non-refresh, so each logged-out resume runs the full
                    // notice, update and push checks again.
                    KGResult<Void> handleInfodeskResult = handleInfodesk(activity, new NZInfodesk(infodeskData), false);
                    if (!handleInfodeskResult.isSuccess()) {
                        NZLog.w(TAG, "handleInfodesk failed: " + handleInfodeskResult);
                        return KGResult.getResult(handleInfodeskResult);
                    }
                }
            } catch (Exception e) {
                NZLog.e(TAG, e.toString(), e);
                return KGResult.getResult(4001, e.toString());
            } finally {
                starting = false;
            }
        }

        return KGResult.getSuccessResult();
    }

    /**
     * Sets paused whether or not a session exists, so the next resume does its work. Only a
     * logged-in pause also pauses CoreManager and stops the reload timer; the timer is stopped
     * whatever the CoreManager result was, and that result is returned.
     */
    public static KGResult<Void> pause() {
        NZLog.i(TAG, "pause");
        try {
            paused = true;
            if (KGSession.isLoggedIn()) {
                NZResult<Void> result = CoreManager.getInstance().pause();

                stopTimer();

                return KGResult.getResult(result);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            return KGResult.getResult(4001, e.toString());
        }

        return KGResult.getSuccessResult();
    }

    /**
     * During start, the result is stored untouched so startImpl can replay it once the login state
     * is known. Otherwise the IdP manager handles it, and a failed handling also stores it for a
     * later startImpl to retry. Each store replaces the previous one, so only the latest result is
     * kept.
     */
    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        NZLog.d(TAG, "onActivityResult: " + requestCode + " : " + resultCode);

        // start 진행 중에 콜되는 경우 보관
        if (starting) {
            activityResultData = new ActivityResultData(requestCode, resultCode, data);
            NZLog.d(TAG, "onActivityResult: save activityResultData");
            return;
        }

        NZResult<Void> onActivityResultResult = IdpAuthManager.onActivityResult(requestCode, resultCode, data);
        NZLog.d(TAG, "onActivityResult Result: " + onActivityResultResult);
        if (!onActivityResultResult.isSuccess()) {
            activityResultData = new ActivityResultData(requestCode, resultCode, data);
            NZLog.d(TAG, "onActivityResult: save activityResultData");
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////

    private static KGResult<Void> initImpl(Activity activity) {
        // Runs CoreManager.init, sets a first connection type from the configuration, and tries a
        // silent auto login whose account and result are saved for startImpl. It then loads the
        // infodesk if none is held and sets the connection type again from the infodesk's server
        // connection type.
        NZLog.d(TAG, "initImpl");

        try {
            NZResult<Void> initResult = CoreManager.getInstance().init(activity, configuration);
            NZLog.d(TAG, "initResult: " + initResult);
            if (!initResult.isSuccess()) {
                NZLog.w(TAG, "initResult is failed: " + initResult);
                return KGResult.getResult(initResult);
            }

            // 우선 설정값 기준으로 연결 타입 등록
            boolean isHttpConnection = ConnectionManager.isHttpConnection(activity, configuration);
            // The configuration-based type is in place during the auto login and the infodesk load
            // below, and is replaced afterwards by the infodesk's choice.
            ConnectionManager.setConnectionType(activity, configuration, isHttpConnection);

            // The account is saved before the auto login runs; if the result is a failure,
            // startImpl passes both to AuthImpl.handleLoginResult.
            autoLoginAccount = CoreManager.getInstance().getAuthData();
            autoLoginResult = CoreManager.getInstance().autoLogin(activity, false);
            NZLog.d(TAG, "autoLoginResult: " + autoLoginResult);

            // The load is skipped when CoreManager already holds an infodesk after the auto login,
            // and a failed load here fails initialization.
            if (CoreManager.getInstance().getInfodesk() == null) {
                NZResult<InfodeskData> infodeskResult = CoreManager.getInstance().loadInfodesk();
                NZLog.d(TAG, "loadInfodeskResult: " + infodeskResult);

                if (!infodeskResult.isSuccess()) {
                    NZLog.w(TAG, "loadInfodeskResult is failed: " + infodeskResult);
                    return KGResult.getResult(infodeskResult);
                }
            }

            InfodeskHelper.ServerConnectionType connectionType = InfodeskHelper.getServerConnectionType();
            // Only https maps to true; every other connection type, including null, gives false.
            if (connectionType == InfodeskHelper.ServerConnectionType.https) {
                isHttpConnection = true;
            } else {
                isHttpConnection = false;
            }

            ConnectionManager.setConnectionType(activity, configuration, isHttpConnection);

            return KGResult.getSuccessResult();
        } finally {
            // Because the clearing happens in finally, an activity result stored while this runs
            // inside start is not left for startImpl to replay.
            activityResultData = null;
        }
    }

    /**
     * Performs the same steps as initImpl without the auto login: autoLoginAccount and
     * autoLoginResult are neither read from CoreManager nor changed, so startImpl later acts on
     * whatever values they already hold.
     */
    private static KGResult<Void> initImplForLatencyTest(Activity activity) {
        NZLog.d(TAG, "initImpl");

        try {
            NZResult<Void> initResult = CoreManager.getInstance().init(activity, configuration);
            NZLog.d(TAG, "initResult: " + initResult);
            if (!initResult.isSuccess()) {
                NZLog.w(TAG, "initResult is failed: " + initResult);
                return KGResult.getResult(initResult);
            }

            // 우선 설정값 기준으로 연결 타입 등록
            boolean isHttpConnection = ConnectionManager.isHttpConnection(activity, configuration);
            ConnectionManager.setConnectionType(activity, configuration, isHttpConnection);

            NZLog.d(TAG, "autoLoginResult: " + autoLoginResult);

            if (CoreManager.getInstance().getInfodesk() == null) {
                NZResult<InfodeskData> infodeskResult = CoreManager.getInstance().loadInfodesk();
                NZLog.d(TAG, "loadInfodeskResult: " + infodeskResult);

                if (!infodeskResult.isSuccess()) {
                    NZLog.w(TAG, "loadInfodeskResult is failed: " + infodeskResult);
                    return KGResult.getResult(infodeskResult);
                }
            }

            InfodeskHelper.ServerConnectionType connectionType = InfodeskHelper.getServerConnectionType();
            if (connectionType == InfodeskHelper.ServerConnectionType.https) {
                isHttpConnection = true;
            } else {
                isHttpConnection = false;
            }

            ConnectionManager.setConnectionType(activity, configuration, isHttpConnection);

            return KGResult.getSuccessResult();
        } finally {
            activityResultData = null;
        }
    }

    /**
     * Forms the second half of start and runs after a successful initialize. It ensures an
     * infodesk exists, handles it fully, reacts to a failed saved auto login, and then replays any
     * stored activity result: as a connect when authorized, or as a login when not. An authorized
     * session also goes through the Google game check and the agreement check.
     */
    private static KGResult<Void> startImpl(Activity activity) {
        NZLog.d(TAG, "startImpl");

        try {
            InfodeskData infodeskData = CoreManager.getInstance().getInfodesk();
            // The infodesk is loaded here only when initImpl left none in CoreManager.
            if (infodeskData == null) {
                // 최초의 경우
                NZResult<InfodeskData> loadInfodeskResult = CoreManager.getInstance().loadInfodesk();
                if (!loadInfodeskResult.isSuccess()) {
                    NZLog.e(TAG, "loadInfodesk failed: " + loadInfodeskResult);
                    return KGResult.getResult(loadInfodeskResult);
                }
                infodeskData = loadInfodeskResult.getContent();
            }

            KGResult<Void> handleInfodeskResult = handleInfodesk(activity, new NZInfodesk(infodeskData), false);
            if (!handleInfodeskResult.isSuccess()) {
                NZLog.w(TAG, "handleInfodesk failed: " + handleInfodeskResult);
                return KGResult.getResult(handleInfodeskResult);
            }

            // A null result, for example after onLogout, skips this whole block.
            if (autoLoginResult != null && !autoLoginResult.isSuccess()) {
                // Code 20010 ends startImpl with success at once, skipping the activity-result
                // replay and the agreement check.
                if (autoLoginResult.getCode() == 20010) {
                    return KGResult.getSuccessResult();
                }

                // Code 3002 skips the handler and falls through to the authorization check. For
                // 463, the handler runs but its result is ignored, and execution also falls
                // through. For any other code, the handler's failure is returned, or else the
                // auto-login failure, unless CoreManager classes it as an auth error, in which
                // case execution falls through.
                if (autoLoginResult.getCode() != 3002) {
                    // 별도로 다이얼로그 처리를 해야 함
                    KGResult<Void> handleLoginResult = AuthImpl.handleLoginResult(activity, autoLoginAccount, autoLoginResult, true);
                    NZLog.w(TAG, "handleLoginResult failed: " + handleLoginResult);
                    if (autoLoginResult.getCode() != 463) {
                        if (!handleLoginResult.isSuccess()) {
                            return KGResult.getResult(handleLoginResult);
                        }

                        if (!CoreManager.getInstance().isAuthError(autoLoginResult)) {
                            return KGResult.getResult(autoLoginResult);
                        }
                    }
                }
            }

            NZLog.d(TAG, "startImpl: authorized: " + CoreManager.getInstance().isAuthorized());
            if (CoreManager.getInstance().isAuthorized()) {
                NZLog.d(TAG, "startImpl: authorized");
                // Import 가능 응답 처리
                if (activityResultData != null) {
                    NZLog.i(TAG, "startImpl: retry connect: " + activityResultData);
                    NZResult<NZIdpAccount> onActivityResultAndLoginResult = IdpAuthManager.onActivityResultAndIdpLogin(activity, activityResultData.getRequestCode(), activityResultData.getResultCode(), activityResultData.getData());
                    NZLog.i(TAG, "onActivityResultAndLoginResult: " + onActivityResultAndLoginResult);
                    if (onActivityResultAndLoginResult.isSuccess()) {
                        NZIdpAccount account = onActivityResultAndLoginResult.getContent();
                        KGResult<Void> connectResult = AuthImpl.connectInternal(activity, account, true);
                        NZLog.i(TAG, "connectResult: " + connectResult);
                    }
                }

                NZIdpAccount account = CoreManager.getInstance().getAuthData();
                GoogleGameHelper.checkGoogleGame(activity, account);

                KGResult<Void> checkAgreementResult = AgreementManager.checkAgreement(activity, account, AgreementManager.AgreementCheckType.AUTO_LOGIN);
                NZLog.d(TAG, "checkAgreementResult: " + checkAgreementResult);
                if (!checkAgreementResult.isSuccess()) {
                    return KGResult.getResult(checkAgreementResult);
                }
            } else {
                NZLog.d(TAG, "startImpl: not authorized");
                // Import 가능 응답 처리
                if (activityResultData != null) {
                    NZLog.i(TAG, "startImpl: retry login: " + activityResultData);
                    NZResult<NZIdpAccount> onActivityResultAndLoginResult = IdpAuthManager.onActivityResultAndIdpLogin(activity, activityResultData.getRequestCode(), activityResultData.getResultCode(), activityResultData.getData());
                    NZLog.i(TAG, "onActivityResultAndLoginResult: " + onActivityResultAndLoginResult);
                    if (onActivityResultAndLoginResult.isSuccess()) {
                        NZIdpAccount account = onActivityResultAndLoginResult.getContent();
                        KGResult<Void> loginResult = AuthImpl.loginInternal(activity, account, true);
                        NZLog.i(TAG, "manualLoginResult: " + loginResult);
                    }
                }
            }

            return KGResult.getSuccessResult();
        } finally {
            // Clearing in finally means a stored result is tried at most once, whichever path
            // returns.
            activityResultData = null;
        }
    }

    /**
     * Applies app option changes on every infodesk handling. The off key stops the timer and
     * wins over an interval; otherwise the timer restarts only when the parsed interval differs
     * from the current one.
     */
    private static void updateRefreshSetting(final NZInfodesk.NZInfodeskAppOption appOption) {
        if (appOption != null) {
            if (appOption.containsKey(REFRESH_OFF_KEY)) {
                NZLog.i(TAG, "App option has key: '" + REFRESH_OFF_KEY + "'. Auto refresh infodesk off.");
                stopTimer();
            } else if (appOption.containsKey(REFRESH_KEY)) {
                // default policy - 5min.
                final long interval = Long.valueOf(appOption.get(REFRESH_KEY));
                // For example, with refreshInterval at 300000, an option of "300000" changes
                // nothing, while "600000" stores 600000 and starts a new timer even if none was
                // running. A non-numeric value throws NumberFormatException out to
                // handleInfodesk's caller.
                if (interval != refreshInterval) {
                    refreshInterval = interval;
                    startTimer();
                }
            }
        }
    }

    /**
     * Shared by startImpl, resume and the timer's requestInfodesk. It first applies the app
     * options to the reload timer. A refresh then only shows the terminate notice and returns its
     * result. A non-refresh runs the notices, the update check and, when the push feature is
     * supported, the push manifest check, stopping at the first failure.
     */
    private static KGResult<Void> handleInfodesk(Activity activity, NZInfodesk infodesk, boolean isRefresh) {
        NZLog.d(TAG, "handleInfodesk: " + infodesk);
        if (infodesk == null) {
            return KGResult.getResult(9999);
        }

        updateRefreshSetting(infodesk.getAppOption());

        if (isRefresh) {
            KGResult<Void> terminateNoticeResult = InfodeskNoticeManager.showTerminateNotice(activity, infodesk);
            if (!terminateNoticeResult.isSuccess()) {
                // Code 9900 from any of these steps terminates the app through AppUtil before the
                // failure is returned; other failures are returned without terminating.
                if (terminateNoticeResult.getCode() == 9900) {
                    AppUtil.terminateApp(activity);
                }

                return KGResult.getResult(terminateNoticeResult);
            }

            // A successful terminate-notice result is also returned here, so a refresh never
            // reaches the other notices, the update check or the push check.
            return KGResult.getResult(terminateNoticeResult);
        }

        KGResult<Void> noticeResult = InfodeskNoticeManager.showNotices(activity, infodesk);
        if (!noticeResult.isSuccess()) {
            if (noticeResult.getCode() == 9900) {
                AppUtil.terminateApp(activity);
            }

            return KGResult.getResult(noticeResult);
        }

        KGResult<Void> updateResult = AppUpdateManager.checkUpdate(activity, infodesk);
        if (!updateResult.isSuccess()) {
            if (updateResult.getCode() == 9900) {
                AppUtil.terminateApp(activity);
            }

            return KGResult.getResult(updateResult);
        }

        // Push Manifest Check
        if (FeatureManager.isSupportedFeature(FeatureManager.Feature.push)) {
            NZResult<Void> pushCheckResult = GCMPushManager.checkManifest(activity);
            if (!pushCheckResult.isSuccess()) {
                NZLog.e(TAG, "Push Check Result: " + pushCheckResult);
                return KGResult.getResult(pushCheckResult);
            }
        }

        return KGResult.getSuccessResult();
    }

    /**
     * Passes the activity, the configuration or both to each module's initialize in a fixed order.
     * It runs on every initialize attempt that gets past configuration loading, so a retried
     * initialize sets up the modules again.
     */
    private static void initModule(final Activity activity, final NZConfiguration config) {
        AuthImpl.initialize();
        AgreementManager.initialize(activity, config);
        AppUpdateManager.initialize(config);
        InfodeskNoticeManager.initialize(config);
        UrlPromotionManager.initialize(activity, config);

        OnlinePushManager.initialize(activity);
        ImageDownloader.initialize(activity);

        GameSessionService.initialize(activity);

        InhouseGWService.initialize(activity);
    }
}
