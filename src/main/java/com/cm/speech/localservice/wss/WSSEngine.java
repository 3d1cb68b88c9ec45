/*
 * Runs speech sessions on one shared WSSEngine. sendData queues DataInfo chunks, and a chunk with
 * index 0 clears the queue, closes the previous WSClient and opens a new one. When the socket
 * opens, a pool thread drains the queue in sendWSSData: it sends the header before chunk 0, the
 * audio of each chunk, and the end marker for a negative index. Replies reach back in arrival
 * order on messageExecutor, while close and failure reach back directly on the calling thread.
 */
package com.cm.speech.localservice.wss;

import android.text.TextUtils;
import android.util.Log;

import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.localservice.BaseTenant;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import okhttp3.WebSocket;

public class WSSEngine extends BaseTenant {

    private final String TAG = "WSSEngine";
    /**
     * Unbounded, so put never blocks the caller; it is shared across sessions and cleared when a
     * new session starts.
     */
    private final BlockingDeque<DataInfo> infoList = new LinkedBlockingDeque<>();
    /**
     * Points to the current session's client; a drain loop stops once this no longer equals the
     * client it started with.
     */
    private volatile WSClient ws = null;
    /**
     * One flag for all sessions: set by the loop that sends the end marker and cleared on every
     * onOpen.
     */
    private volatile boolean isFinish = false;
    /**
     * Cached pool: each onOpen gets its own task; messages are delivered in order on
     * messageExecutor.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();
    private final ExecutorService messageExecutor = Executors.newSingleThreadExecutor();

    private static WSSEngine helper;

    public WSSEngine() {
        speechCallBack = new SpeechCallBack() {
            @Override
            public void onOpen(final WebSocket webSocket) {
                // Cleared before the drain task starts, so an earlier session's end does not stop
                // the new loop at once.
                isFinish = false;
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendWSSData(webSocket);
                    }
                });
            }

            @Override
            public void onMessage(final String text) {
                CLog.d(TAG, "onMessage result = " + text);
                messageExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // An empty reply becomes code -1; because WSClient swaps empty text for
                        // the sid, this happens only when the sid is empty too.
                        if (back != null) {
                            if (TextUtils.isEmpty(text)) {
                                back.onComplete(-1, "failed");
                            } else {
                                back.onComplete(0, text);
                            }
                        }
                    }
                });
            }

            @Override
            public void onClose(String sid) {
                CLog.d(TAG, "onClose result = " + sid);
                if (back != null) {
                    back.onClosed();
                }
            }

            @Override
            public void onFailure(String sid) {
                CLog.d(TAG, "onFailure result = " + sid);
                if (back != null) {
                    back.onFailed(sid);
                }
            }


        };
    }

    public static WSSEngine getHelper() {
        if (null == helper) {
            synchronized (WSSEngine.class) {
                if (null == helper) {
                    helper = new WSSEngine();
                }
            }
        }
        return helper;
    }

    public WSClient getWebClient() {
        return ws;
    }

    @Override
    public synchronized void sendData(final Object data) {
        CLog.d("WSSEngine", "send data:" + ((DataInfo) data).getIndex());
        try {
            if (((DataInfo) data).getIndex() == 0 && infoList != null) {
                infoList.clear();
                if (ws != null) {
                    ws.closeConnection();
                }
            }
            infoList.put((DataInfo) data);
        } catch (Exception e) {
            e.printStackTrace();
            CLog.u("exception",e.getMessage());
        }
        // openConnection returns before the handshake; draining starts only from onOpen.
        if (((DataInfo) data).getIndex() == 0) {
            Log.d(TAG, "websocketclient created in method send data"+Thread.currentThread().getId());
            ws = new WSClient(((DataInfo) data).getSid(), speechCallBack);
            ws.openConnection();
        }
    }

    /**
     * Runs on a pool thread until the end marker arrives or a newer session replaces its client.
     * take() blocks, and while the socket is
     * not connected the loop spins without waiting.
     */
    private void sendWSSData(WebSocket webSocket) {
        // Snapshots the client this loop serves; when ws no longer equals it, a newer session has
        // started.
        final WSClient client = ws;
        try {
            while (!isFinish && ws != null && ws == client) {
                if (ws.isConnect()) {
                    final DataInfo info = infoList.take();
                    synchronized (this) {
                        // Example: a stale loop blocked in take() wakes with the new chunk 0 while
                        // sendData still holds the lock. It waits here, sees the new ws, and puts
                        // chunk 0 back at the head for the new loop.
                        if (ws != client) {
                            infoList.putFirst(info);
                            break;
                        }
                    }
                    if (info != null) {
                        CLog.d(TAG, "thread：" + Thread.currentThread().getId() + ":send data:" + info.getIndex() + "at thread:"+Thread.currentThread().getId());
                        // The header goes out first, then chunk 0 falls through and its audio is
                        // sent like any other chunk.
                        if (info.getIndex() == 0) {
                            ws.sendHead(webSocket);
                        }
                        // a negative index marks the end of the audio
                        if (info.getIndex() < 0) {
                            // Each end-marker send is skipped once the connection is no longer up.
                            if (ws != null && ws.isConnect()){
                                ws.sendEndAsr(webSocket);
                            }

                            if (ws != null && ws.isConnect()){
                                ws.sendEndAsr(webSocket);
                            }

                            if (ws != null && ws.isConnect()){
                                ws.sendEndAsr(webSocket);
                            }
                            
                            // Only the current session's loop may finish. If ws was replaced
                            // meanwhile, ws and isFinish are left alone for the new session, and
                            // this loop still exits because ws differs from client.
                            synchronized (this) {
                                if (ws == client) {
                                    isFinish = true;
                                    ws = null;
                                }
                            }
                            // The loop condition now fails, so the loop ends.
                            continue;
                        }
                        if (ws != null) {
                            ws.sendData(webSocket, info);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            CLog.u("exception",e.getMessage());
        }
    }

    private SpeechCallBack speechCallBack;

    public void closeConnection() {
        // Reads the volatile field once, so the null check and the close act on the same client.
        WSClient ws = this.ws;
        if (ws != null) {
            ws.closeConnection();
        }
    }

}
