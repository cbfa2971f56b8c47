/*
 * Tests CoreImpl.start as CoreActivity runs it at launch, with dialogs answered by hand or through
 * answer: notices and the agreement before login, a sign-in result arriving during start, a
 * refused saved account, an init failure written to the error log, a declined agreement, and a
 * terminate notice or required update ending the app. Several tests call newProcess midway; the
 * saved preferences survive it, so the next launch acts as a returning player's.
 */
package com.teltarix.core;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.teltarix.KGResult;
import com.teltarix.KGSession;
import com.teltarix.stubs.GoogleGameService;
import com.teltarix.stubs.PlatformServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class StartTest extends Host {

    @Test
    public void startShowsNoticesChecksAgreementAndSendsPromotionOnce() throws Exception {
        serve(read("stubs/platform-data.json"));
        saveAccount("google", "g100", "token-g100");
        // The launch URI carries the promotion code WINTER.
        CoreActivity activity = launch("grandchase://start?promotion=WINTER");
        AlertDialog notice = dialog();
        assertEquals("Welcome", shadowOf(notice).getTitle());
        // A start while one is still under way returns 4003 at once.
        assertEquals(4003, CoreImpl.start(activity).getCode());
        press(notice, BUTTON_POSITIVE);
        assertEquals("Terms of service", shadowOf(dialog()).getTitle());
        assertTrue(answer("start").contains("code=200"));
        assertTrue(GoogleGameService.isSignedIn("g100"));
        // The promotion goes out once, with the logged-in player id P1.
        assertEquals(1, count("http promotion {\"code\":\"WINTER\",\"playerId\":\"P1\""));
        assertEquals(1, count("http geodns"));
        answer("resume");

        // start after initialize is a forced resume: login and notices again, the promotion not
        Future<KGResult<Void>> again = Executors.newSingleThreadExecutor().submit(() -> CoreImpl.start(activity));
        press(dialog(), BUTTON_POSITIVE);
        assertEquals(200, again.get().getCode());
        assertEquals(2, count("http login"));
        // Still one: the launch promotion is sent only by the first start.
        assertEquals(1, count("http promotion"));
    }

    @Test
    public void signInResultDuringStartLogsInOrConnects() throws Exception {
        serve(read("stubs/platform-data.json"));
        CoreActivity activity = launch(null);
        AlertDialog notice = dialog();
        // The sign-in result arrives while the notice is open, and start uses it once the notice
        // is answered.
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, signInResult("guest", "u200", "token-u200"));
        press(notice, BUTTON_POSITIVE);
        assertTrue(answer("start").contains("code=200"));
        assertEquals(1, count("http login {\"idpCode\":\"guest\""));
        assertTrue(KGSession.isLoggedIn());

        // the next process logs the saved account in and links the signed-in account to it
        newProcess();
        activity = launch(null);
        notice = dialog();
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, signInResult("google", "g100", "token-g100"));
        press(notice, BUTTON_POSITIVE);
        assertTrue(answer("start").contains("code=200"));
        // The connect body holds the new account and the session's player id P1, linking the two.
        assertEquals(1, count("http connect {\"idpCode\":\"google\",\"idpUserId\":\"g100\",\"idpAccessToken\":\"token-g100\",\"playerId\":\"P1\""));
    }

    @Test
    public void refusedSavedAccountIsDroppedAndStartGoesOnUnauthorized() throws Exception {
        serveInfodesk("{}");
        // stale-token is not among the served tokens, so this login gets 401.
        saveAccount("guest", "u200", "stale-token");
        launch(null);
        AlertDialog error = dialog();
        assertEquals("Login failed", shadowOf(error).getTitle());
        press(error, BUTTON_POSITIVE);
        // Start still ends with 200 after the error dialog, only without a login.
        assertTrue(answer("start").contains("code=200"));
        assertFalse(KGSession.isLoggedIn());
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("zinny_core", Context.MODE_PRIVATE).getString("account", null));
    }

    @Test
    public void initFailureIsWrittenToTheErrorLog() throws Exception {
        // With no infodesk in the served data, initialization fails.
        serveInfodesk(null);
        launch(null);
        assertTrue(answer("start").contains("code=9999"));
        assertEquals(1, count("http errorlog {\"type\":\"InitError\""));
    }

    @Test
    public void declinedAgreementFailsStartAndAgreeingIsRemembered() throws Exception {
        serveInfodesk("{\"agreement\":{\"version\":1,\"title\":\"Terms\",\"message\":\"Agree?\"}}");
        saveAccount("guest", "u200", "token-u200");
        launch(null);
        press(dialog(), BUTTON_NEGATIVE);
        // Declining the agreement fails start with 9001.
        assertTrue(answer("start").contains("code=9001"));

        newProcess();
        launch(null);
        press(dialog(), BUTTON_POSITIVE);
        assertTrue(answer("start").contains("code=200"));

        newProcess();
        launch(null);
        assertTrue(answer("start").contains("code=200"));
        // answered counts only presses made by answer, and the earlier dialogs were pressed
        // directly, so 0 shows the third launch showed no agreement.
        assertEquals(0, answered);
    }

    @Test
    public void terminateNoticeOrRequiredUpdateEndsTheApp() throws Exception {
        serveInfodesk("{\"notices\":[{\"title\":\"Closed\",\"message\":\"Service ended.\",\"terminate\":true}]}");
        CoreActivity activity = launch(null);
        // A terminate notice fails start with 9900, finishes the activity and kills the process.
        assertTrue(answer("start").contains("code=9900"));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        newProcess();
        serveInfodesk("{\"appVersion\":{\"minVersion\":\"1.10\",\"updateUrl\":\"market://details?id=com.belvovo.grandchase\"}}");
        activity = launch(null);
        assertTrue(answer("start").contains("code=9900"));
        // The update URL is started as the next activity before the app ends.
        assertEquals("market://details?id=com.belvovo.grandchase", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }
}
