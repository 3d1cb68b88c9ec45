/*
 * Streams one speech session over an OkHttp WebSocket. openConnection reads the token and URL from
 * the session's Intent, and LocalListener treats only a 101 response as connected before it hands
 * the socket to the SpeechCallBack. The caller then sends a JSON header, binary audio chunks and
 * the text end marker through sendHead, sendData and sendEndAsr; each of these reports onFailure
 * instead when given a null socket. Replies, closes and failures come back through the same
 * callback, and isConnect together with mWebSocket gates closeConnection. The static index is
 * shared by every instance and appears only in failure logs.
 */
package com.cm.speech.localservice.wss;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.IOUtils;
import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.localservice.TenantController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WSClient {
    private WebSocket mWebSocket;
    private static final int MILLIS = 5000;
    private static final int MAX_NUM = 5;
    /**
     * Shared by all instances and read only by the failure log. It holds -1000 from open until a
     * chunk is sent while connected, then the last such chunk's index, and -1 after the end
     * marker.
     */
    private static int index;

    private String sid;
    private Intent intent;
    /**
     * Feed the latency log in onMessage, which is reply arrival minus the last end-marker send;
     * sendEndTime stays 0 until sendEndAsr runs.
     */
    private long reciviTime;
    private long sendEndTime;
    private OkHttpClient okHttpClient;
    private Request request;
    private SpeechCallBack call;
    private final String TAG = "WSClient";
    /**
     * Set only in onOpen on a 101 response, and cleared by the close and failure callbacks on
     * OkHttp's listener thread.
     */
    private boolean isConnect = false;
    /**
     * Counts reconnect attempts and is never reset, so the limit covers the client's whole life.
     */
    private int connectNum = 0;

    public WSClient(String sid, SpeechCallBack call) {
        this.sid = sid;
        this.call = call;
    }

    /**
     * Builds the header from the session Intent plus the global device id; pid defaults to 7025,
     * lang to 1 and audio_type to 0. A JSON error is only logged, and the fields put before it are
     * still sent as one text frame.
     */
    public void sendHead(WebSocket webSocket) {
        int pid;
        String protocol;
        int lang;
        String user_semantics;
        String decodeParam = "";
        int audio_type;
        String mt = "";
        JSONObject object = new JSONObject();
        try {
            pid = getIntExtra("pid", 7025);
            protocol = getStringExtra("protocol");
            lang = getIntExtra("lang", 1);
            user_semantics = getStringExtra("user_semantics");
            decodeParam = getStringExtra("decodeParam");
            mt = getStringExtra("mt");
            audio_type = getIntExtra("audio_type", 0);
            object.put("sid", sid);
            object.put("pid", pid);
            object.put("devid", WSSArgs.deviceId);
            object.put("protocol", protocol);
            object.put("lang", lang);
            object.put("user_semantics", user_semantics);
            object.put("audio_type", audio_type);
            if (WSSArgs.decodeParam != null) {
                object.put("decoder_param", decodeParam);
            }
            if (WSSArgs.mt != null) {
                object.put("mt", mt);
            }
            CLog.d(TAG, "head:" + object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            CLog.u("exception",e.getMessage());
        }
        String head = object.toString();
        CLog.d(TAG, head);
        if (webSocket != null) {
            webSocket.send(head);
        } else {
            call.onFailure(sid);
        }
    }

    /**
     * Loads the Intent lazily on first use. With no Intent for the sid it returns an empty string;
     * otherwise it returns the extra, which is null when absent.
     */
    private String getStringExtra(String key) {
        if (intent == null) {
            intent = TenantController.getController().getIntent(sid);
        }
        if (intent != null) {
            return intent.getStringExtra(key);
        }
        return "";
    }

    /**
     * Uses the same lazy lookup, and falls back to def both when there is no Intent and when the
     * extra is missing.
     */
    private int getIntExtra(String key, int def) {
        if (intent == null) {
            intent = TenantController.getController().getIntent(sid);
        }
        if (intent != null) {
            return intent.getIntExtra(key, def);
        }
        return def;
    }

    /**
     * Stamps sendEndTime before sending, so the logged latency covers the full round trip. index
     * becomes -1 even when the socket is null and onFailure fires instead.
     */
    public void sendEndAsr(WebSocket webSocket) {
        CLog.d(TAG, "send asr end" + System.currentTimeMillis());
        sendEndTime = System.currentTimeMillis();
        if (webSocket != null) {
            webSocket.send("asr end");
        } else {
            call.onFailure(sid);
        }
        index = -1;
    }

    /**
     * index tracks chunks only while connected, so chunks sent on a lost connection leave the
     * logged index unchanged.
     */
    public void sendData(WebSocket webSocket, DataInfo info) {
        CLog.d(TAG, "send asr data"+info.getIndex());
        if (isConnect){
            index = info.getIndex();
        }
        if (webSocket != null){
            webSocket.send(ByteString.of(info.getData()));
        }else {
            call.onFailure(sid);
        }
    }

    /**
     * Requires TenantController to hold an Intent for this sid, because the Intent is dereferenced
     * without a check. The connection completes asynchronously through LocalListener.
     */
    public void openConnection() {
        CLog.i(TAG, "begin open connection:" + System.currentTimeMillis());
        index = -1000;
        intent = TenantController.getController().getIntent(sid);
        String token = intent.getStringExtra("token");
        String asrUrl = intent.getStringExtra("asrUrl");
        // All three timeouts are 5 seconds, and the verifier delegates to the platform default, so
        // host checks match HttpsURLConnection.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5 * 1, TimeUnit.SECONDS)
                .readTimeout(5 * 1, TimeUnit.SECONDS)
                .writeTimeout(5 * 1, TimeUnit.SECONDS)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                })
                .build();
        request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .url(asrUrl)
                .build();
        connect();

    }

    /**
     * Each call opens a fresh socket with a new listener; any earlier socket is not closed here.
     */
    private void connect() {
        Log.d(TAG, "open connection" + Thread.currentThread().getId());
        okHttpClient.newWebSocket(request, new LocalListener());
    }

    /**
     * Sleeps 5 seconds on the calling thread before retrying; from onOpen, that is OkHttp's
     * listener thread. connectNum starts at 0, so six retries run and the seventh call reports
     * onFailure.
     */
    public void reconnect() {
        if (connectNum > MAX_NUM) {
            CLog.d(TAG, "reconnect over 5,please check url or network");
            call.onFailure(sid);
            return;
        }
        try {
            Thread.sleep(MILLIS);
            connect();
            connectNum++;
        } catch (InterruptedException e) {
            CLog.u("exception",e.getMessage());
        }
    }

    /**
     * Bridges OkHttp socket events to the SpeechCallBack, updating mWebSocket and isConnect before
     * forwarding.
     */
    private class LocalListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            // The socket is kept even on a non-101 response, but isConnect stays false, so
            // isConnect() rejects it.
            mWebSocket = webSocket;
            // 101 = Switching Protocols, the websocket handshake succeeded
            isConnect = (response.code() == 101);
            CLog.d(TAG, "connect success?." + isConnect + "; " + response.code() + "mWebSocket:" + mWebSocket.toString());
            if (!isConnect) {
                // This is the only retry path; onFailure reports the failure without reconnecting.
                reconnect();
            } else {
                if (call != null) {
                    call.onOpen(webSocket);
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            reciviTime = System.currentTimeMillis();
            CLog.i(TAG, "recive data time is " + System.currentTimeMillis());
            CLog.i(TAG, "all time service take is " + (reciviTime - sendEndTime));
            // An empty reply is replaced by the sid, so the callback sees empty text only when the
            // sid is empty too.
            if (TextUtils.isEmpty(text)) {
                text = sid;
            }
            call.onMessage(text);

        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            CLog.d(TAG, "onClose:" + code + " " + reason + ";sid:" + sid);
            isConnect = false;
            call.onClose(sid);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            isConnect = false;
            String resp = ">res:" + (response == null ? "null>" : response.toString());
            if (t == null) {
                CLog.u("exception","WSClient onFailure:" + "index:" + index +";sid:"+sid  + resp + " caused by unknown error");
            }else {
                CLog.u("exception","WSClient onFailure:" + "index:" + index +";sid:"+sid  + resp + " caused by: " + getExceptionStack(t));
            }
            call.onFailure(sid);
        }
    }
    /**
     * Captures the full stack trace text by printing it into an in-memory stream; returns null for
     * a null throwable.
     */
    private static String getExceptionStack(Throwable t) {
        if (t == null) {
            return null;
        }
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            t.printStackTrace(new PrintStream(byteStream));
        } catch (Exception e) {
            //ignored
        } finally {
            IOUtils.close(byteStream);
        }
        return byteStream.toString();
    }

    public void closeConnection() {
        // Does nothing unless a 101 handshake was seen and no close or failure followed. Otherwise
        // it closes with 1001, the WebSocket going-away status.
        if (isConnect()) {
            mWebSocket.request();
            mWebSocket.close(1001, "客户端主动关闭连接");
        }
    }

    public boolean isConnect() {
        return  mWebSocket != null && isConnect;
    }
}
