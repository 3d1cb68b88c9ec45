/*
 * Static logging front end for the SDK: every level method funnels into println, which drops
 * messages below showLevel or with a null tag or message. Level 7 (the u method) goes three ways:
 * it is appended to a file through Logger when init has stored a Context, it is echoed to logcat,
 * and then the file is handed to FileUpload with the stored app id and version. Other levels go
 * only to logcat, and INFO only when AppUtil.isDebuggable returns true. init must run first for
 * the file write and the upload to happen.
 */
package com.cm.speech.ashmem.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cm.speech.ashmem.log.lognet.FileUpload;
import com.cm.speech.util.AppUtil;

import java.io.File;

public class CLog {
    public static final String LOG_PREFIX = "ASR_SDK: ";
    private static boolean enableWriteLog = true;
    private static String mversion;
    private static String mappid;

    /**
     * println compares levels numerically, so setShowLevel(Log.WARN) (5) drops v, d and i (2 to 4)
     * but keeps e (6) and u (7).
     */
    private static int showLevel = Log.VERBOSE;
    /**
     * 7 is the value of Log.ASSERT, so upload lines appear in logcat at assert priority and pass
     * any showLevel up to 7.
     */
    private static final int upLoadLevel = 7;

    private static Context mContext;
    /**
     * Set by init to the first rotated file name; upload from println is skipped while it is null.
     */
    private static File file;

    public static void setShowLevel(int level) {

        showLevel = level;
    };

    public static void setLogDir(String dir) {

    };

    public static void enableWriteLog(boolean enable) {

        enableWriteLog = enable;
    };

    public static void v(String tag, String content) {
        println(Log.VERBOSE, tag, content);
    }

    public static void v(String tag, String content, Throwable throwable) {
        println(Log.VERBOSE, tag, content + "\n" + getStackTraceString(throwable));
    }

    public static void d(String tag, String content) {
        println(Log.DEBUG, tag, content);
    }

    public static void d(String tag, String content, Throwable throwable) {
        println(Log.DEBUG, tag, content + "\n" + getStackTraceString(throwable));
    }

    public static void i(String tag, String content) {
        println(Log.INFO, tag, content);
    }

    public static void i(String tag, String content, Throwable throwable) {
        println(Log.INFO, tag, content + "\n" + getStackTraceString(throwable));
    }

    public static void w(String tag, String content) {
        println(Log.WARN, tag, content);
    }

    public static void w(String tag, String content, Throwable throwable) {
        println(Log.WARN, tag, content + "\n" + getStackTraceString(throwable));
    }

    public static void e(String tag, String content) {
        println(Log.ERROR, tag, content);
    }

    public static void e(String tag, Throwable throwable) {
        println(Log.ERROR, tag, getStackTraceString(throwable));
    }

    public static void e(String tag, String content, Throwable throwable) {
        println(Log.ERROR, tag, content + "\n" + getStackTraceString(throwable));
    }

    public static void u(String tag, String msg) {
        println(upLoadLevel, tag, msg);
    }

    private static void println(int level, String tag, String msg) {
        if (level < showLevel) {
            return;
        }

        if (tag == null || msg == null) {
            return; // return if tag or msg is null
        }

        // Upload path: file write, logcat echo, then upload, in that order, so the upload includes
        // this line.
        if (level == upLoadLevel) {
            if (mContext != null) {

                // The caller location is appended to the tag; getLineInfo relies on a fixed stack
                // depth, so it must stay called directly from here.
                Logger.getIns(mContext).printLog(level, tag + " | " + getLineInfo(), msg);
            }
            Log.println(level, tag, msg);
            // Needs non-empty app id and version from init; until then, level-7 lines are only
            // written and printed.
            if (file != null && !TextUtils.isEmpty(mappid) && !TextUtils.isEmpty(mversion)) {
                FileUpload.uploadLog(file, mappid, mversion);
            }
        } else {
            // Non-upload levels always reach logcat except INFO, which also needs a debuggable
            // app.
            if (level != Log.INFO || AppUtil.isDebuggable(mContext)) {
                Log.println(level, tag, msg);
            }
        }
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    private static String getLineInfo() {
        // Index 4 is the caller in the chain getStackTrace, getLineInfo, println, u, caller; adding a
        // wrapper layer shifts it.
        StackTraceElement ste = Thread.currentThread().getStackTrace()[
                4];
        // Produces "file.method:line", for example "Foo.java.start:42".
        return ste.getFileName() + "." + ste.getMethodName() + ":" + ste.getLineNumber();
    }

    /**
     * The Context is stored only when non-null, but appId and version are always overwritten, even
     * with null. The path matches the first name LimitSizeFileNameGenerator produces for the
     * prefix "exception.log", and that file is uploaded immediately.
     */
    public static void init(Context context, String appId, String version) {
        if (context != null) {
            mContext = context;
        }
        mappid = appId;
        mversion = version;
        file = new File(context.getFilesDir().getAbsolutePath(),
                "exception.log.0");

        FileUpload.uploadLog(file, appId,
                version);

    }
}
