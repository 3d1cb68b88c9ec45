/*
 * Each getCenter call makes a new instance whose Handler is bound to the calling thread's Looper,
 * so getCenter must be called on a thread that has one, or the Handler constructor throws. connect
 * starts a reader thread that opens the socket, posts the connected callback, then posts each
 * chunk it reads. send queues writes on a single-thread executor so they go out in call order. The
 * socket field is shared by the reader thread, the writer and disconnect.
 */
package com.cm.speech.sdk;

import android.os.Handler;

import com.cm.speech.ashmem.log.CLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One raw TCP exchange with a token server. The socket work runs on its own threads; the callbacks
 * run on the looper of the thread that called getCenter, so they may be set after connect. A
 * failed connection, or one closed before any data came, is reported as received null.
 */
public final class TaskCenter {

    public interface OnServerConnectedCallbackBlock {
        void callback();
    }

    public interface OnReceiveCallbackBlock {
        void callback(String data);
    }

    private static final String TAG = "TaskCenter";
    /**
     * Created with the instance, so every callback runs on the Looper of the thread that called
     * getCenter.
     */
    private final Handler handler = new Handler();
    /**
     * One writer thread keeps writes in call order. After disconnect shuts it down, a later send
     * makes execute throw RejectedExecutionException.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private volatile Socket socket;
    /**
     * Volatile because it may be set from any thread and is read in runnables on the handler's
     * thread.
     */
    private volatile OnServerConnectedCallbackBlock connectedCallback;
    private volatile OnReceiveCallbackBlock receivedCallback;

    private TaskCenter() {
    }

    public static TaskCenter getCenter() {
        // Nothing is cached: every call returns a new center with its own handler, socket and
        // writer.
        return new TaskCenter();
    }

    public void setConnectedCallback(OnServerConnectedCallbackBlock callback) {
        connectedCallback = callback;
    }

    public void setReceivedCallback(OnReceiveCallbackBlock callback) {
        receivedCallback = callback;
    }

    public void connect(final String host, final int port) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean received = false;
                try {
                    Socket s = new Socket();
                    // Stored before connecting, so disconnect can close a connection still in
                    // progress and send can use it once connected.
                    socket = s;
                    // Connecting waits up to 5 s. On failure the connected callback is skipped and
                    // the thread ends with a null delivery.
                    s.connect(new InetSocketAddress(host, port), 5000);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked when the runnable runs on the handler thread, so a callback
                            // set after connect but before then still fires.
                            if (connectedCallback != null) {
                                connectedCallback.callback();
                            }
                        }
                    });
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[1024];
                    int n;
                    // Reads until end of stream or an error. Chunks of up to 1024 bytes follow no
                    // message boundaries, so one server reply may arrive split over several
                    // callbacks.
                    while ((n = in.read(buf)) > 0) {
                        received = true;
                        deliver(new String(buf, 0, n, StandardCharsets.UTF_8));
                    }
                } catch (IOException e) {
                    CLog.d(TAG, host + ":" + port + " " + e);
                }
                // null means nothing ever came: a failed connect, an immediate close, or an error
                // before any data. Once data has arrived, the end of the stream is not reported.
                if (!received) {
                    deliver(null);
                }
            }
        }, "TaskCenter").start();
    }

    /**
     * Posting keeps receivers on the looper thread, and they run in the order the chunks were
     * read.
     */
    private void deliver(final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (receivedCallback != null) {
                    receivedCallback.callback(data);
                }
            }
        });
    }

    public void send(final byte[] data) {
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each call's bytes are written and flushed together. An IOException is only
                    // logged, and no callback tells the caller.
                    socket.getOutputStream().write(data);
                    socket.getOutputStream().flush();
                } catch (IOException e) {
                    CLog.d(TAG, "send: " + e);
                }
            }
        });
    }

    public void disconnect() {
        // Writes already queued still run after shutdown, though the socket closed next may make
        // them fail.
        writer.shutdown();
        try {
            if (socket != null) {
                // Closing the socket ends the reader's blocking read with an error; if no data had
                // come yet, a null delivery follows.
                socket.close();
            }
        } catch (IOException e) {
            CLog.d(TAG, "close: " + e);
        }
    }
}
