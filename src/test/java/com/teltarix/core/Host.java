/*
 * Base class of the Robolectric tests and the launcher. Before each test it resets CoreImpl's and
 * CoreManager's static state by reflection and listens to log lines; helpers give PlatformServer
 * its data, save an account, launch CoreActivity and drive it. Results come back through the log:
 * CoreActivity's messages collect in results, and answer consumes them while pressing the positive
 * button on each dialog that shows, counting presses in answered.
 */
package com.teltarix.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.teltarix.stubs.PlatformServer;
import com.welrador.zinny.NZIdpAccount;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.core.CoreManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's part for tests and the launcher: the platform stand-in, a saved account, CoreActivity
 * started, its dialogs answered as a user would and its logged results read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    /**
     * The IdP tokens PlatformServer accepts, as a JSON member spliced into served data; an account
     * with any other token, such as stale-token, is refused.
     */
    static final String TOKENS = "\"tokens\":{\"google:g100\":\"token-g100\",\"guest:u200\":\"token-u200\"}";

    /**
     * Log events can arrive on worker threads while answer loops over and removes entries, so a
     * copy-on-write list is used.
     */
    final List<String> results = new CopyOnWriteArrayList<String>();
    final NZLog.NZLoggingEventListener resultListener = (level, tag, msg, tr) -> {
        if (tag.equals("CoreActivity")) {
            results.add(msg);
        }
    };
    ActivityController<CoreActivity> controller;
    /**
     * Not reset by newProcess, so it counts every dialog answer pressed in the whole test.
     */
    int answered = 0;

    /**
     * CoreImpl and CoreManager keep their state in statics, which outlive a test in the sandbox:
     * each test starts as a new process would.
     */
    @Before
    public void newProcess() throws Exception {
        // Stopping the timer first keeps a refresh from the previous test from sending requests
        // into this one.
        Method stopTimer = CoreImpl.class.getDeclaredMethod("stopTimer");
        stopTimer.setAccessible(true);
        stopTimer.invoke(null);
        for (String name : new String[] {"initialized", "starting", "paused", "autoRefreshListenerAdded"}) {
            setStatic(CoreImpl.class, name, false);
        }
        for (String name : new String[] {"configuration", "autoLoginResult", "autoLoginAccount", "activityResultData"}) {
            setStatic(CoreImpl.class, name, null);
        }
        // Back to 300000 ms, five minutes, as in a new process.
        setStatic(CoreImpl.class, "refreshInterval", 300000L);
        // Dropping the singleton gives a CoreManager with no session, listeners or account in
        // memory; the saved preferences stay, which is how a second newProcess in one test models
        // a returning player.
        setStatic(CoreManager.class, "instance", null);
        results.clear();
        NZLog.removeLoggingEventListener(resultListener);
        // Removing before adding keeps a second call within one test from registering the listener
        // twice and logging each result twice.
        NZLog.addLoggingEventListener(resultListener);
    }

    @After
    public void removeListener() {
        NZLog.removeLoggingEventListener(resultListener);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }

    static void serve(String data) throws Exception {
        PlatformServer.start(RuntimeEnvironment.getApplication(), data);
    }

    /**
     * Data for the stand-in: the given infodesk (null for none) and the IdP tokens.
     */
    static void serveInfodesk(String infodesk) throws Exception {
        // For example "{}" gives {"infodesk":{},"tokens":{...}}, while null gives only the tokens
        // member.
        serve("{" + (infodesk == null ? "" : "\"infodesk\":" + infodesk + ",") + TOKENS + "}");
    }

    /**
     * Saves a returning player's account where CoreManager keeps it.
     */
    static void saveAccount(String idpCode, String idpUserId, String token) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("zinny_core", Context.MODE_PRIVATE).edit()
                .putString("account", new NZIdpAccount(idpCode, idpUserId, token).toJSONObject().toString()).commit();
    }

    static Intent signInResult(String idpCode, String idpUserId, String token) {
        return new Intent().putExtra("idpCode", idpCode).putExtra("idpUserId", idpUserId).putExtra("idpAccessToken", token);
    }

    static long count(String request) {
        // Prefix match on PlatformServer's request lines, so "http login" counts every login over
        // http whatever its body.
        return PlatformServer.requests.stream().filter(r -> r.startsWith(request)).count();
    }

    CoreActivity launch(String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoreActivity.class);
        if (uri != null) {
            intent.setData(Uri.parse(uri));
        }
        // setup runs create, start and resume.
        controller = Robolectric.buildActivity(CoreActivity.class, intent).setup();
        return controller.get();
    }

    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives worker threads time to post back; idling alone runs only what is already
        // queued.
        Thread.sleep(10);
    }

    /**
     * Waits for the next dialog, prints it and returns it unanswered.
     */
    static AlertDialog dialog() throws InterruptedException {
        // 1000 rounds of at least 10 ms give about ten seconds before failing.
        for (int i = 0; i < 1000; i++) {
            idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("[dialog] " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
                return dialog;
            }
        }
        fail("no dialog");
        return null;
    }

    static void press(AlertDialog dialog, int which) throws InterruptedException {
        dialog.getButton(which).performClick();
        idle();
    }

    /**
     * Presses the positive button of each dialog until CoreActivity logs the named call's next
     * result, which it returns.
     */
    String answer(String name) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            idle();
            // Results are checked before dialogs, so one already logged returns without pressing
            // anything.
            for (String result : results) {
                if (result.startsWith(name + ": ")) {
                    // Removing it means a second wait on the same name, such as the next resume,
                    // needs a new result.
                    results.remove(result);
                    return result;
                }
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                // Only the positive button is pressed, so a test that needs another answer presses
                // it itself before calling answer.
                press(dialog(), DialogInterface.BUTTON_POSITIVE);
                answered++;
            }
        }
        fail("no result of " + name);
        return null;
    }
}
