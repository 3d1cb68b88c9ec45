package com.cm.speech.ashmem;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.MemoryFile;
import android.os.Process;

import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.ashmem.log.RuntimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Captures microphone PCM on its own thread into a MemoryFile ring of MEMORY_CACHE_SIZE bytes and
 * serves it through read(); readPos and writePos count bytes and are brought back to zero by
 * fixPos().
 */
public class AudioRecordMemory implements Runnable {
    private final String TAG = "AudioRecordMemory";

    private AudioRecord mAudioRecord;
    private Thread threadMic;
    private final int RECORD_BUFFER_SIZE = 1024 * 2;
    /**
     * 1000 chunks of 2048 bytes gives a 2,048,000-byte ring.
     */
    private final int MEMORY_CACHE_SIZE = 1000 * RECORD_BUFFER_SIZE;

    /**
     * 1,920,000 bytes is half a minute of 16-bit stereo at 32000 Hz, or of 16-bit mono at 64000
     * Hz; it only paces the periodic log line.
     */
    private static final int BYTE_COUNT_HALF_MINUTE = 1920000;
    private int readByteCount = 0;
    private MemoryFile memoryFile;
    private volatile int readPos = 0;
    private volatile int writePos = 0;
    private volatile boolean isClosed = false;

    FileOutputStream fileOutputStream;
    private volatile boolean enableWritePcm = false;
    private Thread threadWriteFlag;

    public AudioRecordMemory(final int sampleRate, boolean isStereo) throws Exception {
        // Opened on every construction even when PCM dumping is off, so construction throws if
        // this path cannot be created. It is in the app's own files, which no other app reads.
        fileOutputStream = new FileOutputStream(new File(RuntimeUtil.getAppContext().getFilesDir(), "asr_sdk.pcm"));
        final int channel = isStereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                sampleRate,
                channel,
                AudioFormat.ENCODING_PCM_16BIT,
                160000); // 这个值不可以太小 可以减少input_overflow的调用
        mAudioRecord.startRecording();

        readPos = 0;
        writePos = 0;
        memoryFile = new MemoryFile("RecordMemory", MEMORY_CACHE_SIZE);
        isClosed = false;
        threadMic = new Thread(this, "mic-recording");
        threadMic.setPriority(Thread.MAX_PRIORITY);
        threadMic.start();

        // Polls the flag file every 5 seconds and loops until interrupted; close() interrupts it.
        threadWriteFlag = new Thread(checkoutWritePcmFlag,"write_flag");
        threadWriteFlag.start();

        CLog.e(TAG, "create!");
    }

    /**
     * Returns the byte count copied from the ring, or -1 if an exception was caught; spins in 10
     * ms sleeps while readPos is not behind writePos.
     */
    public int read(byte[] buffer, int offset, int lengthMax) throws IOException {

        int readCount = -1;
        try {
            // empty memory
            while (readPos >= writePos && !isClosed) {
                fixPos();
                Thread.sleep(10);
            }

            // The offset wraps on the ring size, and lengthMax is clamped to the recorded bytes
            // and to the bytes left before the end of the ring.
            int pos = readPos % MEMORY_CACHE_SIZE;
            int len = Math.min(lengthMax, Math.min(writePos - readPos, MEMORY_CACHE_SIZE - pos));
            int memReadLen = memoryFile.readBytes(buffer, pos, offset, len);
            if (memReadLen > 0) {
                readPos += memReadLen;
            }

            readCount = memReadLen;

            fixPos();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return readCount;
    }

    /**
     * Synchronized because both the reader and the recording thread call it. A full write cycle
     * resets both positions, discarding any unread bytes.
     */
    private synchronized void fixPos() {
        if (readPos == MEMORY_CACHE_SIZE) {
            readPos = 0;
        }
        if (writePos == MEMORY_CACHE_SIZE) {
            readPos = writePos = 0;
        }
    }

    public void close() {
        // Set before release so the recording loop exits on its next check instead of reading from
        // a released recorder.
        isClosed = true;
        mAudioRecord.release();
        threadMic.interrupt();
        threadWriteFlag.interrupt();
        memoryFile.close();
        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        CLog.e(TAG, "close!");
    }

    @Override
    public void run() {
        // Urgent-audio priority reduces the chance that the recorder overruns its own buffer.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        boolean recordRunning = ((mAudioRecord != null) && (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING));

        CLog.d(TAG, "start recording recordRunning: " + recordRunning + " isClosed: " + isClosed);
        int audioReadCount = -1;
        byte[] buffer = new byte[RECORD_BUFFER_SIZE];
        int pos;
        while (recordRunning && !isClosed) {
            try {
                audioReadCount = mAudioRecord.read(buffer, 0, buffer.length);
                if (audioReadCount > 0) {
                    fixPos();
                    // The slot is computed from writePos, and only the bytes read are written.
                    pos = writePos % MEMORY_CACHE_SIZE;
                    memoryFile.writeBytes(buffer, 0, pos, audioReadCount);
                    writePos += audioReadCount;
                    if (enableWritePcm) {
                        fileOutputStream.write(buffer,0,audioReadCount);
                        fileOutputStream.flush();
                    }
                }
                // A negative count is added here before the break below; this only affects the log
                // counter.
                readByteCount += audioReadCount;
                if (readByteCount >= BYTE_COUNT_HALF_MINUTE) {
                    CLog.d(TAG, "read byte count = " + String.valueOf(audioReadCount));
                    readByteCount = 0;
                }

                // Negative values are AudioRecord error codes, so recording stops for good. A zero
                // count keeps looping.
                if (audioReadCount < 0) {
                    CLog.e(TAG, "AudioRecord read failure! read count = " + String.valueOf(audioReadCount));
                    break;
                }
            } catch (Exception e) {
                CLog.e(TAG, "AudioRecord failure!");
                e.printStackTrace();
                continue;
            }
        }
        CLog.d(TAG, "quit recording recordRunning: " + recordRunning + " isClosed: " + isClosed);
    }

    /**
     * Touching or removing the flag file (in the app's own files) turns PCM dumping on or off
     * within about 5 seconds, without a restart.
     */
    private Runnable checkoutWritePcmFlag = new Runnable(){
        @Override
        public void run() {
            try {
                while (true) {
                    File file = new File(RuntimeUtil.getAppContext().getFilesDir(), "write_pcm_flag");
                    if (file.exists()) {
                        CLog.d(TAG,"file exists");
                    } else {
                        CLog.d(TAG,"file is not exists");
                    }
                    enableWritePcm = file.exists();
                    Thread.sleep(5000);
                }
            } catch (InterruptedException e) {

                e.printStackTrace();
                CLog.u("exception", e.getMessage());
            }
        }
    };
}
