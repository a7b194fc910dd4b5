/*
 * Every level method funnels into write. write holds the class lock while it walks the filters in
 * the order they were added and stops at the first that returns true. Otherwise it prints with the
 * level's android.util.Log priority. Filters can be added but not removed.
 */
package com.hg.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Log wrapper: writes to android.util.Log while enabled and no added filter drops the entry.
 */
public class HLog {
	private static boolean sEnabled = true;
	private static final List<LogFilter> sFilters = new ArrayList<LogFilter>();

	public enum LEVEL {
		VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

		private final int mLevel;

		LEVEL(int level) {
			mLevel = level;
		}

		public int getLevel() {
			return mLevel;
		}
	}

	public static void setEnabled(boolean enabled) {
		sEnabled = enabled;
	}

	public static synchronized void addFilter(LogFilter filter) {
		sFilters.add(filter);
	}

	public static void v(String tag, String msg) {
		write(LEVEL.VERBOSE, tag, msg);
	}

	public static void d(String tag, String msg) {
		write(LEVEL.DEBUG, tag, msg);
	}

	public static void i(String tag, String msg) {
		write(LEVEL.INFO, tag, msg);
	}

	public static void w(String tag, String msg) {
		write(LEVEL.WARN, tag, msg);
	}

	public static void e(String tag, String msg) {
		write(LEVEL.ERROR, tag, msg);
	}

	private static synchronized void write(LEVEL level, String tag, String msg) {
		if (!sEnabled) {
			return;
		}
		for (LogFilter filter : sFilters) {
			if (filter.filter(level, tag, msg)) {
				return;
			}
		}
		// String.valueOf turns a null message into the text "null", since Log.println rejects a
		// null message.
		Log.println(level.getLevel(), tag, String.valueOf(msg));
	}
}
