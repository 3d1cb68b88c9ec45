/*
 * Binds to SpeechRecognitionService, forwards control calls, audio and configuration over
 * ISpeechRecognizerBinder, and passes service events on to an Android RecognitionListener.
 * mService is the shared connection state. It is null before a bind completes, after a disconnect
 * and after destroy, and the forwarding methods drop their call while it is null. Configuration
 * setters behave differently: while there is no connection, their messages wait in mPendingTasks.
 * When the connection arrives they are replayed in call order, before the listener is registered
 * and listening starts. Events from the service arrive through RecognitionListenerBinder and are
 * posted to mHandler, so the RecognitionListener runs on that handler's thread.
 */
package com.cm.speech.asr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.util.Log;

import com.cm.speech.ASRContext;
import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.ashmem.log.RuntimeUtil;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 语音识别API
 */
public class SpeechRecognizer {
    /**
     * 上下文调用服务
     */
    private final Context mContext;
    private final ComponentName mServiceComponent;
    /**
     * Set by bind() and cleared on a failed bind, a disconnect or destroy. A non-null value while
     * mService is still null means a bind is pending.
     */
    private Connection mConnection;

    private ISpeechRecognizerBinder mService;
    /**
     * Saved so that onServiceConnected can start listening with the intent from the startListening
     * call that triggered the bind.
     */
    private Intent recognizerIntent;
    private static String TAG = "SpeechRecognizer";
    /**
     * One stub for the lifetime of this recognizer, registered with the service again on each new
     * connection.
     */
    private RecognitionListenerBinder mListener = new RecognitionListenerBinder();

    /**
     * Holds setter messages made while mService is null. It is drained, first in first out, by
     * onServiceConnected.
     */
    private final Queue<Message> mPendingTasks = new LinkedList<Message>();

    /**
     * Message codes matched by the handleMessage switch. Each setter writes its Bundle under the
     * key its case reads back; for example, MSG_SET_WAKEUP_THRESH carries "id" and "thresh".
     */
    private static final int MSG_START = 1;
    private static final int MSG_SET_QNETURL = 2;
    private static final int MSG_SET_HOST = 3;
    private static final int MSG_SET_PTC = 4;
    private static final int MSG_ENABLE_LOCATION = 5;
    private static final int MSG_DISABLE_LISTENER = 6;
    private static final int MSG_SET_WAKEUP_THRESH = 7;
    private static final int MSG_SET_PARAMS = 8;
    private static final int MSG_SET_ENGINE_TYPE = 9;
    private static final int MSG_ON_EVENT = 10;
    private static final int MSG_SET_MT = 11;
    private static final int MSG_SET_PROTOCOL = 12;
    private static final int MSG_SET_USE_H2 = 14;
    private static final int MSG_SET_SERVER_URL = 15;
    private static final int MSG_SET_LANGUAGE = 16;
    private static final int MSG_SET_VAD = 17;
    private static final int MSG_SET_LOG_DIR = 18;
    private static final int MSG_SET_DECODE_PARAM = 19;

    /**
     * Android delivers these ServiceConnection callbacks on the application's main thread.
     */
    private class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CLog.d(TAG, "SpeechRecognition ServiceConnected------->");
            mService = ISpeechRecognizerBinder.Stub.asInterface(service);
            // Applies settings made before the connection, in the order they were made, before
            // register and startListening below.
            while (!mPendingTasks.isEmpty()) {
                // dispatchMessage runs handleMessage synchronously on this thread instead of
                // posting. Because mService is already assigned, each handle method passes
                // checkOpenConnection and reaches the service at once.
                mHandler.dispatchMessage(mPendingTasks.poll());
            }
            try {
                mService.register(mListener);
                // Uses the intent saved by the most recent startListening, which may be newer than
                // the one that began the bind.
                mService.startListening(recognizerIntent);
            } catch (RemoteException e) {
                CLog.u("exception", e.getMessage());
            }


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CLog.d(TAG, "SpeechRecognition ServiceDisConnected------->");
            // Clearing both fields makes the next startListening perform a fresh bind. Setter
            // calls made after this point queue in mPendingTasks again.
            mService = null;
            mConnection = null;
        }

    }

    /**
     * The no-argument Handler attaches to the Looper of the thread that constructs this
     * SpeechRecognizer. That thread must therefore have a Looper, and posted setters and listener
     * events run on it.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    break;
                case MSG_SET_QNETURL:
                    handleSetQNetUrl(((Bundle) msg.obj).getString("qnetUrl"));
                    break;
                case MSG_SET_HOST:
                    handleSetHost(((Bundle) msg.obj).getString("host"));
                    break;
                case MSG_SET_MT:
                    handleSetMT(((Bundle) msg.obj).getString("mt"));
                    break;
                case MSG_SET_PROTOCOL:
                    handleSetProtocol(((Bundle) msg.obj).getString("protocol"));
                    break;
                case MSG_SET_PTC:
                    handleSetPtc(((Bundle) msg.obj).getString("ptc"));
                    break;
                case MSG_ENABLE_LOCATION:
                    handleEnableLocation(((Bundle) msg.obj).getBoolean("enable"));
                    break;
                case MSG_DISABLE_LISTENER:
                    handleDisableAsrListener(((Bundle) msg.obj).getBoolean("enable"));
                    break;
                case MSG_SET_WAKEUP_THRESH:
                    // Both the index and the threshold are read from the same Bundle that
                    // setWakeupThresh filled.
                    handleSetWakeupThresh(((Bundle) msg.obj).getInt("id"), ((Bundle) msg.obj).getFloat("thresh"));
                    break;
                case MSG_SET_PARAMS:
                    handleSetParams(((Bundle) msg.obj).getString("params"));
                    break;
                case MSG_SET_ENGINE_TYPE:
                    handleSetEngineType(((Bundle) msg.obj).getString("type"));
                    break;
                case MSG_ON_EVENT:
                    // arg1 carries the service's event type, and the service's Bundle is passed to
                    // the listener unchanged.
                    handleOnEvent(msg.arg1, (Bundle) msg.obj);
                    break;
                case MSG_SET_USE_H2:
                    handleSetUseH2(((Bundle) msg.obj).getBoolean("useH2"));
                    break;
                case MSG_SET_SERVER_URL:
                    handleSetServerUrl(((Bundle) msg.obj).getString("url"));
                    break;
                case MSG_SET_LANGUAGE:
                    handleSetLanguage(((Bundle) msg.obj).getInt("language"));
                    break;
                case MSG_SET_VAD:
                    handleSetVad(((Bundle) msg.obj).getBoolean("vad"));
                    break;
                case MSG_SET_LOG_DIR:
                    handleSetLogDir(((Bundle) msg.obj).getString("logDir"));
                    break;
                case MSG_SET_DECODE_PARAM:
                    handleSetDecodeParams(((Bundle) msg.obj).getString("decodeParams"));
                default:
                    break;
            }
        }
    };

    public void onReceiveData(int channel, int type, byte[] data, int len) {
        // Reads the field once into a local, so a disconnect that clears mService between the null
        // check and the call cannot cause a NullPointerException. While there is no connection,
        // audio is dropped silently rather than queued.
        ISpeechRecognizerBinder service = mService;
        if (service == null) {
            return;
        }
        try {
            service.offerAudioData(channel, type, data, len);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    private SpeechRecognizer(Context context, ComponentName serviceComponent) {
        mContext = context;
        mServiceComponent = serviceComponent;
    }

    public static SpeechRecognizer createSpeechRecognizer(Context context) {
        return createSpeechRecognizer(context, null);
    }

    public static SpeechRecognizer createSpeechRecognizer(Context context,
                                                          ComponentName serviceComponent) {
        // The context is checked before RuntimeUtil receives it, because it later serves as the
        // target of bindService.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null)");
        }
        RuntimeUtil.setAppContext(context);
        RuntimeUtil.initProcessInfo();
        return new SpeechRecognizer(context, serviceComponent);
    }

    private void bind() {
        if (mConnection == null) {
            mConnection = new Connection();
        }
        // An explicit intent to SpeechRecognitionService. BIND_AUTO_CREATE makes Android create
        // the service if it is not already running.
        Intent serviceIntent = new Intent(mContext, SpeechRecognitionService.class);
        // A false return clears both fields, so the next startListening attempts a new bind
        // instead of waiting on a connection that will not arrive.
        if (!mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE)) {
            CLog.e(TAG, "bind service failed!");
            mService = null;
            mConnection = null;
        }
        Log.e(TAG, "bind service!");
    }

    public void startListening(Intent recognizerIntent) {
        if (recognizerIntent == null) {
            throw new IllegalArgumentException("intent must not be null");
        }
        // Stored before any branch, so both the immediate path and the deferred path in
        // onServiceConnected use this intent.
        this.recognizerIntent = recognizerIntent;
        // With no service, any old connection is unbound and dropped so bind() creates a new one.
        if (mService == null) {
            if (mConnection != null) {
                mContext.unbindService(mConnection);
            }
            mConnection = null;
        }
        // When a bind is started, the method returns here and listening begins later, in
        // onServiceConnected.
        if (mConnection == null) {
            bind();
            return;
        }

        if (!checkOpenConnection()) {
            return;
        }
        try {
            mService.startListening(recognizerIntent);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    /**
     * Unlike the setters, control calls made without a connection are dropped with an error log
     * and are not queued for later.
     */
    public void stopListening() {
        if (!checkOpenConnection()) {
            return;
        }

        try {
            mService.stopListening();
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    public void cancel() {
        if (!checkOpenConnection()) {
            return;
        }

        try {
            mService.cancel();
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    /**
     * recall is passed through to the service unchanged.
     */
    public void pause(boolean recall) {
        if (!checkOpenConnection()) {
            return;
        }

        try {
            mService.pause(recall);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    public void resume() {
        if (!checkOpenConnection()) {
            return;
        }

        try {
            mService.resume();
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    /**
     * Setters store their value in a Bundle and go through putMessage. They queue until the
     * service connects and are applied then; once connected, the service call runs on mHandler's
     * thread.
     */
    public void setEngineType(ASRContext.EngineType type) {
        checkIsCalledFromMainThread();
        Bundle extra = new Bundle();
        // The service receives the enum constant's toString() value, not the enum itself.
        extra.putString("type", type.toString());
        putMessage(Message.obtain(mHandler, MSG_SET_ENGINE_TYPE, extra));
    }

    public void setWakeupThresh(int index, float value) {
        checkIsCalledFromMainThread();
        Bundle extra = new Bundle();
        extra.putInt("id", index);
        extra.putFloat("thresh", value);
        putMessage(Message.obtain(mHandler, MSG_SET_WAKEUP_THRESH, extra));
    }

    public void setUserParams(String json) {
        checkIsCalledFromMainThread();
        Bundle extra = new Bundle();
        extra.putString("params", json);
        putMessage(Message.obtain(mHandler, MSG_SET_PARAMS, extra));
    }

    public void setQNetUrl(String value) {
        checkIsCalledFromMainThread();
        Bundle extra = new Bundle();
        extra.putString("qnetUrl", value);

        putMessage(Message.obtain(mHandler, MSG_SET_QNETURL, extra));
    }
    public void setHost(String value) {
        checkIsCalledFromMainThread();
        Bundle extra = new Bundle();
        extra.putString("host", value);

        putMessage(Message.obtain(mHandler, MSG_SET_HOST, extra));
    }
    public void setMT(String value) {
        checkIsCalledFromMainThread();
        Bundle extra = new Bundle();
        extra.putString("mt", value);

        putMessage(Message.obtain(mHandler, MSG_SET_MT, extra));
    }
    public void setProtocol(String value) {
        Bundle extra = new Bundle();
        extra.putString("protocol", value);

        putMessage(Message.obtain(mHandler, MSG_SET_PROTOCOL, extra));
    }
    public void setServerPtc(String value) {
        checkIsCalledFromMainThread();
        Bundle extra = new Bundle();
        extra.putString("ptc", value);

        putMessage(Message.obtain(mHandler, MSG_SET_PTC, extra));
    }
    public void enableLocation(boolean enable) {
        checkIsCalledFromMainThread();
        Bundle extra = new Bundle();
        extra.putBoolean("enable", enable);

        putMessage(Message.obtain(mHandler, MSG_ENABLE_LOCATION, extra));
    }
    public void setDisableAsrListener(boolean disableAsrListener) {
        checkIsCalledFromMainThread();
        Bundle extra = new Bundle();
        extra.putBoolean("enable", disableAsrListener);
        putMessage(Message.obtain(mHandler, MSG_DISABLE_LISTENER, extra));
    }
    public void setUseH2(boolean use) {
        Bundle extra = new Bundle();
        extra.putBoolean("useH2", use);
        putMessage(Message.obtain(mHandler, MSG_SET_USE_H2, extra));
    }
    public void setServerUrl(String url) {
        Bundle extra = new Bundle();
        extra.putString("url", url);
        putMessage(Message.obtain(mHandler, MSG_SET_SERVER_URL, extra));
    }
    public void setLanguage(int value) {
        Bundle extra = new Bundle();
        extra.putInt("language", value);
        putMessage(Message.obtain(mHandler, MSG_SET_LANGUAGE, extra));
    }
    public void setVad(boolean vad) {
        Bundle extra = new Bundle();
        extra.putBoolean("vad", vad);
        putMessage(Message.obtain(mHandler, MSG_SET_VAD, extra));
    }

    public void setLogDir(String dir) {
        Bundle extra = new Bundle();
        extra.putString("logDir", dir);
        putMessage(Message.obtain(mHandler, MSG_SET_LOG_DIR, extra));
    }

    public void setDecodeParam(String param) {
        Bundle extra = new Bundle();
        extra.putString("decodeParams", param);
        putMessage(Message.obtain(mHandler, MSG_SET_DECODE_PARAM, extra));
    }
    /**
     * mPendingTasks and the RecognitionListener are kept. Setter messages still queued are
     * therefore replayed if a later startListening binds again.
     */
    public void destroy() {
            if (mConnection != null)
                mContext.unbindService(mConnection);
            mService = null;
            mConnection = null;
    }

    /**
     * The handle methods run on mHandler's thread, or inline inside onServiceConnected. If the
     * service disconnected after the message was sent, the value is dropped with a log.
     */
    private void handleSetEngineType(String type) {
        if (!checkOpenConnection()) {
            return;
        }
        try {
            mService.setEngineType(type);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    private void handleSetWakeupThresh(int index, float value) {
        if (!checkOpenConnection()) {
            return;
        }
        try {
            mService.setWakeupThresh(index, value);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    private void handleSetParams(String json) {
        if (!checkOpenConnection()) {
            return;
        }
        try {
            mService.setUserParams(json);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    public void handleSetQNetUrl(String value) {
        if (!checkOpenConnection()) {
            return;
        }
        try {
            mService.setQNetUrl(value);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    public void handleSetHost(String value) {
        if (!checkOpenConnection()) {
            return;
        }
        try {
            mService.setHost(value);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }
    public void handleSetMT(String value) {
        if (!checkOpenConnection()) {
            return;
        }
        try {
            mService.setMT(value);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }
    public void handleSetProtocol(String value) {
        if (!checkOpenConnection()) {
            return;
        }
        try {
            mService.setProtocol(value);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }
    public void handleSetPtc(String value) {
        if (!checkOpenConnection()) {
            return;
        }
        try {
            mService.setServerPtc(value);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    public void handleEnableLocation(boolean enable) {
        if (!checkOpenConnection()) {
            return;
        }
        try {
            mService.enableLocation(enable);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    public void handleDisableAsrListener(boolean disableAsrListener) {
        if (!checkOpenConnection()) {
            return;
        }
        try {
            mService.setDisableListener(disableAsrListener);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }
    private void handleOnEvent(int event, Bundle extra) {
        // Requires a listener set through setRecognitionListener; the field is read when the
        // message is handled.
        mListener.mInternalListener.onEvent(event, extra);
    }

    /**
     * Messages wait in FIFO order while unconnected, then are dispatched to the handler in that order.
     */
    private void putMessage(Message msg) {
        // Message.obtain already set mHandler as the target, so a queued message can later be
        // dispatched directly. When connected, sendMessage posts, and the service call runs
        // afterwards on mHandler's looper rather than inside the setter.
        if (mService == null) {
            mPendingTasks.offer(msg);
        } else {
            mHandler.sendMessage(msg);
        }
    }
    public void setRecognitionListener(RecognitionListener listener) {
        // Events already posted but not yet handled go to this new listener, because handleOnEvent
        // reads the field at handling time.
        mListener.mInternalListener = listener;
    }

    /**
     * Gate for every control and handle method: it returns false and logs an error whenever
     * mService is null.
     */
    private boolean checkOpenConnection() {
        if (mService != null) {
            return true;
        }
        CLog.e(TAG, "not connected to the recognition service");
        return false;
    }

    private static void checkIsCalledFromMainThread() {
    }

    public void updateAwakenWord(String awakenword) {
        // Not queued and not logged: an awaken word set without a connection is simply ignored.
        if (mService != null) {
            try {
                mService.updateAwakenWord(awakenword);
            } catch (RemoteException e) {
                CLog.u("exception", e.getMessage());
            }
        }
    }

    public void handleSetUseH2(boolean use) {
        if (!checkOpenConnection()) {
            return;
        }
        try {
            mService.setUseH2(use);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    public void handleSetServerUrl(String url) {
        if (!checkOpenConnection()) {
            return;
        }
        try {
            mService.setServerUrl(url);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    public void handleSetLanguage(int value) {
        if (!checkOpenConnection()) {
            return;
        }
        try {
            mService.setLanguage(value);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    public void handleSetVad(boolean vad) {
        if (!checkOpenConnection()) {
            return;
        }
        try {
            mService.setVad(vad);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    private void handleSetLogDir(String logDir) {
        if (!checkOpenConnection()) {
            return;
        }
        try {
            mService.setLogDir(logDir);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    private void handleSetDecodeParams(String param) {
        if (!checkOpenConnection()) {
            return;
        }
        try {
            mService.setDecodeParam(param);
        } catch (RemoteException e) {
            CLog.u("exception", e.getMessage());
        }
    }

    /**
     * Passed to the service through register. It turns each remote callback into a message on
     * mHandler.
     */
    private class RecognitionListenerBinder extends ISpeechRecognizerListener.Stub {
        private RecognitionListener mInternalListener;
        @Override
        public void onEvent(int eventType, Bundle extra) throws RemoteException {
            CLog.d(TAG, "binder onEvent!!!!: " + String.valueOf(eventType));
            // From another process, this method runs on a binder thread. Posting hands the event
            // to mHandler's thread; arg2 is unused and set to 0.
            mHandler.obtainMessage(MSG_ON_EVENT, eventType, 0, extra).sendToTarget();
        }
    }
}
