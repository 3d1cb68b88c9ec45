/*
 * Wraps an ASR engine and the SDK start-up behind a lazily created singleton. Start-up fetches a
 * base configuration over HTTP on a background thread that runs its own looper, saves its fields
 * to shared preferences, and posts the parsed params to a handler; the handler sets up OrionSDK
 * and asks for a TTS token before reporting to the init listener. TTS and ASR tokens come over a
 * TaskCenter socket: TTS tokens are cached in preferences with an expiry, and ASR tokens become
 * signed user parameters for the engine. Once init(context, inputFile) has built the engine, audio
 * goes in through inputAudioBuffer, and dispatchEvent turns engine events into
 * SpeechResultListener callbacks.
 */
package com.cm.speech.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.cm.speech.ASRContext;
import com.cm.speech.ASREngine;
import com.cm.speech.ASREventListener;
import com.cm.speech.EnvironmentConfig;
import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.ashmem.log.CrashHandler;
import com.cm.speech.ashmem.log.RuntimeUtil;
import com.cm.speech.sdk.beans.AsrInitParams;
import com.cm.speech.sdk.beans.ComUnderstand;
import com.cm.speech.sdk.beans.Extra;
import com.cm.speech.sdk.beans.NluEntity;
import com.cm.speech.sdk.beans.NoAIEntity;
import com.cm.speech.sdk.beans.TTSInfo;
import com.cm.speech.sdk.listener.SpeechResultListener;
import com.cm.speech.sdk.utils.SharedInfo;
import com.cm.speech.util.LogUtil;
import com.cm.speech.util.SharedPrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CmAsrWrapper implements ASREventListener {

    private Context context;

    private static final String TAG = "";

    /**
     * Created on the first getInstance call and reused after that; the init callbacks and
     * initToken reach back to it through getInstance.
     */
    private static CmAsrWrapper mCmAsrWrapper = null;

    private OrionSDK.Initlintener listener;

    /**
     * lat and lng come from setLocal; when both are set, updateUserParams signs with them. The
     * access token and client id are kept so that setLocal can sign again later.
     */
    private String asr_access_token, asr_client_id, lat, lng, nluClientId, mServiceUrl,pid;

    /**
     * Only logged in startListening; the engine type is set to CONTINUOUS whatever this holds.
     */
    public final boolean mContinuousRecognition = true;

    /**
     * Collects engine extras across initParams, saveInfo and startListening. Values put in after
     * startListening take effect only at the next start.
     */
    private Intent intent = new Intent();

    private ASREngine mAsrEngine;

    private String mInputFile;

    private int mLanguage;

    /**
     * Set by fromLanguage and read only by setLanguageRange, so fromLanguage has to be called
     * first.
     */
    private int from, to;

    private SpeechResultListener mLis;

    /**
     * Stays true until the first SDK-driven initRun. Every SDK run after that adds a timestamp
     * query to the request URL.
     */
    private boolean isFirstInit = true;

    private AsrInitParams params;

    private String initRequest;

    /**
     * Holds the values that handleResult hands to the init listener as JSON. It is never cleared,
     * so entries from an earlier init stay in later results.
     */
    private Map initBackParam = new HashMap();

    private OrionSDK.TtsTokenlintener ttsTokenlintener;

    /**
     * Makes the first timer-driven (isSdk) call to initOvsTTSToken return without fetching
     * anything.
     */
    private boolean firstGetToken = true;

    public static CmAsrWrapper getInstance() {
        if (mCmAsrWrapper == null) {
            mCmAsrWrapper = new CmAsrWrapper();
        }

        return mCmAsrWrapper;
    }

    /**
     * Set when a silence-only timeout (10022) has been reported, and cleared by a wakeup result or
     * by the next 10023 event.
     */
    private boolean hasContent;

    private CmAsrWrapper() {

    }

    /**
     * Requires the engine from init(context, inputFile); only JSONException is caught. Packs every
     * element of range into a JSON array alongside the stored from/to pair and sends the string to
     * the engine with setMT. For range {1,2}, from=0 and to=3, the object holds [1,2], 0 and 3.
     */
    public void setLanguageRange(int[] range) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < range.length; i++) {
                jsonArray.put(range[i]);
            }
            JSONObject object = new JSONObject();
            object.put("range", jsonArray);
            object.put("from", from);
            object.put("", to);
            String str = object.toString();
            mAsrEngine.setMT(str);
        } catch (JSONException e) {
            CLog.u("exception", e.getMessage());
        }
    }


    /**
     * Only stores the pair; it reaches the engine at the next setLanguageRange call.
     */
    public void fromLanguage(int from, int to) {
        this.from = from;
        this.to = to;

    }

    /***
     *
     * 处理初始化结果
     *
     */
    private void handleResult() {

        // Reached from init with cached params, or from handler case 0 after a fresh fetch.
        // nluClientId takes the ASR client id here, and inputAudioBuffer later passes it to
        // initToken.
        nluClientId = params.getAsr().getOvsASRClientId();
        OrionSDK.init(context, params.getAsr().getOvsASRUrl());
        // The ASR token socket request is made only for this pid.
        if ("".equals(pid)) {
            initToken(params.getNlu().getOvsNLUClientId());
        }
        // watchIntroduce goes into the result only when an Extra is present and its text is
        // non-empty.
        if (params.getExtra() != null && !TextUtils.isEmpty(params.getExtra().getWatchIntroduce())) {
            String watchIntroduce = params.getExtra().getWatchIntroduce();
            initBackParam.put("watchIntroduce", watchIntroduce);
        }
        // Both outcomes report code 0 to the init listener; a failed token fetch only leaves the
        // token entry out of the JSON. The callback can arrive on a background thread when the
        // token comes from the network.
        getTTsToken(new OrionSDK.TtsTokenlintener() {
            @Override
            public void onSccess(String token) {
                initBackParam.put("", token);
                String json = JSON.toJSONString(initBackParam);
                listener.onSuccess(0,json);
            }

            @Override
            public void onfailed(String msg) {
                CLog.d(TAG, "" + msg);
                String json = JSON.toJSONString(initBackParam);
                listener.onSuccess(0,json);
            }
        });

    }

    /**
     * Cached start-up depends on the "time" preference, which saveInfo writes only when the config
     * has an ASR pid. With no such time, the config is fetched from the network through reSet.
     * Otherwise params are rebuilt from preferences and handleResult runs at once on the calling
     * thread.
     */
    public void init(Context context, String pid, OrionSDK.Initlintener listener) {
        this.context = context;
        this.listener = listener;
        this.pid = pid;
        CLog.init(context, pid, "");
        RuntimeUtil.setAppContext(context);
        CrashHandler.getInstance().init(context);
        String oldTime = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "time", "");
        if (TextUtils.isEmpty(oldTime)) {
            reSet(true, listener);
        } else {
            params = SharedInfo.getInitParam(context);
            CLog.d(TAG, "" + params.toString());
            handleResult();
        }
        // 8 * 3600 * 1000 = 28,800,000 ms for the automatic re-init and 7,200,000 ms for the token
        // refresh. Neither runnable posts itself again, so each fires once per init call.
        handler.postDelayed(runnable, 8 * 3600 * 1000);
        handler.postDelayed(getTokenRun, 2 * 3600 * 1000);

    }

    /**
     * 初始化
     *
     * @param listener
     */
    public void reSet(final boolean isSdk,OrionSDK.Initlintener listener) {
        // Replaces the stored init listener. initRun runs on a new thread because it blocks in
        // Looper.loop. isAutoInit is false here, so failures reach the listener.
        this.listener = listener;
        new Thread() {
            @Override
            public void run() {
                initRun(false,isFirstInit,isSdk);
            }
        }.start();

    }


    /**
     * A no-argument Handler is bound to the looper of the thread that builds the singleton. what 0
     * is a user-requested init and runs the full handleResult. what 1 is the timed re-init and
     * only refreshes nluClientId and OrionSDK, without any listener callback. what -1 carries a
     * failure message. Any other what, such as 200 from initOvsTTSToken, does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    params = (AsrInitParams) msg.obj;
                    handleResult();
                    break;
                case 1:
                    params = (AsrInitParams) msg.obj;
                    nluClientId = params.getAsr().getOvsASRClientId();
                    OrionSDK.init(context, params.getAsr().getOvsASRUrl());
                    break;
                case -1:
                    listener.onFailed((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Re-fetches with isAutoInit true, so failures stay silent and the result arrives as message
     * 1.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // initRun prepares a looper of its own, which the main thread already has
            new Thread(() -> initRun(true,isFirstInit,true)).start();
        }
    };
    /**
     * Runs on the handler's thread with isSdk true. The first such call only clears firstGetToken
     * and returns before any looper work. It hands over the listener last stored by getTTsToken.
     */
    Runnable getTokenRun = new Runnable() {
        @Override
        public void run() {
            initOvsTTSToken(true,ttsTokenlintener );
        }
    };


    /**
     * Called only on fresh threads (see reSet and runnable), because the thread's looper is
     * prepared here and then blocked on.
     */
    private void initRun(final boolean isAutoInit, final boolean isFirst, final boolean isSdk) {
        initRequest = "" + pid + "/v2/android/sdkBaseconfig.json";
        // isFirst matters only for SDK runs. The first one clears isFirstInit and keeps the plain
        // path; later ones add the current millisecond time, so each URL differs.
        if (isSdk) {
            if (isFirst) {
                isFirstInit = false;
            } else {
                initRequest = "" + pid + "/v2/android/sdkBaseconfig.json?timestamp=" + System.currentTimeMillis();
            }
        }
        // Dropping the cached expiry makes the next getTTsToken go to the network even if a token
        // is still stored.
        SharedPrefsUtil.remove(context, "sdk_baseconfig", "ovsTTSTokenExpire");
        CLog.d(TAG, "" + initRequest);
        Looper.prepare();
        new Handler().post(new InitHttpRunnable(initRequest, isAutoInit, new HttpResponseListener() {
            @Override
            public void onResponse(String apiResponse) {
                // A null response fails a user-requested run; an automatic run just stops.
                if (apiResponse == null) {
                    if (!isAutoInit) {
                        listener.onFailed("");
                    }
                    return;
                }
                CLog.d(TAG, "baseconfig:" + apiResponse);
                if (apiResponse.contains("")) {
                    AsrInitParams initParams = null;
                    // pid chooses how the reply is parsed. The first group is read as a NoAIEntity
                    // with only tts and asr copied, and gets empty NluEntity and Extra objects so
                    // that saveInfo and handleResult can call getNlu() and getExtra(). The second
                    // pid parses a full AsrInitParams. Any other pid leaves initParams null, skips
                    // saveInfo and still sends the message with a null obj.
                    if (pid.equals("") ||
                            pid.equals("") ||
                            pid.equals("")) {
                        initParams = new AsrInitParams();
                        NoAIEntity noAiEntity = JSON.parseObject(apiResponse, NoAIEntity.class);
                        if (noAiEntity.getTts() != null) {
                            initParams.setTts(noAiEntity.getTts());
                        }
                        if (noAiEntity.getAsr() != null) {
                            initParams.setAsr(noAiEntity.getAsr());
                        }
                        initParams.setNlu(new NluEntity());
                        initParams.setExtra(new Extra());
                    } else if (pid.equals("")) {
                        initParams = JSON.parseObject(apiResponse, AsrInitParams.class);

                    }
                    if (initParams != null) {
                        try {
                            // An exception while saving ends the run before any message is sent;
                            // only user-requested runs report it.
                            getInstance().saveInfo(context, initParams,pid);
                        } catch (Exception e) {
                            if (!isAutoInit) {
                                listener.onFailed(e.getMessage());
                            }
                            CLog.d(TAG, "" + e.getMessage());
                            CLog.u("exception", e.getMessage());
                            return;
                        }

                    }
                    // what 1 keeps timed refreshes from calling the init listener again; what 0
                    // leads to handleResult and the listener.
                    Message message = Message.obtain();
                    if (isAutoInit) {
                        message.what = 1;
                    } else {
                        message.what = 0;
                    }
                    message.obj = initParams;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailed(int what, Exception e) {
                // Transport failures are forwarded to the handler as -1 only for user-requested
                // runs.
                if (!isAutoInit) {
                    Message message = Message.obtain();
                    message.what = -1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }

            }
        }));
        Looper.loop();
    }

    // 构造引擎
    public void init(Context context, String mInputFile) {
        // The mInputFile parameter shadows the field and only reaches initParams; startListening
        // reads the field instead. The engine is created with this object as its event listener,
        // and listening starts right away.
        LogUtil.error(TAG, "");
        if (context == null) {
            throw new IllegalArgumentException("context is null !!!");
        }
        // This has to come before initParams, which copies mServiceUrl into the intent as "url".
        this.mServiceUrl = EnvironmentConfig.AsrConfig.getAsrUrl();
        mAsrEngine = new ASREngine(context, this);
        initParams(mInputFile);
        startListening();
    }

    /**
     * Only logs and returns false; the engine is not touched.
     */
    public boolean startUnderstanding() {
        LogUtil.debug(TAG, "mAsrEngine.resume() :");
        return false;
    }

    /**
     * Also stores the listener for the timed refresh. The cache counts only when the stored
     * expiry, in epoch seconds, is more than 100 s ahead. For expiry 5000 and now 4950, 5000 >
     * 5050 fails, so the token is fetched from the network. A cached hit calls back on this
     * thread; a network fetch calls back on a new thread. A non-numeric expiry throws
     * NumberFormatException.
     */
    public void getTTsToken(OrionSDK.TtsTokenlintener listener) {
        ttsTokenlintener = listener;
        String expire = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "ovsTTSTokenExpire", "");
        if (!TextUtils.isEmpty(expire)) {
            if (Long.parseLong(expire) > (System.currentTimeMillis() / 1000) + 100) {
                String token = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "", "");
                if (!TextUtils.isEmpty(token)) {
                    listener.onSccess(token);
                } else {
                    getTTsTokenFromNet(listener);
                }
            } else {
                getTTsTokenFromNet(listener);
            }
        } else {
            getTTsTokenFromNet(listener);
        }


    }

    /**
     * Without a stored TTS token host, only non-SDK callers hear about it, through onfailed at the
     * else branch.
     */
    private void initOvsTTSToken(final boolean isSdk, final OrionSDK.TtsTokenlintener listener) {
        if (!TextUtils.isEmpty((String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "ovsTTSTokenHost", ""))) {
            if (isSdk) {
                if (firstGetToken) {
                    firstGetToken = false;
                    return;
                }
            }
            // The looper keeps this thread alive until the receive callback quits it. If the port
            // is empty, the method returns before Looper.loop and no listener is called.
            Looper.prepare();
            final Looper looper = Looper.myLooper();
            String host = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "ovsTTSTokenHost", "");
            String port = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "ovsTTSTokenPort", "");
            if(TextUtils.isEmpty(port)){
                return;
            }
            final TaskCenter center = TaskCenter.getCenter();
            // Integer.parseInt throws if the stored port is not numeric.
            center.connect(host, Integer.parseInt(port));
            center.setConnectedCallback(new TaskCenter.OnServerConnectedCallbackBlock() {
                @Override
                public void callback() {
                    center.send("".getBytes());
                }
            });

            center.setReceivedCallback(new TaskCenter.OnReceiveCallbackBlock() {
                @Override
                public void callback(String data) {
                    Log.d(TAG, "" + data);

                    if (data != null) {
                        // The reply is split on spaces. Its first field is a numeric status, and
                        // 100 means success. On success the second field holds the expiry in
                        // seconds and the token, separated by '#'. For "100 3600#abc", "abc" is
                        // stored and the expiry becomes now/1000 + 3600. A non-numeric status
                        // throws, and the looper is then not quit.
                        int key = Integer.parseInt(data.split(" ")[0]);
                        if (key == 100) {
                            String token = data.split(" ")[1].split("#")[1];
                            String tokenExpire = data.split(" ")[1].split("#")[0];
                            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "", token);
                            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "ovsTTSTokenExpire", String.valueOf(System.currentTimeMillis() / 1000 + Long.parseLong(tokenExpire)));
                            // Timer-driven (isSdk) fetches only refresh the cache. For other
                            // callers, message 200 is handled directly on this thread, where the
                            // handler ignores it, and the listener is called on this background
                            // thread.
                            if (!isSdk) {
                                Message message = Message.obtain();
                                message.what = 200;
                                handler.handleMessage(message);
                                if (listener != null && !isSdk) {
                                    listener.onSccess(token);
                                }
                            }
                        } else {
                            if (!isSdk) {
                                if (listener != null && !isSdk) {
                                    listener.onfailed("");
                                }
                            }
                        }
                    } else {
                        if (!isSdk) {
                            if (listener != null && !isSdk) {
                                listener.onfailed("");
                            }
                        }
                    }

                    // Any reply that gets this far closes the socket and quits the looper, which
                    // ends Looper.loop and lets the thread finish.
                    center.disconnect();
                    looper.quit();
                }
            });


            Looper.loop();
        } else {
            if (!isSdk) {
                listener.onfailed("");
            }
        }
    }

    /***
     * get tts token from net
     *
     */
    private void getTTsTokenFromNet(final OrionSDK.TtsTokenlintener listener) {
        // A separate thread is needed because initOvsTTSToken prepares a looper and blocks in it.
        new Thread() {
            @Override
            public void run() {
                initOvsTTSToken(false,listener);
            }
        }.start();
    }

    /**
     * Answers synchronously from the TTS settings kept in preferences; no network call is made.
     */
    public void getTTsInfo(OrionSDK.TTSInfoListener ttsInfoListener) {
        TTSInfo ttsinfo = new TTSInfo();
        ttsinfo.setTtsEntity(SharedInfo.getTTS(context));
        ttsInfoListener.onSuccess(ttsinfo);
    }

    /**
     * 获取 asr token
     */
    public void initToken(final String clientid) {
        // Runs on the caller's thread with no looper of its own. A reply uses the same status and
        // '#' layout as the TTS token. Any non-null reply calls updateUserParams, with erid left
        // empty unless the status is 100. The socket is closed only on status 100.
        final TaskCenter center = TaskCenter.getCenter();
        center.connect("token.acme.example", 11344);
        center.setConnectedCallback(new TaskCenter.OnServerConnectedCallbackBlock() {
            @Override
            public void callback() {
                LogUtil.debug(TAG, "--->**** acme  socket初始化成功！！ **** --->");
                center.send("".getBytes());
            }
        });
        center.setReceivedCallback(new TaskCenter.OnReceiveCallbackBlock() {
            @Override
            public void callback(String data) {
                String erid = "";
                if (data != null) {
                    int key = Integer.parseInt(data.split(" ")[0]);
                    if (key == 100) {
                        erid = data.split(" ")[1].split("#")[1];
                        center.disconnect();
                    }
                    CmAsrWrapper.getInstance().updateUserParams(erid, clientid);
                }

            }
        });

    }


    public void setHostUrl(String hostUrl) {
        // Applies only once an engine exists; before that the URL is dropped.
        if (intent != null && mAsrEngine != null) {
            mAsrEngine.setServerUrl(hostUrl);
        }
    }


    public void stopUnderstanding() {
        // Cancels recognition but keeps the engine, unlike recycle, which also destroys it.
        // recycle leaves mAsrEngine set, so init(context, inputFile) is what builds a new one.
        LogUtil.debug(TAG, "stopListening() :");
        if (mAsrEngine != null)
            mAsrEngine.cancel();
    }

    public void recycle() {
        LogUtil.debug(TAG, "--->**** CmAsrWrapper recycle **** --->");
        if (mAsrEngine != null) {
            LogUtil.debug(TAG, "mAsrEngine.cancel()");
            mAsrEngine.cancel();
            LogUtil.debug(TAG, "mAsrEngine.destroy()");
            mAsrEngine.destroy();
        }
    }


    /**
     * The parameter shadows the field. An empty value falls back to the input file from
     * EnvironmentConfig; the field itself is unchanged.
     */
    private void initParams(String mInputFile) {
        // BASE PARAMS
        intent.putExtra("wakeup_words", EnvironmentConfig.AsrConfig.WAKEUP_WORDS);
        intent.putExtra("wakeup_res_file", EnvironmentConfig.AsrConfig.WAKEUP_RES_FILE);
        intent.putExtra("license_file", EnvironmentConfig.AsrConfig.LICENSE_FILE);
        intent.putExtra("vad_res_file", EnvironmentConfig.AsrConfig.VAD_RES_FILE);

        // Stereo is the default. startListening switches it off when the mInputFile field names a
        // file.
        intent.putExtra("channel_stereo", true);
        intent.putExtra("url", mServiceUrl);

        if (TextUtils.isEmpty(mInputFile)) {
            mInputFile = EnvironmentConfig.AsrConfig.getInputFile();
        }
        intent.putExtra("", mInputFile);
        intent.putExtra("pid", EnvironmentConfig.AsrConfig.PID);
        intent.putExtra("protocol", EnvironmentConfig.AsrConfig.PROTOCOL);
        intent.putExtra("package_len_mills", 60);

        intent.putExtra("wakeup_url", EnvironmentConfig.AsrConfig.getWakeupUrl());
    }

    /**
     * @param context  保存配置到本地中
     * @param initData
     */
    public void saveInfo(Context context, AsrInitParams initData,String appid) {

        // A null config saves nothing. Every later branch expects getAsr, getNlu, getExtra and
        // getTts to be non-null; initRun catches the exception if one is missing.
        if (initData == null) {
            return;
        }
        if (initData.getAsr().getOvsASRPid() != null) {
            long time = System.currentTimeMillis();
            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "time", time + "");
        }
        // The ASR client id and secret go into the intent only as a pair, and reach the engine at
        // the next startListening.
        if ( initData.getAsr().getOvsASRClientId() != null && initData.getAsr().getOvsASRSecret() != null) {
            intent.putExtra("", initData.getAsr().getOvsASRClientId());
            intent.putExtra("asrClientSecret", initData.getAsr().getOvsASRSecret());
        }
        if (initData.getAsr().getOvsASRPid() != null) {
            SharedPrefsUtil.setParam(context, "info", "Pid", initData.getAsr().getOvsASRPid());
        }
        if(appid != null){
            SharedPrefsUtil.setParam(context, "info", "appid", appid);
        }
        if (initData.getAsr().getOvsASRSecret() != null) {
            SharedPrefsUtil.setParam(context, "info", "Secret", initData.getAsr().getOvsASRSecret());
        }
        if (initData.getAsr().getOvsASRClientId() != null) {
            SharedPrefsUtil.setParam(context, "info", "ClientId", initData.getAsr().getOvsASRClientId());
        }
        if (initData.getAsr().getOvsASRUrl() != null) {
            SharedPrefsUtil.setParam(context, "info", "", initData.getAsr().getOvsASRUrl());
        }
        //------ NLU---------//
        if (initData.getNlu().getOvsNLUClientId() != null) {
            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "", initData.getNlu().getOvsNLUClientId());
        }
        if (initData.getNlu().getOvsNLUSecret() != null) {
            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "nluClientSecret", initData.getNlu().getOvsNLUSecret());
        }
        if (initData.getNlu().getOvsNLUUrl() != null) {
            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "", initData.getNlu().getOvsNLUUrl());
        }
        //-----其他---------//
        if (initData.getExtra().getWatchIntroduce() != null) {
            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "watchIntroduce", initData.getExtra().getWatchIntroduce());
        }
        if (initData.getTts().getOvsTTSTokenUrl() != null) {
            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "", initData.getTts().getOvsTTSTokenUrl());
        }
        if (initData.getTts().getOvsTTSPer() != null) {
            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "", initData.getTts().getOvsTTSPer());
        }
        if (initData.getTts().getOvsTTSSn() != null) {
            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "", initData.getTts().getOvsTTSSn());
        }
        if (initData.getTts().getOvsTTSEper() != null) {
            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "", initData.getTts().getOvsTTSEper());
        }
        if (initData.getTts().getOvsTTSAue() != null) {
            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "", initData.getTts().getOvsTTSAue());
        }
        if (initData.getTts().getOvsTTSPdt() != null) {
            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "", initData.getTts().getOvsTTSPdt());
        }
        if (initData.getTts().getOvsTTSUrl() != null) {
            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "", initData.getTts().getOvsTTSUrl());
        }
        if (initData.getTts().getMsTTSTokenUrl() != null) {
            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "msTTSTokenUrl", initData.getTts().getMsTTSTokenUrl());
        }
        if (initData.getTts().getMsTTSUrl() != null) {
            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "", initData.getTts().getMsTTSUrl());
        }
        if (initData.getTts().getMsTTSKey() != null) {
            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "", initData.getTts().getMsTTSKey());
        }
        // The host and port saved here are what initOvsTTSToken reads before it opens its socket.
        if (initData.getTts().getOvsTTSTokenHost() != null) {
            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "ovsTTSTokenHost", initData.getTts().getOvsTTSTokenHost());
        }
        if (initData.getTts().getOvsTTSTokenPort() != null) {
            SharedPrefsUtil.setParam(context, "sdk_baseconfig", "ovsTTSTokenPort", initData.getTts().getOvsTTSTokenPort());
        }

    }


    /**
     * 更新asr的相关认证信息
     *
     * @param asr_access_token token
     * @param asr_client_id    clientid
     */
    public void updateUserParams(String asr_access_token, String asr_client_id) {
        // Signs with the location when setLocal has stored both coordinates, and without it
        // otherwise. The inputs are kept for setLocal to reuse. Without an engine, the signed
        // string is only logged.
        String commentArguments = "";
        if (lat != null && lng != null) {
            commentArguments = ServiceApiInvokeTool.getCommentArgumentsBySign(
                    asr_access_token, asr_client_id, lat, lng);
        } else {
            commentArguments = ServiceApiInvokeTool.getCommentArgumentsBySign(
                    asr_access_token, asr_client_id);
        }
        this.asr_client_id = asr_client_id;
        this.asr_access_token = asr_access_token;

        LogUtil.info(TAG, "commentArguments=" + commentArguments);
        if (mAsrEngine != null) {
            mAsrEngine.setUserParams(commentArguments);
        }
    }

    /**
     * 开始工作
     */
    void startListening() {
        // The field mInputFile is used once: it switches to mono file input and is then cleared.
        // The next start therefore drops "input_file" and goes back to live audio.
        LogUtil.debug(TAG, "startListening");
        final String inFile = mInputFile;
        if (!TextUtils.isEmpty(inFile)) {
            intent.putExtra("channel_stereo", false);
            intent.putExtra("input_file", inFile);
            LogUtil.debug(TAG, "auto test InputFile " + inFile);
            mInputFile = null;
        } else {
            intent.removeExtra("input_file");
        }

        LogUtil.debug(TAG, "mContinuousRecognition = "
                + mContinuousRecognition);
        mAsrEngine
                .setEngineType(ASRContext.EngineType.CONTINUOUS);

        mAsrEngine.startListening(intent);
    }


    /**
     * Events arriving before setSpeechResultLis are dropped. Exceptions from the listener are
     * caught and logged, so they never reach the engine.
     */
    @Override
    public void dispatchEvent(int eventType, Bundle bundle) {
        if (mLis == null) {
            LogUtil.info(TAG, "");
            return;
        }
        String doubt = null;
        try {
            switch (eventType) {
                case 10009: // Er.EVENT_SPEECH_READY
                    LogUtil.info(TAG, "Er.EVENT_SPEECH_READY");
                    mLis.onAsrReady();
                    break;
                case 10010: // Er.EVENT_SPEECH_BEGIN
                    // Defaults of 0 and an empty string are used when the begin event has no
                    // bundle.
                    int index = 0;
                    int frame = 0;
                    doubt = "";
                    if (bundle != null) {
                        index = bundle.getInt("index");
                        doubt = bundle.getString("");
                        frame = bundle.getInt("frame");
                    }
                    LogUtil.info(TAG, "Er.EVENT_SPEECH_BEGIN:" + index);
                    mLis.onStartSpeech(index, doubt, frame);
                    break;
                case 10011: // Er.EVENT_SPEECH_END
                    index = 0;
                    frame = 0;
                    if (bundle != null) {
                        index = bundle.getInt("index");
                        frame = bundle.getInt("frame");
                    }
                    LogUtil.info(TAG, "Er.EVENT_SPEECH_END:" + index);
                    mLis.onEndSpeech(index, frame);
                    break;
                // Partial and final results both go through onBundleArrive.
                case 10015: // Er.EVENT_SPEECH_PARTIAL
                    LogUtil.info(TAG, "Er.EVENT_SPEECH_PARTIAL");
                    onBundleArrive(bundle);
                    break;
                case 10014: // Er.EVENT_SPEECH_RESULTS
                    LogUtil.info(TAG, "Er.EVENT_SPEECH_RESULTS");
                    onBundleArrive(bundle);
                    break;
                case 10012: // Er.EVENT_SPEECH_VOLUME
                    LogUtil.info(TAG, "Er.EVENT_SPEECH_VOLUME");
                    break;
                case 10017: // Er.EVENT_SPEECH_EXIT
                    LogUtil.info(TAG, "Er.EVENT_SPEECH_EXIT");
                    break;
                case 10005: // Er.EVENT_WAKEUP_RESULT
                    LogUtil.info(TAG, "Er.EVENT_WAKEUP_RESULT");
                    hasContent = false;
                    break;
                // Timeouts, errors and disconnects are mapped to codes 170, 150, 100 and 160 for
                // onSpeechError.
                case 10020: // Er.EVENT_SPEECH_TIMEOUT
                    LogUtil.info(TAG, "Er.EVENT_SPEECH_TIMEOUT");
                    mLis.onSpeechError(170, null);
                    break;
                case 10002: // Er.EVENT_ERROR
                    if (bundle != null) {
                        LogUtil.info(TAG,
                                "Er.EVENT_ERROR_TYPE:  errorCode: "
                                        + bundle.getInt("asr_error_main_id"));
                        bundle.getInt("asr_error_id");
                        mLis.onSpeechError(150, bundle.getString(""));
                    } else {
                        mLis.onSpeechError(150, "no bundle data!");
                    }
                    break;
                // After this, the next 10023 event clears hasContent; without it, 10023 returns
                // early.
                case 10022:// 一句话超时,即只有静默音时 ，也出回调， 直接返回
                    LogUtil.info(TAG, "Er.EVENT_RESULT_FINAL_TIMEOUT");
                    doubt = null;
                    if (bundle != null) {
                        doubt = bundle.getString("");
                    }
                    mLis.onSpeechError(100, doubt);
                    hasContent = true;
                    break;
                case 10023:// 其他超时
                    LogUtil.info(TAG, "Er.EVENT_RESULT_LONG_OTHER");
                    if (!hasContent) {
                        return;
                    }
                    LogUtil.info(TAG, "Er.EVENT_WAKEUP_RESULT");
                    hasContent = false;
                    break;
                case 10019: // Er.EVENT_NETWORK_DISCONNECT
                    LogUtil.info(TAG, "Er.EVENT_NETWORK_DISCONNECT");
                    mLis.onSpeechError(160, null);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            CLog.u("exception", e.getMessage());
        }

    }

    /***
     * asr sdk 识别返回的回调 data
     * @param bundle
     */
    private void onBundleArrive(Bundle bundle) {
        // A null bundle throws here, and dispatchEvent catches it. For the matching pid, the
        // result gets the TTS token attached when one can be obtained and is delivered either way;
        // a TTS info failure delivers null. Other pids deliver a NaturalLanguageUnderstanding
        // unless it is null or its intent is "other" or "single_other", compared without case.
        LogUtil.debug(TAG, "bundle: " + bundle.toString());

        if (pid != null &&pid.equals("")) {
            final ComUnderstand nlu = SpeechResultParser
                    .buildResult(bundle);

            if (nlu != null) {
                OrionSDK.getTTSInfo(new OrionSDK.TTSInfoListener() {
                    @Override
                    public void onSuccess(TTSInfo ttsInfo) {
                        // Also replaces the listener stored for the timed refresh. This callback
                        // may run on a background thread.
                        getTTsToken(new OrionSDK.TtsTokenlintener() {

                            @Override
                            public void onSccess(String token) {
                                nlu.setToken(token);
                                mLis.onSpeechResultNlu(nlu);
                            }

                            @Override
                            public void onfailed(String msg) {
                                mLis.onSpeechResultNlu(nlu);
                            }
                        });

                    }

                    @Override
                    public void onFailed(String message) {
                        mLis.onSpeechResultNlu(null);
                    }
                });


            }
        } else {
            NaturalLanguageUnderstanding nlu = SpeechResultParser
                    .buildNLUResult(bundle);
            if (nlu != null && !("other".equalsIgnoreCase(nlu.getIntent())) && !("single_other".equalsIgnoreCase(nlu.getIntent()))) {
                LogUtil.debug(TAG, "understanding: " + nlu);
                mLis.onSpeechResult(nlu);
            }

        }

    }

    public void setSpeechResultLis(SpeechResultListener lis) {
        // Has to be set before engine events arrive, since dispatchEvent drops them while mLis is
        // null.
        Log.d(TAG, "setSpeechResultLis--" + lis);
        mLis = lis;
    }


    /**
     * Only logs; no VAD state changes.
     */
    public void startVad() {
        Log.d(TAG, "startVad");
    }

    public void cancelVad() {
        Log.d(TAG, "cancelVad");
    }

    public void inputAudioBufferVad(byte[] buffer, int offset, int size) {
        // Protocol type 4 maps to "0" in getProtocal. isEnd is fixed at 1 by the next overload.
        inputAudioBuffer(4, buffer, offset, size);
    }

    public void inputAudioBuffer(int protocolType, byte[] buffer, int offset, int size) {
        // isEnd is always 1 on this path, and offset is passed on as the buffer index.
        inputAudioBuffer(protocolType, 1, buffer, offset, size);
    }

    /**
     * 唤醒音频上传<br/>
     */
    public void inputAudioBuffer(int protocolType, int isEnd, byte[] buffer, int bufferIndex, int length) {
        // Index 0 starts a stream and triggers a fresh ASR token fetch with nluClientId, even
        // without an engine. From the shorter overloads, an offset of 0 also triggers it. The
        // protocol is set for every index up to 1, before any data is forwarded.
        if (bufferIndex == 0) {
            initToken(nluClientId);
            Log.d(TAG, "-----------调用了initToken初始化的方法-------" + bufferIndex);
        }

        if (mAsrEngine != null) {

            if (bufferIndex <= 1) {
                String protocal = getProtocal(protocolType);
                mAsrEngine.setProtocol(protocal);
            }
            mAsrEngine.onReceiveData(isEnd, bufferIndex, buffer, length);
        }
    }

    /**
     * Protocol type 4 forces language 1; any other type uses the last value passed to setLanguage.
     */
    private int getLanguage(final int protocolType) {
        int language = mLanguage;
        if (protocolType == 4) {
            language = 1;
        }
        return language;
    }

    public void setUseH2(boolean use) {
        if (mAsrEngine != null) {
            mAsrEngine.setUseH2(use);
        }
    }

    public void setLogDir(String dir) {
        if (mAsrEngine != null) {
            mAsrEngine.setLogDir(dir);
        }
    }

    /**
     * Before an engine exists, the language is neither stored nor applied.
     */
    public void setLanguage(int language) {
        if (mAsrEngine != null) {
            mLanguage = language;
            mAsrEngine.setLanguage(language);
        }
    }

    public void setDecodeParam(String param) {
        if (mAsrEngine != null) {
            mAsrEngine.setDecodeParam(param);
        }
    }


    /**
     * Re-signs at once with the last stored token and client id. Both are still null if
     * updateUserParams has not run yet.
     */
    public void setLocal(String lat, String lng) {
        this.lat = lat;
        this.lng = lng;
        LogUtil.debug(TAG, "setLocal:lat=" + lat + ";lng:" + lng);
        String commentArguments = ServiceApiInvokeTool.getCommentArgumentsBySign(
                asr_access_token, asr_client_id, lat, lng);
        LogUtil.info(TAG, "commentArguments=" + commentArguments);
        if (mAsrEngine != null) {
            mAsrEngine.setUserParams(commentArguments);
        }
    }


    /**
     * 1 → "400", 2 → "307", 3 → "402", 4 → "0". Any other value keeps the default "400".
     */
    public String getProtocal(int protocal) {
        String protocalStr = "400";
        switch (protocal) {
            case 1:
                protocalStr = "400";
                break;
            case 3:
                protocalStr = "402";
                break;
            case 2:
                protocalStr = "307";
                break;
            case 4:
                protocalStr = "0";
                break;
        }

        return protocalStr;
    }

}
