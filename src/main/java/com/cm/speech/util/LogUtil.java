/*
 * Filters log messages against a shared minimum level and writes each one that passes through
 * Log.d, whatever its level.
 */
package com.cm.speech.util;

import android.util.Log;

public final class LogUtil {
	public static int logLevel = Log.VERBOSE;

	private static void log(int logLevel, String tag, String msg) {
		// The default VERBOSE passes everything; setting logLevel to Log.ERROR keeps only error
		// and errorWithStack.
		if (logLevel >= LogUtil.logLevel) {
			Log.d(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	public static void debug(String tag, String msg, Throwable e) {
		log(Log.DEBUG, tag, msg + "\n" + Log.getStackTraceString(e));
	}

	public static void info(String tag, String msg) {
		log(Log.INFO, tag, msg);
	}

	public static void error(String tag, String msg) {
		log(Log.ERROR, tag, msg);
	}

	public static void errorWithStack(String tag, String msg, Throwable e) {
		log(Log.ERROR, tag, msg + "\n" + Log.getStackTraceString(e));
	}
}
