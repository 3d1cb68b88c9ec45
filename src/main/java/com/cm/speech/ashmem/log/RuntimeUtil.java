/*
 * Works out which process of the app the code is running in and records one boolean flag plus a
 * short name. getProcessName reads /proc/self/cmdline and, if that fails or is empty, falls back
 * to ActivityManager through the stored context. initProcessInfo then classifies the name by its
 * ":" suffix. setAppContext should run before initProcessInfo, or the fallback returns an empty
 * name.
 */
package com.cm.speech.ashmem.log;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class RuntimeUtil {

    private static final String TAG = RuntimeUtil.class.getSimpleName();

    /**
     * Empty until initProcessInfo runs. After that it holds the full name for the main process, or
     * the suffix without the colon, for example "com.app:media" gives "media".
     */
    private static String sProcNameAbbr = "";

    private static boolean sIsMainProcess;
    private static boolean sIsMediaProcess;
    private static boolean sIsUploadProcess;
    private static boolean sIsOtherProcess;
    private static boolean sIsAudioProcess;
    private static boolean sIsStatProcess;

    private static Context sAppContext;

    public static void setAppContext(Context appContext) {
        sAppContext = appContext;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static String getProcNameAbbr() {
        return sProcNameAbbr;
    }

    private static final String AUDIO_PROCESS_NAME = ":audio";
    private static final String MEDIA_PROCESS_NAME = ":media";
    private static final String ASR_PROCESS_NAME = ":asr";
    private static final String UPLOAD_PROCESS_NAME = ":upload";
    private static final String STAT_PROCESS_NAME = ":stat";
    private static final String OTHER_PROCESS_NAME = ":other";

    public static void initProcessInfo() {

        // If both lookups fail, the result is "", which has no ':' and so is classified as the
        // main process with an empty abbreviation.
        String procName = getProcessName();
        Log.e(TAG, "procName = " + procName);

        // The checks are substring matches taken in this order, so the first hit wins; for example
        // "com.app:media2" counts as the media process.
        if (!procName.contains(":")) {
            sIsMainProcess = true;
            sProcNameAbbr = procName;
        } else if (procName.contains(MEDIA_PROCESS_NAME)) {
            sIsMediaProcess = true;
            sProcNameAbbr = MEDIA_PROCESS_NAME.replace(":", "");
        } else if (procName.contains(UPLOAD_PROCESS_NAME)) {
            sIsUploadProcess = true;
            sProcNameAbbr = UPLOAD_PROCESS_NAME.replace(":", "");
        } else if (procName.contains(OTHER_PROCESS_NAME)) {
            sIsOtherProcess = true;
            sProcNameAbbr = OTHER_PROCESS_NAME.replace(":", "");
        } else if (procName.contains(AUDIO_PROCESS_NAME)) {
            sIsAudioProcess = true;
            sProcNameAbbr = AUDIO_PROCESS_NAME.replace(":", "");
        } else if (procName.contains(STAT_PROCESS_NAME)) {
            sIsStatProcess = true;
            sProcNameAbbr = STAT_PROCESS_NAME.replace(":", "");
        } else if (procName.contains(ASR_PROCESS_NAME)) {
            sIsStatProcess = true;
            sProcNameAbbr = ASR_PROCESS_NAME.replace(":", "");
        } else {
            // Any suffix not listed, such as ":push", stops initialization with this exception, so
            // every new process name needs its own branch above.
            throw new IllegalStateException("Unknown process name: " + procName);
        }
    }

    /**
     * cmdline holds NUL-separated arguments ending in a NUL. trim removes leading and trailing
     * characters up to U+0020, which strips that trailing NUL from the name.
     */
    private static String getProcessName() {

        String cmdlineStr;
        File cmdlineFile = new File("/proc/self/cmdline");

        if (cmdlineFile.exists() && !cmdlineFile.isDirectory()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdlineFile)));
                String line = reader.readLine();
                // An empty first line, or any read exception, falls through to the ActivityManager
                // lookup below.
                if (!TextUtils.isEmpty(line)) {
                    cmdlineStr = line.trim();
                    return cmdlineStr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return getProcessNameByProcessInfo();
    }

    /**
     * Returns "" without a context. Otherwise it matches this pid against the running processes
     * and, if none match, uses the application's default process name.
     */
    private static String getProcessNameByProcessInfo() {
        if (sAppContext == null) {
            return "";
        }

        int pID = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) sAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
            if (pID == appProcess.pid) {
                return appProcess.processName;
            }
        }
        return sAppContext.getApplicationInfo().processName;
    }
}
