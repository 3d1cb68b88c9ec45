/*
 * Abstract Android service that gives clients a binder for controlling speech recognition and
 * sends recognition events back to one registered listener. Start, stop and cancel calls map onto
 * the abstract hooks, which receive a Callback. Callback.onEvent posts each event to mHandler, and
 * the handler forwards it to the listener over ISpeechRecognizerListener. Configuration calls
 * write into static ASRContext, AsrReq and QnetSetting state, and audio from the client or from
 * EngineHolder goes into the shared PacketQueue singleton. setHost also starts a periodic
 * background DNS lookup that rewrites ASRContext.host.
 */
package com.cm.speech.asr;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.cm.speech.ASRContext;
import com.cm.speech.EngineHolder;
import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.packet.DefaultPacket;
import com.cm.speech.packet.PacketQueue;
import com.cm.speech.packet.SpecialPacket;
import com.cm.speech.qnet.QnetSetting;

import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base speech recognition service. Requests arrive over the binder and recognition events are
 * forwarded to the registered listener.
 */
public abstract class RecognitionService extends Service {

    private static final String TAG = "RecognitionService";

    /**
     * The only message code mHandler handles; it carries one event for the listener.
     */
    private static final int MSG_ON_EVENT = 1;
    protected static boolean isLoadLibrary = false;

    /**
     * Static, so every service instance shares it; onDestroy and cancel shut it down, and
     * hostRelove makes a new one if it finds it shut down.
     */
    private static ScheduledExecutorService hostResolveService = newHostResolveService();

    private static ScheduledExecutorService newHostResolveService() {
        return Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            private AtomicInteger count = new AtomicInteger(1);

            public final Thread newThread(Runnable runnable) {
                return new Thread(runnable, "dns resolve#" + count.getAndIncrement());
            }
        });
    }

    /**
     * Set on the first hostRelove call and never cleared, so any later call returns early.
     */
    private boolean isHostResolveInit = false;

    /**
     * 异步查找host
     */
    private void hostRelove() {

        if (isHostResolveInit) {
            CLog.d(TAG, "host resolve has been running");
            return;
        }

        isHostResolveInit = true;

        // A shut-down executor rejects new tasks, so a fresh one is needed before scheduling.
        if (hostResolveService.isShutdown()) {
            hostResolveService = newHostResolveService();
        }

        // First run after 1 second, then every 300 seconds. Each run splits ASRContext.host on
        // "|||", resolves the first part and stores "name|||<resolved ip>", so the next run still
        // resolves the name and not the address.
        hostResolveService.scheduleAtFixedRate(new Runnable() {
            public final void run() {
                CLog.d(TAG, "query host ......every 5min");
                String[] hostarray = ASRContext.host.split("\\|\\|\\|");
                try {
                    CLog.d(TAG, "hostarray0: " + hostarray[0]);
                    String ip = InetAddress.getByName(hostarray[0]).getHostAddress();
                    ASRContext.setHost(hostarray[0] + "|||" + ip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1, 300, TimeUnit.SECONDS); // 解析域名 in every 5min

    }

    /**
     * 权限检测
     *
     * @param listener to send results to
     * @return {code true} if permissions are okay, {code false} if the call must be aborted
     */
    private boolean checkPermissions(ISpeechRecognizerListener listener) {
        CLog.d(TAG, "checkPermissions");
        // Passes when either the binder caller or this service's own process holds RECORD_AUDIO.
        if (checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "call for recognition service without RECORD_AUDIO permissions");
            return false;
        }

        return true;
    }

    // Handles to a binders for the service and listener.
    private RecognitionServiceBinder mBinder;
    /**
     * The only listener that events reach; register replaces it, and unregister clears it.
     */
    private ISpeechRecognizerListener mListener;

    final RemoteCallbackList<ISpeechRecognizerListener> mCallbacks = new RemoteCallbackList<ISpeechRecognizerListener>();
    // The callback sent to methods in RecognitionService.
    private Callback mCurrentCallback = null;
    /**
     * Set by stopListening so that the next startListening can begin a new session even though the
     * old callback still exists.
     */
    private boolean mStopped = false;

    private final PacketQueue mPacketQueue = PacketQueue.getInstance();
    /**
     * Audio packets produced by the engine go into the same queue as audio sent in through
     * offerAudioData.
     */
    private EngineHolder mEngineHolder = new EngineHolder(new EngineHolder.EngineTag() {
        @Override
        public void sendAudioData(DefaultPacket data) {
            mPacketQueue.add(data);
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化绑定对象
        mBinder = new RecognitionServiceBinder(this);
        CLog.e(TAG, "service onCreate!");
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        CLog.d(TAG, "onBind, intent=" + intent);
        return mBinder;
    }

    @Override
    public void onDestroy() {
        CLog.d(TAG, "onDestroy");
        // Events that the subclass sends later through an old Callback still reach mHandler; only
        // the service's own reference is dropped.
        mCurrentCallback = null;
        if (hostResolveService != null) {
            // Shuts down the static executor, which stops DNS resolution for every instance.
            hostResolveService.shutdownNow();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if its process is killed while it was started.
        return Service.START_STICKY;
    }

    /**
     * Notifies the service that it should stop listening for speech.
     *
     * @param listener to receive notification of recognition events
     */
    protected abstract void onStopListening(Callback listener);

    /**
     * Notifies the service that it should cancel the speech recognition.
     *
     * @param listener to receive notification of recognition events
     */
    protected abstract void onCancel(Callback listener);

    /**
     * Starts listening for speech.
     *
     * @param recognizerIntent contains parameters for the recognition to be performed
     * @param listener         to receive callbacks
     */
    protected abstract void onStartListening(Intent recognizerIntent, Callback listener);

    /**
     * Only the service can create one, because the constructor is private; each accepted
     * startListening creates a new one.
     */
    public class Callback {

        private Callback() {
        }

        /**
         * Queues an event for delivery to the listener; event 10005 drops pending events first.
         */
        public void onEvent(int evnetType, Bundle bundle) {
            CLog.d(TAG, "onEvent: " + evnetType);
            // Event 10005 first discards every undelivered event, so it is delivered next, ahead
            // of anything queued before it.
            if (evnetType == 10005) {
                clearMessages();
            }
            // arg1 and arg2 both hold the type, and the handler reads arg1; delivery happens
            // later, on the handler's thread.
            Message.obtain(mHandler, MSG_ON_EVENT, evnetType, evnetType, bundle).sendToTarget();
        }
    }

    public void clearMessages() {
        CLog.d(TAG, "clearMessages-------->");
        // A null token removes every pending message and runnable on this handler, so queued
        // events never reach the listener.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Delivers queued events to the registered listener.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            CLog.d(TAG, "handleMessage: " + msg.what);
            switch (msg.what) {
                case MSG_ON_EVENT:
                    try {
                        // Events that arrive while no listener is registered are logged and
                        // dropped.
                        if (mListener != null) {
                            mListener.onEvent(msg.arg1, (Bundle) msg.obj);
                        } else {
                            CLog.e(TAG, "mListener null!!!!!!!!!!!!!");
                        }
                    } catch (final RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    private final class RecognitionServiceBinder extends ISpeechRecognizerBinder.Stub {

        private RecognitionService mInternalService;

        public RecognitionServiceBinder(final RecognitionService service) {
            mInternalService = service;
        }

        @Override
        public final void startListening(final Intent recognizerIntent) throws RemoteException {
            // A start after a stop supersedes the stopped session; onStartListening cancels its task.
            if (mCurrentCallback == null || mStopped) {
                mStopped = false;
                mCurrentCallback = new Callback();
                onStartListening(recognizerIntent, mCurrentCallback);
            }
        }

        @Override
        public final void stopListening() throws RemoteException {
            if (mCurrentCallback != null) {
                onStopListening(mCurrentCallback);
                // Set after the hook returns, so the hook still sees the session as running.
                mStopped = true;
            } else {
                CLog.e(TAG, "stopListening called with no preceding startListening - ignoring");
            }
        }

        @Override
        public final void cancel() throws RemoteException {
            if (mCurrentCallback != null) {
                onCancel(mCurrentCallback);
                // Ready to start a new session for the client
                mCurrentCallback = null;
            } else {
                CLog.e(TAG, "cancel called with no preceding startListening - ignoring");
            }
            if (hostResolveService != null) {
                hostResolveService.shutdownNow();
            }
        }

        @Override
        public final void destroy() throws RemoteException {
        }

        @Override
        public final void pause(boolean enable) throws RemoteException {
            if (mCurrentCallback != null) {
                // Forwards the enable flag to AsrReq.disableVad, but only while a session exists.
                AsrReq.disableVad(enable);
            } else {
                CLog.e(TAG, "pause called with no preceding startListening - ignoring");
            }
        }


        @Override
        public final void resume() throws RemoteException {
            if (mCurrentCallback != null) {
                AsrReq.enableVad();
                // Drops events queued while paused, so the client gets nothing stale after
                // resuming.
                clearMessages();
            } else {
                CLog.e(TAG, "resume called with no preceding startListening - ignoring");
            }
        }

        @Override
        public final void setEngineType(final String type) throws RemoteException {
            // Enum.valueOf needs an exact constant name; anything else throws
            // IllegalArgumentException, and null throws NullPointerException, back through this
            // binder call.
            ASRContext.engineType = ASRContext.EngineType.valueOf(ASRContext.EngineType.class, type);
            CLog.d(TAG, "setEngineType: " + ASRContext.engineType.toString());
        }

        @Override
        public final void setQNetUrl(final String url) throws RemoteException {
            CLog.d(TAG, "setQnetUrl: " + url);
            ASRContext.setQnetUrl(url);
        }

        @Override
        public final void setServerUrl(final String url) throws RemoteException {
            CLog.i(TAG, "setServerUrl: " + url);
            ASRContext.setServerUrl(url);
        }

        @Override
        public final void setHost(final String host) throws RemoteException {
            CLog.d(TAG, "setHost() host = " + host);
            // Null or empty hosts are ignored; a non-empty host is stored and starts the periodic
            // resolution.
            if (!TextUtils.isEmpty(host)) {
                ASRContext.setHost(host);
                hostRelove();
            }
        }

        @Override
        public final void setMT(final String mt) throws RemoteException {
            CLog.d(TAG, "setMT() mt = " + mt);
            if (!TextUtils.isEmpty(mt)) {
                ASRContext.setQnetMt(mt);
            }
        }

        @Override
        public final void setProtocol(String protocol) throws RemoteException {

            if (!TextUtils.isEmpty(protocol)) {
                ASRContext.setQnetProtocol(protocol);
            }
        }

        @Override
        public final void setUserParams(String params) throws RemoteException {
            // Unlike setMT and setProtocol, there is no empty check here; any value, null
            // included, is passed on.
            ASRContext.setUserSemantics(params);

        }

        @Override
        public final boolean isQnetEnable(String url, int type)
                throws RemoteException {
            // Always reports true, whatever the url and type.
            CLog.i(TAG, "isQnetEnable unsupport and return true!");
            return true;
        }

        @Override
        public final void enableLocation(boolean enable)
                throws RemoteException {
            CLog.d(TAG, "enableLocation: " + enable);
            ASRContext.setEnabledFlag(enable);
        }

        @Override
        public final void setDisableListener(boolean disable)
                throws RemoteException {
            CLog.d(TAG, "setDisableListener: " + disable);
            ASRContext.setDebugFlag(disable);
        }

        @Override
        public final void offerAudioData(int type, int index, byte[] data, int length)
                throws RemoteException {
            CLog.d(TAG, "service接收到数据：index为" + index);
            // Type 2 is wrapped as a SpecialPacket and every other type as a DefaultPacket; both
            // go into the shared queue in arrival order.
            if (type == 2) {
                mPacketQueue.add(new SpecialPacket(index, data, length));
            } else {
                mPacketQueue.add(new DefaultPacket(index, data, length));
            }

        }

        @Override
        public final void setWakeupThresh(int type, float thresh)
                throws RemoteException {
        }

        @Override
        public final void updateAwakenWord(String word) throws RemoteException {
        }

        @Override
        public final void register(ISpeechRecognizerListener listener)
                throws RemoteException {
            // A null listener is ignored, so the previous listener stays registered.
            if (null != listener) {
                mListener = listener;
            }
        }

        @Override
        public final void unregister(ISpeechRecognizerListener listener)
                throws RemoteException {
            // Clears the listener whatever argument is given, even one that was never registered.
            mListener = null;
        }

        @Override
        public final void setVad(boolean isOpen) throws RemoteException {
            CLog.i(TAG, "setVad:" + isOpen);
            // Writes a static field, so the setting reaches every user of AsrReq.openVad, not only
            // the current session.
            AsrReq.openVad = isOpen;
        }

        /**
         * 自定义日志路径
         *
         * @param logDir log路径
         */
        @Override
        public final void setLogDir(String logDir) {
            CLog.setLogDir(logDir);
        }

        @Override
        public final void setUseH2(boolean isUseH2) {
            CLog.i(TAG, "setUseH2:" + isUseH2);
            // Static, so this switch applies process-wide.
            QnetSetting.enabled = isUseH2;
        }

        @Override
        public final void setDecodeParam(String param)  throws RemoteException {
            ASRContext.setDecoderParams(param);
        }

        @Override
        public final void setLanguage(int language)  throws RemoteException  {
            ASRContext.setLanguage(language);
        }

        @Override
        public final void setServerPtc(String ptc) throws RemoteException {
            ASRContext.setServerPtc(ptc);
        }
    }
}
