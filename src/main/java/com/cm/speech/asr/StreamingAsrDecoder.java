/*
 * Streams audio from an InputStream to a recognition server over two HTTP channels: a streaming
 * POST that uploads audio packets and a streaming GET that receives results. onExecute cuts the
 * stream into fixed-size packets and passes each to sendData, which numbers it, keeps it in
 * dataCache and hands it to the POST. The last packet carries a negated number, which marks the
 * end of audio and starts a five-second wait for a final result. dataCache and http are shared
 * between the reading thread and the channel callbacks under syncObject, so either channel's
 * resend callback can replay cached packets. start must run before onExecute because sendData uses
 * http directly, and onClose drops both.
 */
package com.cm.speech.asr;

import android.text.TextUtils;
import android.util.Log;

import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.http.HttpReqData;
import com.cm.speech.http.HttpResult;
import com.cm.speech.http.Result;
import com.cm.speech.http.Result.JsonResult;
import com.cm.speech.http.StreamingGet;
import com.cm.speech.http.StreamingPost;

import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class StreamingAsrDecoder extends AsrDecoder {
    protected final String TAG = "StreamingAsrDecoder";
    private final Object syncObject = new Object();
    StreamingHttp http;
    /**
     * Every packet sent so far, in send order; the resend callbacks replay from it, and onClose
     * sets it to null.
     */
    LinkedList<HttpReqData> dataCache = new LinkedList<>();
    /**
     * Last packet number handed out; sendData pre-increments it, so the first packet is numbered
     * 1.
     */
    private int mIdx;
    private String extSn;
    private long extTs;
    private int extNum;

    public StreamingAsrDecoder(Map<String, Object> params, String sid) throws Exception {
        super(params, sid);
    }

    /**
     * extSn, extTs and extNum go unchanged to StreamingPost; the two-argument constructor leaves
     * them null and zero.
     */
    public StreamingAsrDecoder(Map<String, Object> params, String sid, String extSn, long extTs, int extNum) throws Exception {
        this(params, sid);
        this.extSn = extSn;
        this.extTs = extTs;
        this.extNum = extNum;
    }

    @Override
    protected void onExecute(InputStream rawData) throws Exception {
        try {
        boolean isEof;
        if (rawData == null) {
                //单独一个包,只改上包报文为-n
            sendData(new byte[0], 0, true);
            return;
        }
            Map<String, Object> params = new HashMap<>(mParams);
        int sampleRate = (int) params.get("audio.sample");
        int time = (int) params.get("decoder_server.package_len_mills");
        // Packet size in bytes, evaluated left to right with integer division: a sample rate of
        // 16000 and a package length of 160 ms give 16000*2=32000, /1000=32, *160=5120, /8=640
        // bytes.
        int length = sampleRate * 2 / 1000 * time / 8;
        Log.i(TAG, "onExecute,sampleRate=" + sampleRate + ",time=" + time + ",length=" + length);
        byte[] buf = new byte[length];
        int len;
        int bufLen = 0;
        isEof = false;
        while (!isClosed()) {
            bufLen = 0;
            // Fills buf until a whole packet is read or the stream ends; a zero-length read sleeps
            // 10 ms and tries again, and adding that zero to bufLen changes nothing.
            while (bufLen < length) {
                len = rawData.read(buf, bufLen, length - bufLen);
                if (len == 0){// no data yet, sleep 10ms
                    Thread.sleep(10);
                }
                if (-1 == len) {
                    isEof = true;
                } else {
                    isEof = false;
                }
                if (isEof) {
                    break;
                }
                bufLen += len;
            }
            // At end of stream the bytes read so far are sent as an ordinary positive-numbered
            // packet, even when there are none, and then the empty negative packet follows.
            if (bufLen > 0 || isEof) {
                sendData(buf, bufLen, false);
            }
            if (isEof) {
                sendData(new byte[0], 0, true);//单独一个包,只改上包报文为-n
                break;
            }
        }
        } catch (UnknownHostException e) {
            CLog.u("exception", e.getMessage());
            throw new Exception(e.getMessage());
        }
    }

    @Override
    protected void onClose() throws Exception {
        // Holding syncObject keeps sendData and both resend callbacks from touching dataCache or
        // http while they are cleared and nulled.
        synchronized (syncObject) {
            if (dataCache != null) {
                dataCache.clear();
                dataCache = null;
            }
            if (http != null) {
                http.close();
                http = null;
            }
        }
    }

    private void sendSilenceEnd() {
        int idx = ++mIdx;
        HttpReqData reqData = new HttpReqData();
        reqData.idx = idx;
        reqData.blkData = new byte[0];
        reqData.silenceEnd = 1;
        dataCache.add(reqData);
        http.send(reqData);
    }

    private void sendData(byte[] buf, int len, boolean alone) {
        int idx = ++mIdx;
        if (alone) {
            idx = -idx;
        }
        // Copies only the filled part of buf, because onExecute reuses buf for the next read.
        byte[] blkBuf = new byte[len];
        System.arraycopy(buf, 0, blkBuf, 0, len);
        HttpReqData reqData = new HttpReqData();
        reqData.idx = idx;
        reqData.blkData = blkBuf;
        reqData.silenceEnd = 0;
        // Appending and sending under one lock keeps dataCache in the same order as the packets
        // handed to the POST, so a concurrent resend replays them in that order.
        synchronized (syncObject) {
            dataCache.add(reqData);
            http.send(reqData);
        }
        // Only the terminal packet arms the receive timeout.
        if (idx < 0) {
            http.receiveTimeout();
        }
    }

    @Override
    public void start() {
        Log.d(TAG, "HTTP : 开启了");
        http = new StreamingHttp(mParams, mSid);
        http.call();
    }

    class StreamingHttp {
        StreamingGet get;
        StreamingPost post;
        /**
         * Set once a FinalResult arrives; the timeout task reads it from another thread, hence
         * volatile.
         */
        volatile boolean getFinal = false;
        /**
         * Set by the first GET response; after that the POST resend callback does nothing.
         */
        volatile boolean getBegin = false;
        ScheduledExecutorService timeoutService ;

        /**
         * Results already forwarded, keyed by package type; a second semantics, resource or tts
         * package is dropped as a duplicate.
         */
        HashMap<String, Result.JsonResult> sourceMap = new HashMap<>();

        public StreamingHttp(Map<String, Object> params, String sid) {
            get = new StreamingGet(params, sid);
            get.setResponseCallback(new StreamingGet.ResponseCallback() {
                @Override
                public void onResponse(HttpResult result, boolean isEnd) {
                    try {
                        boolean duplicate = false;
                        JsonResult response = Result.parse(result);
                        if (!getBegin){
                            getBegin = true;
                        }
                        if (!TextUtils.isEmpty(response.getPkgType())) {
                            CLog.i(TAG, "result:"+result.text);
                            if ("semantics".equals(response.getPkgType())
                                    || "resource".equals(response.getPkgType())
                                    || "tts".equals(response.getPkgType())) {
                                Log.d(TAG, "HTTP : " + response.getPkgType() + " = " + response.toBundle());
                                if (sourceMap.containsKey(response.getPkgType())) {
                                    duplicate = true;
                                }
                            }
                        }
                        if (duplicate == false) {
                            // Responses before the end are forwarded whatever their errno; the
                            // last one is forwarded only when errno is 0 and it is not an
                            // ExceptionResult.
                            if (!isEnd || (isEnd && response.getErrno() == 0 && !(response instanceof Result.ExceptionResult))) {
                                addResult(response);
                                sourceMap.put(response.getPkgType(), response);
                            }
                        }
                        if (response instanceof Result.FinalResult) {
                            getFinal = true;
                            get.close();
                        }
                        // The latest result number drives onResend, which replays only packets
                        // numbered above it.
                        idx = response.getIdx();
                        Log.v(TAG,mSid + ".get." + idx);
                        //第一次收到-n后取消重请求
                        if (idx < 0 && get != null && !first_end) {
                            first_end = true;
                            get.cancelResend();
                        }
                    } catch (Exception ex) {
                        // A response that cannot be handled is turned into an error result, except
                        // for the last response, whose failure is only dropped.
                        if (!isEnd) {
                            try {
                                addResult(Result.parse(ex));
                            } catch (Exception e) {
                                CLog.u("exception", e.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onResponse(Exception ex) {
                    // Closes the GET and rethrows so the catch turns the exception into an error
                    // result for the listener.
                    try {
                        if (get != null) {
                            get.close();
                        }
                        throw ex;
                    } catch (Exception e) {
                        CLog.u("exception", e.getMessage());
                        try {
                            JsonResult result = Result.parse(e);
                            addResult(result);
                        } catch (Exception ee) {
                            CLog.u("exception", ee.getMessage());
                        }
                    }
                }

                //最近收到的结果序号，重发时只发之后的包
                volatile int idx = 0;
                // Makes sure cancelResend runs only for the first negative-numbered result.
                volatile boolean first_end = false;
                @Override
                public void onResend() {
                    synchronized (syncObject) {
                        try {
                            if (dataCache != null && dataCache.size() > 0 && post != null){
                                if (dataCache.size() > 0 ) {
                                    for (int i = 0; i < dataCache.size(); i++) {
                                        HttpReqData reqData = dataCache.get(i);
                                        // Compares without sign so the terminal packet counts too:
                                        // after result 3, packets 4, 5 and -6 are resent while 1
                                        // to 3 are skipped.
                                        if (Math.abs(reqData.idx) > idx) {
                                            post.sendData(reqData);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            CLog.u("exception", ex.getMessage());
                        }
                    }
                }
            });
            post = new StreamingPost(params, sid, extSn, extTs, extNum);
            post.setResponseCallback(new StreamingPost.ResponseCallback() {
                @Override
                public void onResponse(Exception ex) {
                    try {
                        JsonResult result = Result.parse(ex);
                        addResult(result);
                    } catch (Exception e) {
                        CLog.u("exception", e.getMessage());
                        try {
                            JsonResult result = Result.parse(e);
                            addResult(result);
                        } catch (Exception ee) {
                            CLog.u("exception", ee.getMessage());
                        }
                    }
                }

                @Override
                public void onResend() {
                    synchronized (syncObject) {
                        try {
                            if (getBegin) {
                                return;
                            }
                            Log.v(TAG, mSid + ".post.resend");
                            if (dataCache != null && dataCache.size() > 0 && post != null) {
                                // Reopens the POST and then sends the whole cache again from
                                // packet 1, since no result has arrived yet.
                                post.reCall();
                                //重发缓存中的全部数据
                                {
                                    for (int i = 0; i < dataCache.size(); i++) {
                                        HttpReqData reqData = dataCache.get(i);
                                        post.sendData(reqData);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            CLog.u("exception", ex.getMessage());
                        }
                    }
                }
            });
        }

        /**
         * The GET is opened before the POST.
         */
        public void call() {
            if (get != null) {
                get.call();
            }
            if (post != null) {
                post.call();
            }
        }

        public void receiveTimeout(){
            // Each call creates a new single-thread executor; only the terminal packet calls it.
            timeoutService = Executors.newSingleThreadScheduledExecutor();
            timeoutService.schedule(new Runnable( ) {
                @Override
                public void run(){
                    if (!getFinal) {
                        Log.w(TAG,mSid+".re:"+System.currentTimeMillis());
                        // Runs five seconds after the terminal packet and asks the GET to handle
                        // the timeout only if no final result has arrived by then.
                        get.receiveTimeout();
                    }
                }
            },5, TimeUnit.SECONDS);
        }

        public void send(HttpReqData reqData) {
            if (post != null) {
                post.sendData(reqData);
            }
        }

        public void close() {
            if (get != null) {
                get.close();
            }
            if (post != null) {
                post.close();
            }
            if (timeoutService != null){
                // shutdownNow also cancels a timeout task that has not run yet.
                timeoutService.shutdownNow();
            }
        }
    }
}
