/*
 * Tests how CoreActivity's pause and resume drive the session and the infodesk refresh timer:
 * pause ends the session and stops refreshing, resume logs in again and restarts it; a logged-out
 * resume reloads the infodesk, a refused account on resume fails with 401, and refreshing stops
 * when the infodesk turns it off or ends the app on a terminate notice.
 */
package com.teltarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class LifecycleTest extends Host {

    /**
     * An https infodesk refreshing every 100 ms, so half a second holds several refreshes.
     */
    static final String REFRESH_100MS = "{\"serverConnectionType\":\"https\",\"appOption\":{\"refreshInfodeskInterval\":\"100\"}}";

    @Test
    public void pauseEndsSessionAndTimerAndResumeLogsInAgain() throws Exception {
        serveInfodesk(REFRESH_100MS);
        saveAccount("guest", "u200", "token-u200");
        launch(null);
        answer("start");
        answer("resume");
        Thread.sleep(500);
        // More than two infodesk loads after 500 ms show the timer is running.
        assertTrue(count("http infodesk") > 2);
        controller.pause();
        assertTrue(answer("pause").contains("code=200"));
        assertEquals(1, count("http session/pause"));
        // Waiting first lets a refresh already under way land before the count is taken.
        Thread.sleep(200);
        long refreshes = count("http infodesk");
        Thread.sleep(300);
        assertEquals(refreshes, count("http infodesk"));

        controller.resume();
        assertTrue(answer("resume").contains("code=200"));
        // Two logins: one at start and one at resume.
        assertEquals(2, count("http login"));
        assertEquals(1, count("http session/resume"));
        Thread.sleep(300);
        assertTrue(count("http infodesk") > refreshes);
    }

    @Test
    public void resumeWhenLoggedOutReloadsAndShowsInfodesk() throws Exception {
        serve(read("stubs/platform-data.json"));
        launch(null);
        answer("start");
        answer("resume");
        controller.pause();
        assertTrue(answer("pause").contains("code=200"));
        controller.resume();
        assertTrue(answer("resume").contains("code=200"));
        assertEquals(2, count("http infodesk"));
        // One dialog pressed at start and one at resume.
        assertEquals(2, answered);
        // No one is logged in, so neither session/pause nor session/resume is sent.
        assertEquals(0, count("http session"));
    }

    @Test
    public void resumeWithARefusedAccountShowsTheErrorAndFailsWith401() throws Exception {
        serveInfodesk("{\"serverConnectionType\":\"https\"}");
        saveAccount("guest", "u200", "token-u200");
        launch(null);
        answer("start");
        answer("resume");
        // Empty tokens make the saved token unknown, so the login at resume is refused.
        serve("{\"infodesk\":{},\"tokens\":{}}");
        controller.pause();
        answer("pause");
        controller.resume();
        assertTrue(answer("resume").contains("code=401"));
        // The only dialog pressed is the login error.
        assertEquals(1, answered);
    }

    @Test
    public void refreshEndsTheAppOnATerminateNoticeAndStopsOnTheOffKey() throws Exception {
        serveInfodesk(REFRESH_100MS);
        saveAccount("guest", "u200", "token-u200");
        launch(null);
        answer("start");
        // The next refresh reads autoRefreshInfodesk off and stops the timer.
        serveInfodesk("{\"appOption\":{\"autoRefreshInfodesk\":\"off\"}}");
        Thread.sleep(300);
        long refreshes = count("http infodesk");
        assertTrue(refreshes > 0);
        Thread.sleep(300);
        assertEquals(refreshes, count("http infodesk"));

        newProcess();
        serveInfodesk(REFRESH_100MS);
        CoreActivity activity = launch(null);
        answer("start");
        // The next refresh brings a terminate notice, shown as a dialog.
        serveInfodesk("{\"notices\":[{\"title\":\"Maintenance\",\"message\":\"Back soon.\",\"terminate\":true}]}");
        AlertDialog notice = dialog();
        assertEquals("Maintenance", shadowOf(notice).getTitle());
        press(notice, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
