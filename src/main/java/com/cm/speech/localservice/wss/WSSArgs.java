/*
 * Process-wide static settings. WSClient.sendHead reads deviceId, which has a preset default, and
 * checks decodeParam and mt for null.
 */
package com.cm.speech.localservice.wss;

import android.content.Context;

public class WSSArgs {

    public static Context context;

    public static String deviceId = "xiaobao_watch_dev1001";
    public static String sid;
    public static String param;
    public static int pid;
    public static String protocol;
    public static int lang;
    public static String user_semantics;
    public static String decodeParam;
    public static int audio_type;
    public static String token;
    public static String asrUrl;
    public static String mt;
}
