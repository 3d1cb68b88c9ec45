/*
 * Plays streamed 16-bit mono PCM through an AudioTrack in stream mode. addPcmData queues chunks
 * and, for chunk index 1 or -1, posts message 2 to a HandlerThread. That handler writes one chunk
 * per message and reposts itself, writing any unwritten tail first. Once the queue is empty and
 * the last chunk has arrived, it sets a notification marker at the frame count written, and
 * onMarkerReached calls finish, which stops the track and reports onComplete. prepare resets state
 * and starts the thread before each utterance, and release frees the track.
 */
package com.cm.speech.tts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.cm.speech.util.LogUtil;

import java.util.concurrent.ConcurrentLinkedQueue;

class PcmDataPlayer {
    private final static String TAG = "PcmDataPlayer";

    // 已写入AudioTrack的数据总长度
    private int mBufferedDataLength = 0;
    private int mMinBufferSize;
    /**
     * Created on the play thread once its looper is ready, so it stays null until shortly after
     * the first prepare.
     */
    private Handler mAudioTrackHandler;

    private AudioTrack mAudioTrack = null;
    private int mStreamType = AudioManager.STREAM_ALARM;// 播放类型
    private int mSampleRateInHz = 16000;
    private static final int mChannelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private static final int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Static, so all instances share one queue, and each constructor call replaces it.
     */
    private static ConcurrentLinkedQueue<byte[]> mPcmDataQueue;

    private PlayerListener mListener;
    private Context mContext;
    /**
     * Monitor for track state changes in resume, pause, stop, finish and release; a zero-length
     * array serves only as the lock object.
     */
    private final byte[] mTrackLock = new byte[0];
    private AudioTrackPlayThread mAudioPlayThread;
    // 用于暂停时，缓存未写完的数据
    private byte[] mRemainBytesWhenPause;
    // 标识用户是否暂停播放
    private boolean mIsUserPaused = false;
    /**
     * Floor for the track buffer in bytes: 16000 samples per second × 2 bytes gives 32000 bytes
     * per second, so 6400 bytes is 200 ms at 16 kHz.
     */
    private static final int BUFFER_SIZE = 6400;
    private volatile boolean isStopped = false;
    // 所有数据已写入，等待播放到标记位置
    private volatile boolean isPlayerFinished = false;
    // 收到最后一片音频时，在此通知
    private volatile boolean isLastAudio = false;
    // 等待新数据的重试次数
    private int reTry = 0;

    public PcmDataPlayer(Context context, int streamType, int sampleRateInHz, PlayerListener listener) {
        mContext = context;
        mListener = listener;
        mSampleRateInHz = sampleRateInHz;
        mStreamType = streamType;

        // 获取AudioTrack的最小缓存
        mMinBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat);
        LogUtil.debug(TAG, "min buffer size = " + mMinBufferSize);
        // Takes the larger of the system minimum and BUFFER_SIZE; a minimum of 1280 becomes 6400,
        // and a negative error value from getMinBufferSize also becomes 6400.
        mMinBufferSize = (mMinBufferSize > BUFFER_SIZE) ? mMinBufferSize : BUFFER_SIZE;
        LogUtil.debug(TAG, "buffer size = " + mMinBufferSize);

        // The track is created with twice the chosen size, which with the 6400 floor is 12800
        // bytes, or 400 ms at 16 kHz.
        mMinBufferSize = 2 * mMinBufferSize;
        mPcmDataQueue = new ConcurrentLinkedQueue<>();

        initAudioTrack();
    }

    public void prepare() {
        LogUtil.debug(TAG, "prepare");
        // Resets every per-utterance flag, counter and tail and empties the queue, so end flags,
        // leftover bytes or a retry count from the previous utterance do not carry over.
        isStopped = false;
        isPlayerFinished = false;
        mIsUserPaused = false;
        mBufferedDataLength = 0;
        mRemainBytesWhenPause = null;
        reTry = 0;
        isLastAudio = false;
        clearPcmData();
        // Starts the track and fires onStart only if the track is initialized and not already
        // playing.
        playTrack();

        // Reuses the thread while it is alive and creates a new one on the first call or after
        // release has quit it. Chunks added before the new thread's handler exists are queued, but
        // no message is posted for them.
        if (mAudioPlayThread == null || !mAudioPlayThread.isAlive()) {
            LogUtil.debug(TAG, "create AudioTrackPlayThread");
            mAudioPlayThread = new AudioTrackPlayThread("AudioTrackPlayThread");
            mAudioPlayThread.start();
        }
    }

    private void initAudioTrack() {
        // 获取AudioTrack实例
        mAudioTrack = new AudioTrack(mStreamType, mSampleRateInHz, mChannelConfig,
                mAudioFormat, mMinBufferSize, AudioTrack.MODE_STREAM);
        // 播放到标记位置时结束播放

        mAudioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack audioTrack) {
                try {
                    // getPlaybackHeadPosition may throw IllegalStateException on a broken track;
                    // the catch only affects this log line.
                    LogUtil.debug(TAG, "isPlayerFinished:" + isPlayerFinished + "  played frames: " + audioTrack.getPlaybackHeadPosition());
                } catch (IllegalStateException ex) {
                    LogUtil.debug(TAG, "sorry, the track is corrupted, position unkown");
                }
                // Returns unless the handler has already written all data and set
                // isPlayerFinished, so reaching a marker earlier does not end playback.
                if (!isPlayerFinished) {
                    return;
                }

                finish(true);
            }

            @Override
            public void onPeriodicNotification(AudioTrack audioTrack) {
            }
        });
    }

    public void resume() {
        synchronized (mTrackLock) {
            // Only a paused track is resumed; clearing mIsUserPaused lets the handler's 200 ms
            // retry loop go back to writing.
            if (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                LogUtil.debug(TAG, "pcm player resume");
                mAudioTrack.play();
                mIsUserPaused = false;
            }
        }
    }

    protected void pause() {
        synchronized (mTrackLock) {
            if (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                LogUtil.debug(TAG, "pcm player pause");
                // The flag is set before pausing, so the handler stops polling the queue and
                // retries every 200 ms instead.
                mIsUserPaused = true;
                mAudioTrack.pause();
                if (mListener != null) mListener.onPause();
            }
        }
    }

    /**
     * 停止播放器
     */
    public void stop(boolean isUserStop) {
        // Queued data is dropped even when the track is in neither state checked below.
        clearPcmData();
        synchronized (mTrackLock) {
            // Stop acts while the track is playing or paused.
            if (mAudioTrack != null &&
                    mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED &&
                    (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING ||
                            mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED)) {
                LogUtil.debug(TAG, "pcm player stop");
                // isStopped makes the handler stop writing and reposting until prepare clears it;
                // pause followed by flush discards audio already handed to the track.
                isStopped = true;
                mAudioTrack.pause();
                mAudioTrack.flush();
                // onStop is reported only for a user stop; an internal stop just halts output.
                if (isUserStop && mListener != null) mListener.onStop();
            }
        }
    }

    /**
     * 播放结束，停止音频输出，并通知player的监听播放完毕。
     */
    private void finish(boolean notifyListener) {
        LogUtil.debug(TAG, "finish com.cm.speech.tts play ");
        synchronized (mTrackLock) {
            if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                mAudioTrack.flush();
                mAudioTrack.stop();
            }
        }
        // onComplete is sent outside the lock after the track is stopped; callers are the marker
        // callback and the handler's 10 s wait timeout.
        if (notifyListener && mListener != null) mListener.onComplete();
    }

    private void playTrack() {
        if (mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            LogUtil.debug(TAG, "playTrack");
            if (mListener != null){
                mListener.onStart();
            }
            // Clears any marker left from the previous utterance before playback starts.
            mAudioTrack.setNotificationMarkerPosition(0);
            mAudioTrack.play();
        }
    }

    /**
     * 不发出声音,静音
     */
    public synchronized void mute() {
        if (mAudioTrack != null) {
            LogUtil.debug(TAG, "mute");
            // Zero gain on both channels silences output without pausing, so writing and the
            // playback position continue.
            mAudioTrack.setStereoVolume(0f, 0f);
        }
    }

    /**
     * 此方法是成对的对方法
     */
    public synchronized void unmute() {
        if (mContext == null || mAudioTrack == null) {
            return;
        }
        LogUtil.debug(TAG, "unmute");
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Takes the system volume of the same stream type the track plays on.
        int volume = am.getStreamVolume(mStreamType);   // 获取系统对应的音量大小
        mAudioTrack.setStereoVolume(volume, volume);
    }

    public synchronized void release() {
        synchronized (mTrackLock) {
            if (mAudioTrack != null) {
                LogUtil.debug(TAG, "release");
                mAudioTrack.flush();
                mAudioTrack.stop();
                // Frees the native track; the play thread is also quit, so a later prepare would
                // create a new thread.
                mAudioTrack.release();
            }
            if (mAudioPlayThread != null && mAudioPlayThread.isAlive()) {
                mAudioPlayThread.quit();
            }
        }

    }

    public synchronized void addPcmData(byte[] data, int paramInt) {
        LogUtil.debug(TAG, "pcm 数据长度 ：" + data.length + " index: " + paramInt);
        if (mPcmDataQueue != null) {
            mPcmDataQueue.add(data);
            // A chunk index of 0 or below marks the last chunk; any later chunk with a positive
            // index clears the flag again.
            isLastAudio = (paramInt <= 0);
        }
        // Only index 1 or -1 posts message 2 to start the write loop; other chunks are picked up
        // because the handler reposts itself while it writes or waits.
        if ((paramInt == 1 || paramInt == -1) && mAudioTrackHandler != null) {
            mAudioTrackHandler.sendEmptyMessage(2);
        }
    }

    public synchronized void clearPcmData() {
        if (mPcmDataQueue != null && mPcmDataQueue.size() > 0) {
            LogUtil.debug(TAG, "clearPcmData");
            mPcmDataQueue.clear();
        }
    }

    private class AudioTrackPlayThread extends HandlerThread {

        public AudioTrackPlayThread(String name) {
            super(name);
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();

            mAudioTrackHandler = new Handler(getLooper()) {

                @Override
                @SuppressLint("NewApi")
                public void handleMessage(Message msg) {
                    // Message 2 is PLAYER_EVENT_STREAMING; the handler ignores every other
                    // message.
                    if (msg.what != 2) {
                        return;
                    }

                    // 队列为空且未收到最后一片音频，等待新数据
                    if (!isStopped && mPcmDataQueue.isEmpty() && !isLastAudio) {
                        // Waits up to 500 tries 20 ms apart, so 500 × 20 ms = 10 s without new
                        // data before giving up; every 50th try, about once a second, is logged.
                        if (++reTry < 500) {
                            if (reTry % 50 == 0) {
                                LogUtil.debug(TAG, "wait for new data...reTry: " + reTry);
                            }
                            sendEmptyMessageDelayed(2, 20);
                            return;
                        }
                        LogUtil.debug(TAG, "com.cm.speech.tts 10s timeout. reTry: " + reTry);
                        // Reports onComplete through finish even though no last chunk arrived.
                        finish(true);
                        return;
                    }
                    reTry = 0;
                    // 先播放上次未写完的剩余数据
                    if (!isStopped && mRemainBytesWhenPause != null) {
                        LogUtil.debug(TAG, "start play remain data");
                        byte[] bytes = mRemainBytesWhenPause.clone();
                        consumeAudioData(bytes);
                        return;
                    }

                    if (!isStopped && mPcmDataQueue.isEmpty() && isLastAudio && !isPlayerFinished) {
                        isPlayerFinished = true;
                        try {
                            if (mAudioTrack != null) {
                                // The marker is in frames, with 2 bytes per 16-bit mono frame, so
                                // 32000 bytes written puts the marker at frame 16000, one second
                                // at 16 kHz.
                                mAudioTrack.setNotificationMarkerPosition(mBufferedDataLength / 2);
                                LogUtil.debug(TAG, "all data has write! set track marker at: " + mAudioTrack.getNotificationMarkerPosition());
                            }
                        } catch (Exception ex) {
                            LogUtil.debug(TAG, ex.toString());
                        }
                        // Returns without reposting; from here onMarkerReached drives the end of
                        // playback.
                        return;
                    }

                    if (isStopped || mPcmDataQueue.isEmpty()) {
                        return;
                    }

                    // 用户暂停时不再继续播放，稍后重试
                    if (mIsUserPaused) {
                        LogUtil.debug(TAG, "pcm player paused");
                        // While paused, the handler reposts every 200 ms, which keeps the loop
                        // alive without writing.
                        sendEmptyMessageDelayed(PLAYER_EVENT_STREAMING, 200);// tryAgainLater
                        return;
                    }

                    byte[] pcmBuffer = mPcmDataQueue.poll();
                    if (pcmBuffer != null && pcmBuffer.length != 0) {
                        // Counts the whole chunk even if only part is written now; the tail is
                        // written later without being counted again, so the total matches the
                        // bytes played.
                        mBufferedDataLength += pcmBuffer.length;
                        consumeAudioData(pcmBuffer);
                    }
                }

                private void consumeAudioData(byte[] data) {
                    LogUtil.debug(TAG, "begin consumeAudioData");
                    // In stream mode write blocks until the track takes the data, and it can
                    // return a short count if the track is paused, stopped or flushed meanwhile.
                    int writeBytes = mAudioTrack.write(data, 0, data.length);
                    LogUtil.debug(TAG, "write bytes: " + String.valueOf(writeBytes));
                    if (writeBytes < data.length) {
                        // A negative return is an error code; treating it as zero keeps the whole
                        // chunk as the tail.
                        if (writeBytes < 0) {
                            writeBytes = 0;
                        }

                        mRemainBytesWhenPause = new byte[data.length - writeBytes];
                        System.arraycopy(data, writeBytes, mRemainBytesWhenPause, 0, data.length - writeBytes);
                        LogUtil.debug(TAG, "not write all data, remain: " + mRemainBytesWhenPause.length);
                    } else {
                        mRemainBytesWhenPause = null;
                    }
                    if (!isStopped) {
                        // Reposts at once to write the next tail or chunk; after a stop, the loop
                        // stays idle until prepare and addPcmData restart it.
                        sendEmptyMessage(PLAYER_EVENT_STREAMING);
                    }
                }
            };
        }
    }

    /**
     * Listener whose methods do nothing by default, so callers override only the events they need.
     */
    public static class PlayerListener {
        public void onStart() {
        }

        public void onResume() {
        }

        public void onPause() {
        }

        public void onStop() {
        }

        public void onError() {
        }

        public void onComplete() {
        }
    }

    private final static int PLAYER_EVENT_STREAMING = 2;
}
