/*
 * Buffers PCM audio fed in through sendData and decodes it on a background thread, handing
 * recognized results back to callers through getResult. sendData writes each chunk into a shared
 * InputOutputBuffer. A BEGIN status submits a task that passes the buffer's input stream to the
 * subclass's onExecute. An END status closes the output side so that stream reaches its end.
 * Subclasses push results through addResult into a queue that getResult drains with a timeout, and
 * a failure inside the task is kept so getResult can rethrow it.
 */
package com.cm.speech.asr;

import android.annotation.TargetApi;

import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.http.Result;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能：ASR识别解码器基类
 */
abstract class AsrDecoder implements IDecoder {

    /**
     * Shared by both sides: sendData writes into its output stream, and the decode task passes its
     * input stream to onExecute.
     */
    private InputOutputBuffer cycleBuffer;
    /**
     * Unbounded queue: addResult fills it from the decode side and getResult takes from it on the
     * caller's thread.
     */
    private final LinkedBlockingDeque<Result.JsonResult> mResults;

    protected final Map<String, Object> mParams;
    protected final String mSid;
    /**
     * A single thread, so tasks submitted by repeated BEGIN calls run one after another in order;
     * close sets it to null.
     */
    private ScheduledExecutorService executor;
    private boolean mIsSubmitBeginCall;
    protected String mCpid = null;

    protected final String TAG = "AsrDecoder";
    private final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "decoder #" + mCount.getAndIncrement());
        }
    };

    /**
     * Volatile because close writes it under the lock while getResult reads it from other threads
     * without one.
     */
    private volatile boolean mIsClosed = false;
    /**
     * Written by the decode thread and read by getResult on another thread, hence volatile.
     */
    private volatile Exception mDecodeError;
    protected boolean isSilence;
    protected static SpeechStatus speechStatus;

    abstract protected void onExecute(InputStream ins) throws Exception;

    abstract protected void onClose() throws Exception;

    @TargetApi(9)
    public AsrDecoder(Map<String, Object> parameters, String sessionID) throws Exception {
        // The buffer starts at 80000 bytes between the producer in sendData and the decode task
        // that reads it, and grows to hold what is not read yet.
        cycleBuffer = new InputOutputBuffer(80000, "AsrDecoder");
        mResults = new LinkedBlockingDeque<>();
        mParams = parameters;
        mSid = sessionID;
        executor = Executors.newSingleThreadScheduledExecutor(sThreadFactory);
    }

    @Override
    abstract public void start();


    /**
     * 获得识别引擎的cpid。本函数需要引擎返回第一个识别结果后才可调用。否则返回空字符串。
     *
     * @return 识别引擎的cpid
     */
    public String getCpid() {
        return mCpid == null ? "" : mCpid;
    }

    protected final void addResult(Result.JsonResult res) {
        if (res != null) {
            // Only the first non-null result sets the cpid; later results never replace it.
            if (mCpid == null) mCpid = res.getCpid();
            mResults.offer(res);
        }
    }

    /**
     * 获得识别结果
     */
    @Override
    public Result.JsonResult getResult() throws Exception {
        if (mIsClosed) {
            throw new Exception(Er.setErrorInfo(Er.ErDescriptor.ERROR_DECODER_CLOSED));
        }

        // Read into a local once so the check and the throw use the same exception even if the
        // decode thread changes the field.
        Exception decodeError = mDecodeError;
        // An error is thrown only once the queue is empty, so results queued before the failure
        // are still delivered first.
        if (decodeError != null && mResults.isEmpty()) {
            throw decodeError;
        }
        // 超过6秒没有识别结果时返回null
        Result.JsonResult res = mResults.poll(6000, TimeUnit.MILLISECONDS);
        // Re-read after the wait because the task may fail during the 6 seconds; a null with no
        // error simply means a timeout.
        decodeError = mDecodeError;
        if (res == null && decodeError != null) {
            throw decodeError;
        }
        return res;
    }

    /**
     * 写入录音数据；BEGIN时提交解码任务，END时关闭输出流。
     *
     * @throws Exception 异常。
     */
    @Override
    public final synchronized void sendData(byte[] pcm, int offset, int dataLength, SpeechStatus message) throws Exception {
        this.speechStatus = message;
        if (dataLength > 0) {
            // A failed write is only logged, so that chunk is lost while BEGIN and END handling
            // below still runs.
            final OutputStream outputStream = cycleBuffer.asOutputStream();
            if (outputStream != null) {
                try {
                    //写入需识别的数据
                    outputStream.write(pcm, offset, dataLength);
                } catch (IOException e) {
                    CLog.w(TAG, String.valueOf(e));
                }
            }
        }
        //开始录音时提交解码任务，结束录音时关闭输出流
        if (message == SpeechStatus.BEGIN) {
            CLog.i(TAG, "status.begin." + mIsClosed);

            // After close nothing is submitted; before close, each BEGIN queues one more task on
            // the single decode thread.
            if (!mIsClosed) {
                final Callable<Void> callable = new StreamDecodeTask(cycleBuffer);
                executor.submit(callable);
                mIsSubmitBeginCall = true;
            }
        } else if (message == SpeechStatus.END) {
            if (!mIsClosed) {
                //录音结束后关闭输出流，使解码任务读到数据结尾。
                OutputStream outputStream = cycleBuffer.asOutputStream();
                if (outputStream != null) {
                    CLog.d(TAG, "close  OutputStream " + message);
                    // Closing the writer lets the stream passed to onExecute reach its end, which
                    // lets the decode finish.
                    outputStream.close();
                }
            }
        }
    }

    private class StreamDecodeTask implements Callable<Void> {
        InputOutputBuffer cycleBuffer;

        StreamDecodeTask(InputOutputBuffer cycleBuffer) throws IOException {
            if (cycleBuffer != null) {
                this.cycleBuffer = cycleBuffer;
            }
        }

        @Override
        public Void call() throws Exception {
            // Cleared at the start of each run so an error from an earlier task does not reach
            // getResult for this one.
            mDecodeError = null;
            try {
                if (cycleBuffer != null) {
                    onExecute(cycleBuffer.asInputStream());
                } else {
                    onExecute(null);
                }
            } catch (Exception e) {
                CLog.w(TAG, String.valueOf(e));
                // Stored before rethrowing because the Future from submit is discarded, so
                // getResult is where callers see the failure.
                mDecodeError = e;
                throw e;
            }
            return null;
        }
    }

    /**
     * 关闭解码器，停止解码线程
     */
    @Override
    public final synchronized void close() {
        // Runs once; a failure in onClose is printed and does not stop the executor shutdown.
        if (!mIsClosed) {
            try {
                onClose();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (executor != null) {
                // shutdownNow interrupts a running decode task; the closed flag is set only after
                // this, so getResult keeps working while onClose runs.
                executor.shutdownNow();
                executor = null;
            }
            mIsClosed = true;
        }
    }

    @Override
    public final boolean isClosed() {
        return mIsClosed;
    }

    @Override
    public void silence() {
        isSilence = true;
    }
}
