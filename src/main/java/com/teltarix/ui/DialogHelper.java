/*
 * Turns an asynchronous AlertDialog into a blocking yes or no answer. The UI thread builds and
 * shows the dialog, and the caller waits on a latch that the button listener releases.
 */
package com.teltarix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welrador.zinny.util.ResourceUtil;

import java.util.concurrent.CountDownLatch;

/**
 * Shows an AlertDialog on the UI thread and blocks the calling thread, which must not be the UI
 * thread, until a button is pressed. Button labels are string resources, read by name.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Returns true when the positive button was pressed. negativeName may be null for a dialog
     * with one button.
     */
    public static boolean show(final Activity activity, final String title, final String message, final String positiveName, final String negativeName) {
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element array is used because the anonymous listener cannot assign a captured
        // local. The latch's countDown and await make its write visible to the caller.
        final boolean[] positive = new boolean[1];
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                positive[0] = which == DialogInterface.BUTTON_POSITIVE;
                latch.countDown();
            }
        };

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Not cancelable, so the back key or a tap outside cannot close it without a
                // button press and leave the caller waiting.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                        .setPositiveButton(ResourceUtil.getString(activity, positiveName), listener);
                if (negativeName != null) {
                    builder.setNegativeButton(ResourceUtil.getString(activity, negativeName), listener);
                }
                builder.show();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException e) {
            // On interrupt the interrupt flag is set again, and the method returns false unless
            // the positive button was already pressed.
            Thread.currentThread().interrupt();
        }
        return positive[0];
    }
}
