/*
 * Speaks text by streaming opus chunks from the synthesizer, decoding them to PCM on a background
 * thread and feeding the result to a PCM player. startSpeaking sets mState to 1 and starts
 * synthesis. onNewDataArrive queues each chunk; on the first chunk (index 1, or -1 when that chunk
 * is also the last) it prepares the player, resets the counters and starts a fresh decode thread.
 * The decode task drains the shared queue into mPcmPlayer, and the player's onComplete later ends
 * the utterance through doFinish. mState is 1 while speaking, 0 when idle and 3 after an error.
 * Comparing against mDecodeThread lets a stop or a new utterance retire an old decode thread.
 */
package com.cm.speech.tts;

import android.text.TextUtils;

import com.cm.speech.EnvironmentConfig;
import com.cm.speech.ashmem.log.RuntimeUtil;
import com.cm.speech.util.LazySingleton;
import com.cm.speech.util.LogUtil;
import com.aldazo.speechsynthesizer.SpeechSynthesizer;
import com.aldazo.speechsynthesizer.SpeechSynthesizerListener;
import com.aldazo.speechsynthesizer.publicutility.SpeechError;
import com.aldazo.speechsynthesizer.publicutility.SpeechLogger;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TTSPlayer implements ISynthesizer, SpeechSynthesizerListener {
    private static final String TAG = "TTSPlayer";
    /**
     * Built lazily by LazySingleton on the first getInstance call.
     */
    private static LazySingleton<TTSPlayer> singleton = new LazySingleton<TTSPlayer>() {
        @Override
        protected final TTSPlayer create() {
            return new TTSPlayer();
        }
    };

    private int mState = 0;
    /**
     * Index of the latest chunk from the synthesizer. A negative value means the final chunk has
     * been queued. It is written under the lock but read by the decode thread without it.
     */
    private int mIndex = 0;
    /**
     * Counts decoded chunks and is passed to the player as each chunk's index, negated for the
     * last one.
     */
    private int mDecodeIndex = 0;
    private boolean mMuted;
    private SpeechSynthesizer synthesizer;
    private SynthesizerListener mSynthesizerListener;
    private PcmDataPlayer mPcmPlayer;
    private final OpusDecoder mOpusDecoder;
    /**
     * X倍率
     */
    private static int decodeXRate = 16;
    /**
     * Filled by onNewDataArrive on the synthesizer's callback and polled by the decode thread; the
     * concurrent queue lets both touch it without the lock.
     */
    private static ConcurrentLinkedQueue<byte[]> mOpusDataQueue;
    /**
     * Volatile, so the decode thread sees at once when stopSpeaking sets this to null or a new
     * utterance replaces it, and then exits.
     */
    private volatile Thread mDecodeThread;
    private final Runnable mDecodeTask = new Runnable() {

        @Override
        public void run() {
            // Runs until the state leaves 1, this thread is no longer the current decode thread,
            // or the data is used up. A negative mIndex marks the
            // last chunk, so a negative mIndex with an empty queue ends the loop. Each decoded chunk
            // is held until the next one comes or the end is known, so that the player gets the
            // last one with a negative index.
            byte[] pending = null;
            while (mState == 1 && Thread.currentThread() == mDecodeThread) {
                if (mIndex < 0 && mOpusDataQueue.size() == 0) {
                    //已没有数据。
                    LogUtil.debug(TAG, "complete all data decode");
                    if (pending != null) {
                        mPcmPlayer.addPcmData(pending, -mDecodeIndex);
                    }
                    return;
                }

                if (mOpusDataQueue.isEmpty()) {
                    // Sleeps 20 ms while more chunks are expected. If the final index arrived in
                    // between, it skips the sleep and goes straight back to the end check.
                    if (mIndex >= 0) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            LogUtil.error(TAG, e.toString());
                        }
                    }
                    continue;
                }

                byte[] buffer = mOpusDataQueue.poll();
                // A null here can come from clearOpusData emptying the queue between the isEmpty
                // check and the poll. Leaving the loop this way hands no pending chunk to the
                // player.
                if (buffer == null || buffer.length == 0) {
                    //已经取到最后一个空数据了。
                    break;
                }
                // The previous chunk is handed over under the count before the increment. For
                // chunks 1, 2 and -3: chunk 2 arrives, so decoded chunk 1 goes out as 1; chunk -3
                // arrives, so chunk 2 goes out as 2; then the end check sends chunk 3 as -3.
                if (pending != null) {
                    mPcmPlayer.addPcmData(pending, mDecodeIndex);
                }
                mDecodeIndex++;

                long start = System.currentTimeMillis();
                pending = decode(buffer);
                double timeCost = System.currentTimeMillis() - start;
                LogUtil.debug(TAG, "index: " + mDecodeIndex + " length：" + buffer.length + " decode cost time: " + timeCost);
            }
        }

    };

    private TTSPlayer() {
        initSynthesizer();
        try {
            // 16 kHz mono, the format that decode assumes. An OpusException becomes an unchecked
            // exception, so building the singleton fails.
            mOpusDecoder = new OpusDecoder(16000, 1);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }

        // The player's completion and error callbacks lead to doFinish and doError. Its 16000
        // matches the decoder's sample rate.
        mPcmPlayer = new PcmDataPlayer(RuntimeUtil.getAppContext(), 4, 16000, new PcmDataPlayer.PlayerListener() {
            @Override
            public void onComplete() {
                doFinish();
            }

            @Override
            public void onError() {
                SpeechError error = new SpeechError(1011, "pcm player error");
                doError(error);
            }
        });

        mOpusDataQueue = new ConcurrentLinkedQueue<>();
    }

    public static ISynthesizer getInstance() {
        return singleton.get();
    }

    @Override
    public synchronized boolean startSpeaking(String text, SynthesizerListener listener) {
        LogUtil.debug(TAG, "startSpeaking text: " + text);

        if (TextUtils.isEmpty(text)) {
            return false;
        }

        mSynthesizerListener = listener;
        if (mSynthesizerListener != null) {
            mSynthesizerListener.onStart();
        }
        mState = 1;
        synthesizer.synthesize(text);

        if (mPcmPlayer != null) {
            try {
                if (mMuted) {
                    mPcmPlayer.mute();
                }
            } catch (Exception e) {
                LogUtil.debug(TAG, "startSpeaking error", e);
                return false;
            }
        }

        return true;
    }

    @Override
    public synchronized void stopSpeaking() {
        LogUtil.debug(TAG, "stopSpeaking mState: " + mState);

        clearOpusData();
        // 只能在播放时进行停止
        if (mState == 1) {
            mState = 0;

            if (mSynthesizerListener != null) {
                mSynthesizerListener.onStop();
            }
            synthesizer.cancel();

            if (mPcmPlayer != null) {
                try {
                    mPcmPlayer.stop(true);
                } catch (Exception e) {
                    LogUtil.debug(TAG, "error", e);
                }
            }
        }

        mState = 0; // 更新播放状态
        mDecodeThread = null;
    }

    @Override
    public synchronized void mute() {
        // Remembered so that startSpeaking mutes the player again on the next utterance.
        mMuted = true;
        if (mPcmPlayer != null) {
            try {
                mPcmPlayer.mute();
            } catch (Exception e) {
                LogUtil.debug(TAG, "error", e);
            }
        }

        LogUtil.info(TAG, "mute");
    }

    @Override
    public synchronized void unmute() {
        // Clearing the flag stops startSpeaking from re-applying the mute.
        mMuted = false;
        LogUtil.info(TAG, "unmute");
        if (mPcmPlayer != null) {
            try {
                mPcmPlayer.unmute();
            } catch (Exception e) {
                LogUtil.debug(TAG, "error", e);
            }
        }
    }

    @Override
    public void release() {
        LogUtil.debug(TAG, "release");

        if (mPcmPlayer != null) {
            mPcmPlayer.release();
        }
    }

    @Override
    public synchronized int getSpeakingState() {
        return mState;
    }

    private synchronized void initSynthesizer() {
        synthesizer = SpeechSynthesizer.newInstance(0,
                RuntimeUtil.getAppContext(), "holder", this);
        synthesizer.setParam("pdt", "1");// 1是播放与合成并发，0是先合成后播放
        synthesizer.setParam("spd", "5"); // 设置语速
        synthesizer.setParam("pit", "50.0");// 设置音调
        synthesizer.setParam("com.aldazo.tts.connection.timeout", "5000");
        setServerParams(synthesizer);
        SpeechLogger.setLogLevel(2);
    }

    private synchronized void setServerParams(SpeechSynthesizer synthesizer) {
        String tts_server = EnvironmentConfig.TtsConfig.getTtsUrl();
        LogUtil.debug(TAG, "tts_server: " + tts_server);
        synthesizer.setParam("server", tts_server);
        synthesizer.setParam("per", "0");
        // The encoder and rate are fixed here instead of being read from TtsConfig.
        synthesizer.setParam("aue", "2");
        synthesizer.setParam("rate", "4");
    }

    @Override
    public synchronized void onStartWorking() {
        // Sets the speaking state again when the synthesizer reports it has started work.
        mState = 1;
    }

    @Override
    public synchronized void onSpeechStart() {
    }

    @Override
    public synchronized void onSpeechResume() {
    }

    @Override
    public synchronized void onSpeechProgressChanged(int i) {
    }

    @Override
    public synchronized void onSpeechPause() {
    }

    @Override
    public synchronized void onSpeechFinish() {
    }

    @Override
    public synchronized void onBufferProgressChanged(int i) {
    }

    @Override
    public synchronized void onSynthesizeFinish() {
        LogUtil.debug(TAG, "合成已完成");
    }

    @Override
    public synchronized void onError(SpeechError error) {
        // Runs under the lock, so doError's state change does not interleave with startSpeaking or
        // stopSpeaking.
        doError(error);
    }

    @Override
    public synchronized void onCancel() {
        LogUtil.debug(TAG, "speech cancel");
        // Dropping the listener after onCancel keeps a later doFinish or doError from calling it
        // again.
        if (mSynthesizerListener != null) {
            mSynthesizerListener.onCancel();

            mSynthesizerListener = null;
        }
    }

    @Override
    public synchronized void onNewDataArrive(byte[] audioData, int index) {
        // Chunks are ignored unless speaking, so data that arrives after a stop or an error is
        // discarded.
        if (mState == 1 && audioData != null) {
            LogUtil.debug(TAG, "received opus data index：" + index + " length：" + audioData.length);
            if (audioData.length == 0) {
                return;
            }

            // Index 1 starts a multi-chunk reply and -1 a reply of a single chunk. The new thread
            // becomes mDecodeThread, so any older decode thread sees it is no longer current and
            // stops.
            if (index == 1 || index == -1) {
                mPcmPlayer.prepare();
                clearOpusData();

                mDecodeIndex = 0;
                mIndex = 0;
                Thread decodeThread = new Thread(mDecodeTask, "DecodeThread");
                mDecodeThread = decodeThread;
                decodeThread.start();
                doBegin();
            }

            addOpusData(audioData);
            // mIndex is set after the chunk is queued. The decode thread therefore never sees a
            // negative index while the last chunk is still missing from the queue, which would end
            // the loop early.
            mIndex = index;
        } else {
            LogUtil.debug(TAG, " mState：" + mState + " audioData： " + ((audioData != null)?audioData.length:"null"));
        }
    }

    /**
     * 模拟业务层处理消息回调，开始
     */
    private void doBegin() {
        LogUtil.debug(TAG, "com.cm.speech.tts doBegin");
        if (mSynthesizerListener != null) {
            mSynthesizerListener.onSpeakBegin();
        }
    }

    /**
     * 模拟业务层处理消息回调，结束
     */
    private void doFinish() {
        // Not synchronized; it runs from the player's callback. onCompleted fires only if the
        // state is still 1, so completion after a stop or an error is silent.
        LogUtil.info(TAG, "com.cm.speech.tts doFinish! state=" + mState);
        if (mSynthesizerListener != null && mState == 1) {
            LogUtil.info(TAG, "com.cm.speech.tts onCompleted");
            mState = 0;
            mSynthesizerListener.onCompleted();
        } else {
            mState = 0;
        }

        mSynthesizerListener = null;
    }

    /**
     * 模拟业务层处理消息回调，错误
     */
    private void doError(SpeechError error) {
        LogUtil.error(TAG, "com.cm.speech.tts doError! error: " + error);

        // State 3 marks the error. stop(false) halts the player, and the listener gets a
        // SpeechException carrying the same code and description before it is dropped.
        mState = 3;
        mPcmPlayer.stop(false);
        if (mSynthesizerListener != null) {
            LogUtil.error(TAG, "start onError callback");
            mSynthesizerListener.onError(new SpeechException(error.code, error.description));
            mSynthesizerListener = null;
        }
    }

    /**
     * A chunk holds opus packets (16 kHz mono), each after its length in two bytes, big-endian.
     */
    private byte[] decode(byte[] opus) {
        // Each decoded frame fills at most 1920 samples. A trailing single byte that cannot hold a
        // length is ignored.
        ByteArrayOutputStream pcm = new ByteArrayOutputStream(opus.length * decodeXRate);
        short[] frame = new short[1920];
        try {
            for (int pos = 0; pos + 2 <= opus.length; ) {
                // The length is read as two big-endian bytes: 0x01 0x2C gives 300, so the packet
                // covers the next 300 bytes.
                int length = ((opus[pos] & 0xff) << 8) | (opus[pos + 1] & 0xff);
                // A failed decode ends the whole chunk, and the PCM decoded up to that point is
                // still returned.
                int samples = mOpusDecoder.decode(opus, pos + 2, length, frame, 0, frame.length, false);
                for (int i = 0; i < samples; i++) {
                    // Writes 16-bit little-endian PCM: write keeps the low 8 bits, so sample
                    // 0x1234 becomes 0x34 and then 0x12.
                    pcm.write(frame[i]);
                    pcm.write(frame[i] >> 8);
                }
                pos += 2 + length;
            }
        } catch (OpusException e) {
            LogUtil.error(TAG, "opus decode error: " + e);
        }
        return pcm.toByteArray();
    }

    private void addOpusData(byte[] data) {
        // Recreates the queue if it is ever null before use.
        if (mOpusDataQueue == null) {
            mOpusDataQueue = new ConcurrentLinkedQueue<>();
        }
        mOpusDataQueue.add(data);
    }

    private void clearOpusData() {
        if (mOpusDataQueue != null && mOpusDataQueue.size() > 0) {
            mOpusDataQueue.clear();
        }
    }

    public void setPlayUrl(String url){
        // Unlike TTSFetcher.setPlayUrl, this does not record the URL in TtsConfig.
        if (synthesizer != null) {
            synthesizer.setParam("server", url);
        }
    }
}
