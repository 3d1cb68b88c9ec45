package com.cm.speech.asr;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class Console {

    /** Context全局参数 */
    private final Context context;

    private final String TAG = "Console";
    private int mCurrReqID = 0;

    private final HashMap<String, ExecutorService> mReqTypeExs = new HashMap<>();

    private final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "Console #" + mCount.getAndIncrement());
        }
    };

    /**
     * @param context Android App Context. Can't be NULL.
     */
    public Console(Context context) {
        // Keeping the application context avoids holding on to an Activity; a null context throws
        // here.
        this.context = context.getApplicationContext();
    }

    /**
     * 获取ASR的全局context
     *
     * @return context
     */
    public Context getContext() {
        return context;
    }

    @Override
    protected void finalize() throws Throwable {
        // shutdown all thread pools
        for (Map.Entry<String, ExecutorService> m : mReqTypeExs.entrySet()) {
            // shutdown lets queued requests finish but accepts no new ones.
            m.getValue().shutdown();
        }

        super.finalize();
    }

    /**
     * Creates a request instance and submits it into the running thread of its type.
     *
     * @param type           request type, only "asr" is supported.
     * @param userArgsString user's params.
     * @return the request instance.
     * @throws Exception if the type is not supported
     */
    public IReq askReq(String type, String userArgsString) throws Exception {
        Log.d("cmcmcm","userArgsString-->"+userArgsString);
        // The counter is incremented without a lock, so concurrent calls can lose increments.
        mCurrReqID++;
        // A null type throws NullPointerException here instead of the unsupported-type exception.
        if (type.equals(IReq.TYPE_REQ_ASR)) {
            // call ASR Request
            AsrReq newASR = new AsrReq(this, userArgsString);

            // submit ASR Request to runnable thread
            synchronized (mReqTypeExs) {
                // Each request type gets one lazily created single-thread executor, so requests of
                // that type run one at a time in submit order.
                if (!mReqTypeExs.containsKey(type)) {
                    mReqTypeExs.put(type, Executors.newSingleThreadExecutor(sThreadFactory));
                }
                mReqTypeExs.get(type).submit(newASR);
            }

            return newASR;

        } else {
            throw new Exception(Er.setErrorInfo(Er.ErDescriptor.ERROR_NON_SUPPORT_REQUEST_TYPE + type));
        }
    }


}
