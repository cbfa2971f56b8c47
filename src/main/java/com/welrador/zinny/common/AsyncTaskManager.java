/*
 * Static-only helper that starts a task with no doInBackground arguments on AsyncTask's shared
 * pool executor.
 */
package com.welrador.zinny.common;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool, so that tasks do not queue behind one another.
 */
public final class AsyncTaskManager {

    private AsyncTaskManager() {
    }

    public static void execute(AsyncTask<Object, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
