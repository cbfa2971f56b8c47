/*
 * Static logger that writes each message to Android's Log only when its level is at or above a
 * settable threshold, yet hands every message to all registered listeners whatever the threshold.
 * Level constants run from VERBOSE (2) to ASSERT (7), matching the values Android's Log uses.
 * Every overload checks isLoggable, prints through the matching Log method, then calls
 * notifyLoggingEvent. The listener list is shared state, guarded by synchronizing on the list
 * itself.
 */
package com.welrador.zinny;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class NZLog {

	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final int ASSERT = 7;
	
	/**
	 * Defaults to INFO, so VERBOSE and DEBUG output stays silent until setLoggingLevel lowers the
	 * threshold.
	 */
	private static int loggingLevel = INFO;
	private static List<NZLoggingEventListener> loggingEventListenerList = new ArrayList<NZLoggingEventListener>();

	private NZLog() {
	}
	
	/**
	 * Accepts only 2 through 7; passing 8 throws IllegalArgumentException and leaves the current
	 * threshold as it was.
	 */
	public static void setLoggingLevel(int level) {
		if(level < VERBOSE || level > ASSERT) {
			throw new IllegalArgumentException("Level: "+level);
		}
		loggingLevel = level;
	}
	
	public static int getLoggingLevel() {
		return loggingLevel;
	}
	
	/**
	 * With the threshold at INFO (4), DEBUG (3) fails and WARN (5) passes.
	 */
	private static boolean isLoggable(int level) {
		return level >= loggingLevel;
	}
	
	/**
	 * The banner goes out through Log.e, but only when DEBUG passes the threshold; listeners
	 * receive the bare message at DEBUG level, without the banner.
	 */
	public static void showW(String tag, String msg) {
		
		StringBuffer sb = new StringBuffer();
		sb.append("====================================================================");
		sb.append("\n\n");
		sb.append("                          W A R N I N G ! ! ! ");
		sb.append("\n");
		sb.append("----- ");
		sb.append(msg);
		sb.append("\n\n");
		sb.append("====================================================================");
		if (isLoggable(DEBUG)) {
			Log.e(tag, sb.toString());
		}
		notifyLoggingEvent(DEBUG, tag, msg, null);
	}

	public static void v(String tag, String msg) {
		if (isLoggable(VERBOSE)) {
			Log.v(tag, msg);
		}
		notifyLoggingEvent(VERBOSE, tag, msg, null);
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (isLoggable(VERBOSE)) {
			Log.v(tag, msg, tr);
		}
		notifyLoggingEvent(VERBOSE, tag, msg, tr);
	}

	public static void d(String tag, String msg) {
		if (isLoggable(DEBUG)) {
			Log.d(tag, msg);
		}
		notifyLoggingEvent(DEBUG, tag, msg, null);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (isLoggable(DEBUG)) {
			Log.d(tag, msg, tr);
		}
		notifyLoggingEvent(DEBUG, tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		if (isLoggable(INFO)) {
			Log.i(tag, msg);
		}
		notifyLoggingEvent(INFO, tag, msg, null);
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (isLoggable(INFO)) {
			Log.i(tag, msg, tr);
		}
		notifyLoggingEvent(INFO, tag, msg, tr);
	}

	public static void w(String tag, String msg) {
		if (isLoggable(WARN)) {
			Log.w(tag, msg);
		}
		notifyLoggingEvent(WARN, tag, msg, null);
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (isLoggable(WARN)) {
			Log.w(tag, msg, tr);
		}
		notifyLoggingEvent(WARN, tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		if (isLoggable(ERROR)) {
			Log.e(tag, msg);
		}
		notifyLoggingEvent(ERROR, tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isLoggable(ERROR)) {
			Log.e(tag, msg, tr);
		}
		notifyLoggingEvent(ERROR, tag, msg, tr);
	}

	/**
	 * ASSERT always passes the threshold check, because setLoggingLevel caps the threshold at 7;
	 * the output is written through Log.e.
	 */
	public static void a(String tag, String msg) {
		if (isLoggable(ASSERT)) {
			Log.e(tag, msg);
		}
		notifyLoggingEvent(ASSERT, tag, msg, null);
	}

	public static void a(String tag, String msg, Throwable tr) {
		if (isLoggable(ASSERT)) {
			Log.e(tag, msg, tr);
		}
		notifyLoggingEvent(ASSERT, tag, msg, tr);
	}
	
	/**
	 * A listener must not add or remove listeners inside onLog, since the ArrayList is being
	 * iterated and would throw ConcurrentModificationException.
	 */
	private static void notifyLoggingEvent(int loggingLevel, String tag, String msg, Throwable tr) {
		synchronized (loggingEventListenerList) {
			for (NZLoggingEventListener loggingEventListener : loggingEventListenerList) {
				loggingEventListener.onLog(loggingLevel, tag, msg, tr);
			}
		}
	}
	
	public static void addLoggingEventListener(NZLoggingEventListener loggingEventListener) {
		synchronized (loggingEventListenerList) {
			// Duplicates are not checked, so a listener added twice receives each event twice.
			loggingEventListenerList.add(loggingEventListener);
		}
	}
	
	public static void removeLoggingEventListener(NZLoggingEventListener loggingEventListener) {
		synchronized (loggingEventListenerList) {
			// Removes only the first matching entry, so after two adds one registration remains.
			loggingEventListenerList.remove(loggingEventListener);
		}
	}
	
	/*-------------------------------------------------------------------------------------------*/
	// NZLog Listener
	/*-------------------------------------------------------------------------------------------*/
	public interface NZLoggingEventListener {
		/**
		 * tr is null when the event came from a two-argument overload.
		 */
		void onLog(int loggingLevel, String tag, String msg, Throwable tr);
	}
}
