/*
 * Base for a request that runs on its own thread and reports progress through a blocking queue of
 * Info events. run posts enter, calls the subclass's onExecute unless a cancel was seen, then
 * posts exit, carrying the exception if one escaped. A consumer thread calls notice to take events
 * in order. cancel may come from another thread: it sets the volatile flags, clears the shared
 * PacketQueue, interrupts the worker when forced, and then calls onCancel.
 */
package com.cm.speech.asr;

import com.cm.speech.packet.PacketQueue;
import com.cm.speech.ashmem.log.CLog;

import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

abstract class AbsReq implements IReq {
    protected final String argsDefineFile;
    protected final Console mConsole;
    protected final String tag;
    protected final String userArgsString;
    protected Map<String, Object> mParams;
    private final BlockingDeque<Info> infoList;
    private Thread workingThread;
    private volatile boolean isCanceled;
    private volatile boolean isForceCanceled;

    public AbsReq(Console console, String tag, String args) {
        this.argsDefineFile = "args-config.xml";
        this.infoList = new LinkedBlockingDeque<>();
        mConsole = console;
        this.tag = tag;
        userArgsString = args;
    }

    protected abstract byte[] getLicenseInfo();

    protected abstract void onExecute();

    protected abstract void onCancel(boolean force);

    @Override // com.cm.speech.asr.IReq
    public final Info notice() {
        // Blocks until an event arrives; returns null instead when the waiting thread is
        // interrupted.
        try {
            return this.infoList.take();
        } catch (InterruptedException e) {
            CLog.u("exception", e.getMessage());
            return null;
        }
    }

    /**
     * A failure of put is logged and not propagated to the caller.
     */
    protected final void addInfo(Info info) throws Exception {
        try {
            this.infoList.put(info);
        } catch (Exception e) {
            CLog.u("exception", e.getMessage());
        }
    }

    @Override // com.cm.speech.asr.IReq
    public final void cancel(boolean force) {
        CLog.d(this.tag, "cancel ,force=" + force);
        this.isCanceled = true;
        this.isForceCanceled = force;
        PacketQueue.getInstance().clear();
        if (force) {
            Thread workingThread = this.workingThread;
            if (workingThread != null) {
                workingThread.interrupt();
            }
        }
        onCancel(force);
    }

    @Override // java.lang.Runnable
    public final void run() {
        // If cancel ran before the thread started, the body is skipped and neither enter nor exit
        // is posted.
        if (!this.isCanceled) {
            try {
                addInfo(new Info("enter", null));
                // Recorded so a forced cancel can interrupt this thread, and cleared in finally so
                // a later cancel does not interrupt a thread that has moved on.
                this.workingThread = Thread.currentThread();
                this.workingThread.isInterrupted();
                if (!this.isCanceled && !this.isForceCanceled) {
                    onExecute();
                }
                addInfo(new Info("exit", null));
            } catch (Exception e) {
                CLog.u("exception", e.getMessage());
                try {
                    addInfo(new Info("exit", e));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } finally {
                this.workingThread = null;
            }
        }
    }

    protected final boolean isCanceled() {
        return this.isCanceled;
    }

    protected final boolean isForceCanceled() {
        return this.isForceCanceled;
    }
}
