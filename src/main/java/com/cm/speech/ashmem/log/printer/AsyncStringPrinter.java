/*
 * Moves log lines off the caller thread. println queues each line with its printer, and one static
 * worker thread shared by every subclass instance drains the queue in order, calling doPrintln.
 * The worker starts lazily on the first queued line; if its thread ends, the started flag is
 * cleared so the next println launches a new, higher-numbered thread.
 */
package com.cm.speech.ashmem.log.printer;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

abstract class AsyncStringPrinter extends StringPrinter {

    private static final String TAG = "AsyncStringPrinter";

    private static Worker mWorker = new Worker();

    @Override
    public final void println(int priority, String content) {
        // priorities above Log.ERROR are written synchronously
        if (priority > Log.ERROR) {
            doPrintln(content);
            return;
        }

        // Called on every line; once the flag is set, it returns without starting a thread.
        mWorker.tryStart();
        mWorker.enqueue(this, content);
    }

    protected abstract void doPrintln(String content);

    private static class PrintMsg {

        private AsyncStringPrinter mPrinter;
        private String mLog;

        PrintMsg(AsyncStringPrinter printer, String log) {
            mPrinter = printer;
            mLog = log;
        }
    }

    private static class Worker implements Runnable {

        /**
         * Unbounded queue, so put never waits for space, and messages keep their insertion order.
         */
        private BlockingQueue<PrintMsg> mLogQueue = new LinkedBlockingDeque<>();

        private final AtomicBoolean mIsStarted = new AtomicBoolean(false);
        private int mAsyncCount = 0;

        private void tryStart() {
            synchronized (mIsStarted) {
                if (!mIsStarted.getAndSet(true)) {
                    Thread t = new Thread(this);
                    t.setPriority(Thread.MIN_PRIORITY);
                    t.setName("AsyncStringPrinter" + "-" + ++mAsyncCount);
                    t.start();
                    Log.d(TAG, "Start Writer Thread! " + t.getName());
                }
            }
        }

        private void enqueue(AsyncStringPrinter printer, String log) {
            try {
                mLogQueue.put(new PrintMsg(printer, log));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            Log.d(TAG, "Writer Thread Start! ");
            try {
                PrintMsg msg;
                // take blocks while the queue is empty and never returns null, so the loop ends
                // only when the thread is interrupted.
                while ((msg = mLogQueue.take()) != null) {
                    msg.mPrinter.doPrintln(msg.mLog);
                }
            } catch (InterruptedException e) {
                Log.w(TAG, "Poll Log Failed! ", e);
            }
            // Clearing the flag under the same lock as tryStart lets the next enqueue start a
            // replacement thread.
            synchronized (mIsStarted) {
                mIsStarted.set(false);
            }
            Log.d(TAG, "Writer Thread Exit! ");
        }
    }
}
