/*
 * Session state (engine, intent, listener, ready, pending) is only read and written inside
 * Runnables posted to the main looper, or in dispatchEvent. start and offer can therefore be
 * called from any thread without locking. startSession sets up a session, offer either feeds the
 * engine or queues a packet, and the ready event drains the queue. Every event, the ready one
 * included, is then passed to the listener of the latest start.
 */
package com.starot.lib_asr_ovs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cm.speech.ASREngine;
import com.cm.speech.ASREventListener;
import com.cm.speech.asr.Er;
import com.cm.speech.ashmem.log.RuntimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one recognition engine on the SDK's recognition service. A new session cancels the one
 * before; audio offered before the service reports ready waits for it. All engine calls run on the
 * main thread, where the engine's events arrive too.
 */
public final class AsrOvsUtil implements ASREventListener {

    private static final AsrOvsUtil INSTANCE = new AsrOvsUtil();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each entry is {type, index, data} boxed as Integer, Integer, byte[], in the order offer was
     * posted. It is cleared on every new session, so packets queued for a cancelled session never
     * reach the next one.
     */
    private final List<Object[]> pending = new ArrayList<>();
    private ASREngine engine;
    /**
     * Kept so restartRecognition can reuse the settings; startListening is handed a copy, so this
     * stored Intent stays as start received it.
     */
    private Intent intent;
    private ASREventListener listener;
    private boolean ready;

    private AsrOvsUtil() {
    }

    public static AsrOvsUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Posting keeps the order of calls. An offer posted before this start is handled first, and if
     * it is still queued it is dropped when startSession clears pending.
     */
    void start(final Intent intent, final ASREventListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                startSession(intent, listener);
            }
        });
    }

    /**
     * The engine is built once, with this object as its event listener. Every later call cancels
     * the running session before the state is reset.
     */
    private void startSession(Intent intent, ASREventListener listener) {
        if (engine == null) {
            engine = new ASREngine(RuntimeUtil.getAppContext(), this);
        } else {
            engine.cancel();
        }
        this.intent = intent;
        this.listener = listener;
        // ready goes false before startListening, so every packet offered from here on waits in
        // pending until EVENT_SPEECH_READY.
        ready = false;
        pending.clear();
        engine.startListening(new Intent(intent));
    }

    /** type 2: the last packet of the utterance. */
    void offer(final int type, final int index, final byte[] data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // data must not be null: its length is read on the main thread, both here and when
                // the queue is flushed.
                if (ready) {
                    engine.onReceiveData(type, index, data, data.length);
                } else {
                    pending.add(new Object[]{type, index, data});
                }
            }
        });
    }

    /** Drops what was heard so far and listens again with the same settings and listener. */
    public void restartRecognition() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // intent is null only until the first start, so a restart before any session does
                // nothing.
                if (intent != null) {
                    startSession(intent, listener);
                }
            }
        });
    }

    @Override
    public void dispatchEvent(int eventType, Bundle bundle) {
        // Queued packets are replayed in offer order before ready traffic continues; after this,
        // offer sends packets straight to the engine.
        if (eventType == Er.EVENT_SPEECH_READY) {
            ready = true;
            for (Object[] packet : pending) {
                byte[] data = (byte[]) packet[2];
                engine.onReceiveData((Integer) packet[0], (Integer) packet[1], data, data.length);
            }
            pending.clear();
        }
        if (listener != null) {
            listener.dispatchEvent(eventType, bundle);
        }
    }
}
