/*
 * A single test that runs the program end to end from system properties and prints what happens:
 * logs go to standard out, account and signin are split on colons into idpCode, idpUserId and
 * token, and the run walks start, resume, pause and resume.
 */
package com.teltarix.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program as its host would: mvn -q test -Dtest=Launch [-Ddata=file]
 * [-Daccount=idpCode:idpUserId:token] [-Duri=launch data URI] [-Dsignin=idpCode:idpUserId:token]
 */
public class Launch extends Host {

    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        serve(read(System.getProperty("data", "stubs/platform-data.json")));
        if (System.getProperty("account") != null) {
            String[] account = System.getProperty("account").split(":");
            saveAccount(account[0], account[1], account[2]);
        }

        CoreActivity activity = launch(System.getProperty("uri"));
        if (System.getProperty("signin") != null) {
            // The sign-in result is delivered while the first dialog is still open, and the dialog
            // is answered after it.
            AlertDialog first = dialog();
            String[] signIn = System.getProperty("signin").split(":");
            shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, signInResult(signIn[0], signIn[1], signIn[2]));
            press(first, DialogInterface.BUTTON_POSITIVE);
        }
        System.out.println("[launch] " + answer("start"));
        // The first resume result is taken unprinted, so the later wait gets the one after
        // controller.resume.
        answer("resume");
        controller.pause();
        System.out.println("[launch] " + answer("pause"));
        controller.resume();
        System.out.println("[launch] " + answer("resume"));
    }
}
