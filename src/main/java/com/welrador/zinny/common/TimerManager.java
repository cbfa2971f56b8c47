/*
 * Wraps java.util.Timer so a fixed task can be started, restarted and stopped, with both methods
 * synchronized on the instance so they never race on the timer field.
 */
package com.welrador.zinny.common;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task on its own thread after delay milliseconds, then every period milliseconds, until
 * stopTimer.
 */
public class TimerManager {

    private final Runnable task;
    private final long delay;
    private final long period;
    private Timer timer = null;

    public TimerManager(Runnable task, long delay, long period) {
        this.task = task;
        this.delay = delay;
        this.period = period;
    }

    public synchronized void startTimer() {
        // Cancelling first means a repeated start never leaves two timers running the task.
        stopTimer();
        // A daemon thread does not keep the JVM alive once other threads end.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, delay, period);
    }

    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
