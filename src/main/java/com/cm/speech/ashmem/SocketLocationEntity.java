/*
 * Drives a filesystem-namespace LocalSocket. connect opens the socket, retrying with growing
 * sleeps. Each write method submits its work to a one-thread executor, so requests go out and
 * replies come back strictly in submission order. writeTimeInfo reads two 8-byte replies and
 * writeScanInfo reads one; each reply is decoded as two native-order ints, a type followed by a
 * value. writeTimeInfo folds the location and mode it finds into one int, while writeScanInfo
 * returns the ack value. Both futures yield null when the socket is not connected or the exchange
 * throws. close releases the streams, the socket and the executor.
 */
package com.cm.speech.ashmem;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import com.cm.speech.ashmem.log.CLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketLocationEntity {
    public static final String TAG = "SocketLocationEntity";
    private LocalSocket socket;

    /**
     * These codes are compared against the first int of each 8-byte reply, and they decide which
     * field the second int fills.
     */
    private final int DIR_WAKEUP_MSG_TYPE = 2;  //唤醒信息{type，角度}
    private final int DIR_SCAN_DATA_TYPE = 0x03; //byteBuffer {type,Scanner}
    private final int DIR_ONESHOT_MODE_TYPE = 0x04; //byteBuffer {Format,模式}
    private final int DIR_STOP_RECORD_PCM = 0x07;

    private OutputStream outputStream;
    private InputStream inputStream;
    ExecutorService service;

    /**
     * retryCount is only ever incremented, so the three retries are spread over the instance's
     * whole lifetime and are not granted per connect call.
     */
    private int retryCount = 0;
    private static final int RETRY_COUNT_MAX = 3;

    public SocketLocationEntity() {
        // A single worker thread, because the socket streams and the reply buffers are shared, so
        // requests run one at a time on the wire.
        service = Executors.newFixedThreadPool(1, new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "Console #" + mCount.getAndIncrement());
                thread.setPriority(Thread.MAX_PRIORITY);
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                return thread;
            }
        });
    }

    public void connect(byte[] params) {
        try {
            CLog.d(TAG, "connect() called");
            // An already connected socket is reused, so repeated connect calls open nothing new.
            if (socket == null || !socket.isConnected()) {
                socket = new LocalSocket();
                CLog.d(TAG, "begin connect");
                socket.connect(new LocalSocketAddress("/data/local/ipc/bf_dir",
                        LocalSocketAddress.Namespace.FILESYSTEM));

                CLog.d(TAG, "end connect");
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
                // This early return leaves the socket object assigned even though its streams are
                // unusable.
                if (outputStream == null || inputStream == null) {
                    return;
                }
                CLog.i(TAG, "connect");
            }
        } catch (Exception e) {
            Log.i(TAG, "connect error" + e.getMessage());
            CLog.u("exception", e.getMessage());
            try {
                // Since retryCount is incremented before the sleep, the successive waits are 500,
                // 1000 and 1500 ms. A fourth failure sees 3 < 3 as false and gives up.
                if (retryCount++ < RETRY_COUNT_MAX){
                    Thread.sleep(retryCount * 500);
                    connect(params);
                }
            } catch (InterruptedException e1) {
                CLog.u("exception", e.getMessage());
            }
        }
    }


    public Future<Integer> writeTimeInfo(final byte[] timeInfo) {
        return service.submit(new Callable<Integer>() {
            @Override
            public Integer call() {
                if (socket != null && socket.isConnected()) {
                    try {
                        CLog.d(TAG, "loc.begin");
                        if (outputStream != null) {
                            outputStream.write(timeInfo);
                        }
                        // block read
                        int firstType = 0;
                        int secondType = 0;
                        int locInfo = 0;
                        int oneshotInfo = 0;
                        try {
                            if (inputStream != null) {
                                // This blocks until the peer replies, or until the timeout set by
                                // writeOneShotFrameNum expires. A timeout lands in the catch below
                                // and leaves type, location and mode at 0.
                                inputStream.read(locationBuffer);
                                int[] ints = byteToIntArray(locationBuffer);
                                firstType = ints[0];
                                if (firstType == DIR_WAKEUP_MSG_TYPE) {
                                    locInfo = ints[1];
                                } else if (firstType == DIR_ONESHOT_MODE_TYPE) {
                                    oneshotInfo = ints[1];
                                } else if (firstType == DIR_STOP_RECORD_PCM) {
                                    CLog.d(TAG, "local record pcm stopped!");
                                }
                            } else {
                                CLog.e(TAG, "inputStream is null");
                            }
                        } catch (Exception e) {
                            CLog.e(TAG, "timeout to read first result");
                            CLog.u("exception", e.getMessage());
                        }
                        // The second reply is read even when the first one failed. Either reply
                        // may carry the wakeup angle or the mode, and the later one overwrites the
                        // earlier.
                        try {
                            if (inputStream != null) {
                                inputStream.read(modeBuffer);
                                int[] ints = byteToIntArray(modeBuffer);
                                secondType = ints[0];
                                if (secondType == DIR_WAKEUP_MSG_TYPE) {
                                    locInfo = ints[1];
                                } else if (secondType == DIR_ONESHOT_MODE_TYPE) {
                                    oneshotInfo = ints[1];
                                }
                            } else {
                                CLog.e(TAG, "inputStream is null");
                            }
                        } catch (Exception e) {
                            CLog.e(TAG, "timeout to read second result");
                            CLog.u("exception", e.getMessage());
                        }
                        CLog.e(TAG, "firstType = " + firstType + " secondType = " + secondType + " location = " + locInfo + " mode = " + oneshotInfo);

                        // For example, location 90 and mode 1 give (90 << 16) | 1 = 5898241.
                        return packedUnsigned1616(locInfo, oneshotInfo);
                    } catch (Exception e) {
                        CLog.u("exception", e.getMessage());
                    }
                }
                return null;
            }
        });
    }

    Future<Integer> writeScanInfo(final byte[] info) {
        return service.submit(new Callable<Integer>() {
            @Override
            public Integer call() {
                if (socket != null && socket.isConnected()) {
                    try {
                        CLog.d(TAG, "write_scan_info.begin");
                        if (outputStream != null) {
                            outputStream.write(info);
                        }
                        // block read
                        if (inputStream != null) {
                            // When inputStream is null, ackBuffer keeps the bytes from the
                            // previous exchange, and those stale bytes are decoded below.
                            inputStream.read(ackBuffer);
                        }
                        int[] ints = byteToIntArray(ackBuffer);
                        CLog.d(TAG, "write_scan_info.end = " + ints[1]);

                        // Only a reply typed as scan data yields a value; any other type falls
                        // through and the future returns null.
                        if (ints[0] == DIR_SCAN_DATA_TYPE) {
                            return ints[1];
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CLog.u("exception", e.getMessage());
                    }
                }
                return null;
            }
        });
    }

    /**
     * Shared per instance. Tasks run one at a time on the single worker thread.
     */
    private byte[] locationBuffer = new byte[8];
    private byte[] modeBuffer = new byte[8];
    private byte[] ackBuffer = new byte[8];


    /**
     * Both ints come out in the platform's native byte order. An 8-byte array gives two ints, and
     * any trailing bytes short of 4 are dropped. clear() resets the position to 0 so the int view
     * starts at the first byte.
     */
    private static int[] byteToIntArray(byte[] b) {
        ByteBuffer bb = ByteBuffer.allocate(b.length);
        bb.order(ByteOrder.nativeOrder());
        bb.put(b);
        ((Buffer) bb).clear();
        int[] tmpValues = new int[b.length / 4];
        bb.asIntBuffer().get(tmpValues);
        return tmpValues;
    }

    /**
     * The frame number goes out without waiting for a reply, and the timeout then bounds every
     * later blocking read on this socket. Because the work runs on the same executor, it takes
     * effect only after earlier queued tasks finish.
     */
    void writeOneShotFrameNum(final byte[] frameNumBytes, final int timeout) {
        service.submit(new Runnable() {
            @Override
            public void run() {
                if (socket != null && socket.isConnected()) {
                    try {
                        CLog.i(TAG, "run: write oneshot frame num");
                        if (outputStream != null) {
                            outputStream.write(frameNumBytes);
                        }
                        socket.setSoTimeout(timeout);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CLog.u("exception", e.getMessage());
                    }
                }
            }
        });
    }

    private static final int RIGHT = 0xFFFF;

    private int packedUnsigned1616(int location, int mode) {
        // Location fills the upper 16 bits and the low 16 bits of mode fill the lower half; a
        // location at or above 65536 loses its high bits in the shift.
        return (location << Short.SIZE) | (mode & RIGHT);
    }

    /**
     * Nothing is done unless a socket exists. shutdownNow interrupts any running task and discards
     * queued ones, and clearing the fields means a later connect builds everything fresh.
     */
    public void close() {
        if (socket != null) {
            CLog.i(TAG, "location close.");
            try {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                if (service != null) {
                    service.shutdownNow();
                    service = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                CLog.u("exception", e.getMessage());
            }
        }
    }
}
