/*
 * Fetches a TTS token over a socket and saves it in the "sdk_baseconfig" preferences, using a host
 * and port read from those same preferences. getInstance hands out one shared instance, whose
 * Handler is bound to the thread that created it. getOvsTTSTokenSock runs its own Looper on the
 * calling thread and connects through TaskCenter. It sends a fixed request frame once connected
 * and parses the reply in the receive callback. It then disconnects and quits the loop, so the
 * blocking call returns.
 */
package com.cm.speech.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cm.speech.util.SharedPrefsUtil;
import com.cm.speech.sdk.TaskCenter;

public class BaseConfigUtils {
    private static BaseConfigUtils utils;
    private static final String TAG = "BaseConfigUtils";

    /**
     * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that constructs this instance, and that thread needs a Looper.
     */
    private Handler handler;

    private final int SUCCESS = 0;
    private final int FAILED = -1;

    public BaseConfigUtils() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SUCCESS:
                        break;
                    case FAILED:
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static BaseConfigUtils getInstance() {
        if (utils == null) {
            utils = new BaseConfigUtils();
        }

        return utils;
    }

    public void getNetConfig(Context context, final NetInfoCallBack netBack) {
    }


    public static void getNLUToken() {
    }


    public void getOvsTTSTokenhttp(final Context mContext, final NetInfoCallBack netBack) {
    }


    public void getOvsTTSTokenSock(final Context mContext, final NetInfoCallBack netBack) {
        final Message msg = Message.obtain();
        String ovsTTSTokenHost = (String) SharedPrefsUtil.getParam(mContext, "sdk_baseconfig", "ovsTTSTokenHost", "");
        // With no host stored, the fresh message (what 0) goes to the handler and the method
        // returns before any Looper or socket setup.
        if (TextUtils.isEmpty(ovsTTSTokenHost)){
            handler.sendMessage(msg);
            return;
        }
        // Looper.prepare fails on a thread that already has a Looper, so this must run on a worker
        // thread without one; the loop started at the end keeps this thread waiting for the reply.
        Looper.prepare();
        final Looper looper = Looper.myLooper();
        String ovsTTSTokenHost_socket = (String) SharedPrefsUtil.getParam(mContext, "sdk_baseconfig", "ovsTTSTokenHost", "");
        String ovsTTSTokenPort = (String) SharedPrefsUtil.getParam(mContext, "sdk_baseconfig", "ovsTTSTokenPort", "");

        // An empty port returns here after the Looper is prepared but before connecting; a
        // non-numeric port makes parseInt throw NumberFormatException.
        if (TextUtils.isEmpty(ovsTTSTokenPort)) return;
        final TaskCenter center = TaskCenter.getCenter();
        center.connect(ovsTTSTokenHost_socket, Integer.parseInt(ovsTTSTokenPort));
        center.setConnectedCallback(new TaskCenter.OnServerConnectedCallbackBlock() {
            @Override
            public void callback() {
                center.send(new byte[]{(byte) 0xfe, (byte) 0xfe, (byte) 0x04, (byte) 0xf0, (byte) 0x03, (byte) 0x0d, (byte) 0x0a});
            }
        });
        center.setReceivedCallback(new TaskCenter.OnReceiveCallbackBlock() {
            @Override
            public void callback(String sContent) {
                Log.d("cmcm", "tts的token为："+sContent);
                // A reply such as "100 3600#abc" passes: the first space-separated field must
                // parse to 100, and the second splits on '#' into expiry seconds 3600 and token
                // "abc"; any other code stores nothing.
                if (sContent !=null &&  Integer.parseInt(sContent.split(" ")[0]) == 100) {
                    String token = sContent.split(" ")[1].split("#")[1];
                    String expTime = sContent.split(" ")[1].split("#")[0];

                    SharedPrefsUtil.setParam(mContext, "sdk_baseconfig", "ovsTTSToken", token);
                    // Stored as the second it expires, as CmAsrWrapper stores and reads it.
                    SharedPrefsUtil.setParam(mContext, "sdk_baseconfig", "ovsTTSTokenExpire", String.valueOf(System.currentTimeMillis() / 1000 + Long.parseLong(expTime)));
                }
                // Runs whatever the reply was; quitting the looper lets Looper.loop below return,
                // which ends the call.
                center.disconnect();
                looper.quit();
            }
        });
        Looper.loop();
    }




    public interface NetInfoCallBack {
        abstract void success();

        abstract void failed();
    }
}
