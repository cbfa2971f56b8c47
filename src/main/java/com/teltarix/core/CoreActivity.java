/*
 * Queues start on create, resume on resume and pause on pause to one worker thread. Each lifecycle
 * call therefore runs only after the previous one returns, and never on the UI thread, where
 * DialogHelper would block. Results and exceptions are only logged and never reach the activity.
 * Activity results go straight to CoreImpl on the UI thread, outside the queue.
 */
package com.teltarix.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltarix.KGResult;
import com.welrador.zinny.NZLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's start: runs CoreImpl's lifecycle calls in order on one background thread, as they
 * block on dialogs, and logs each result.
 */
public class CoreActivity extends Activity {

    private static final String TAG = "CoreActivity";

    /**
     * With one thread, a slow start, such as one waiting on a dialog, holds back the queued resume
     * until it returns.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        run("start", new Callable<KGResult<Void>>() {
            public KGResult<Void> call() {
                return CoreImpl.start(CoreActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        run("resume", new Callable<KGResult<Void>>() {
            public KGResult<Void> call() {
                return CoreImpl.resume(CoreActivity.this);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        run("pause", new Callable<KGResult<Void>>() {
            public KGResult<Void> call() {
                return CoreImpl.pause();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CoreImpl.onActivityResult(requestCode, resultCode, data);
    }

    private void run(final String name, final Callable<KGResult<Void>> call) {
        executor.execute(new Runnable() {
            public void run() {
                try {
                    NZLog.i(TAG, name + ": " + call.call());
                } catch (Exception e) {
                    // Any exception is logged with its stack trace, and the queue moves on to the
                    // next call.
                    NZLog.e(TAG, name + ": " + e, e);
                }
            }
        });
    }
}
