/*
 * Turns a priority, tag and message into one line prefixed with time, process, thread, level and a
 * stored sid, then passes it to the subclass's two-argument println.
 */
package com.cm.speech.ashmem.log.printer;

import android.annotation.SuppressLint;

import com.cm.speech.ashmem.log.LogLevel;
import com.cm.speech.ashmem.log.RuntimeUtil;
import com.cm.speech.util.SharedPrefsUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

abstract class StringPrinter implements Printer {
    /**
     * SimpleDateFormat is not thread-safe, and this method runs on caller threads, so it formats
     * while holding the format's lock.
     */
    private DateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.CHINA);

    public abstract void println(int priority, String content);

    @SuppressLint("DefaultLocale")
    @Override
    public final void println(int priority, String tag, String content) {
        String time;
        synchronized (mDateFormat) {
            time = mDateFormat.format(new Date(System.currentTimeMillis()));
        }
        // The process and thread parts read as P:abbr(pid) and T:name(tid), taken from the calling
        // thread, not the worker.
        String processInfo = String.format(Locale.CHINA, "P:%s(%d)", RuntimeUtil.getProcNameAbbr(), android.os.Process.myPid());
        String threadInfo = String.format(Locale.CHINA, "T:%s(%d)", Thread.currentThread().getName(), android.os.Process.myTid());
        String level = LogLevel.getShortLevelName(priority);
        // Reads the "sid" value from the "asrSin" preferences; with no app context or a null
        // value, a single space fills the slot.
        String printSid = RuntimeUtil.getAppContext() != null
                && SharedPrefsUtil.getParam(RuntimeUtil.getAppContext(), "asrSin", "sid", "") != null
                ? (String) SharedPrefsUtil.getParam(RuntimeUtil.getAppContext(), "asrSin", "sid", "") : " ";

        // Fields are separated by spaces, with level and tag joined as level/tag.
        this.println(priority, String.format(Locale.CHINA, "%s %s %s %s/%s %s %s", time, processInfo, threadInfo, level, tag, printSid, content));
    }
}
