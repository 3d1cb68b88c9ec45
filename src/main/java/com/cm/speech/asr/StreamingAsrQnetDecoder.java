/*
 * Streams audio to a recognition service through one StreamingQnet channel that both takes audio
 * packets and delivers results. onExecute reads fixed 720-byte packets and passes them to
 * sendData, which numbers them, caches them and offers them to the channel; the negated-number end
 * packet goes out only once speechStatus is END. Results come back through the channel callback in
 * StreamingHttp, which forwards semantics and resource packages once each and holds tts packages
 * in TTSList until they can be forwarded in ascending tts number. When semantics or resource
 * packages are missing, they are rebuilt from tts package 1. start must run before onExecute, and
 * onClose drops the cache and the channel.
 */
package com.cm.speech.asr;

import android.text.TextUtils;
import android.util.Log;

import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.qnet.QnetRequestParams;
import com.cm.speech.qnet.QnetSetting;
import com.cm.speech.http.HttpReqData;
import com.cm.speech.http.HttpResult;
import com.cm.speech.http.Result;
import com.cm.speech.http.Result.JsonResult;
import com.cm.speech.http.StreamingQnet;

import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class StreamingAsrQnetDecoder extends AsrDecoder {
    protected final String TAG = "StreamingAsrQnetDecoder";
    private final Object syncObject = new Object();
    StreamingHttp http;
    /**
     * Every packet sent so far, in send order; onClose sets it to null.
     */
    LinkedList<HttpReqData> dataCache = new LinkedList<>();
    /**
     * Last packet number handed out; pre-incremented, so the first packet is 1.
     */
    private int mIdx;
    private String extSn;
    private long extTs;
    private int extNum;

    public StreamingAsrQnetDecoder(Map<String, Object> params, String sid, String extSn, long extTs, int extNum) throws Exception {
        super(params, sid);
        this.extSn = extSn;
        this.extTs = extTs;
        this.extNum = extNum;
    }

    @Override
    protected void onExecute(InputStream rawData) throws Exception {
        try {
        Log.d(TAG, "sonExecute开始");
        // A null stream sends nothing at all, not even the end packet.
        if (rawData == null) {
            Log.d(TAG, "streamingasrqnet decoder 这里数据为空了");
        } else {
            boolean isEof = false;
            Map<String, Object> params = new HashMap<>(mParams);
            int sampleRate = (int) params.get("audio.sample");
            int time = (int) params.get("decoder_server.package_len_mills");
            // The packet size is fixed; sampleRate and time are read only for the log line.
            int length = 720;// 每包固定720字节
            byte[] buf = new byte[length];
            int len = length;
            int bufLen = 0;
                Log.i(TAG, "sampleRate=" + sampleRate + ",time=" + time + ",bvLen=" + length);
            while (!isClosed()) {
                bufLen = 0;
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
                        Log.d("qnetdbg", "eof的值为：" + isEof + "length:" + length + ";len:" + bufLen);
                        break;
                    }
                    bufLen += len;
                }
                // End of stream with nothing read while speech is not yet END: waits 10 ms and
                // reads again without sending anything.
                if (isEof && bufLen == 0 && SpeechStatus.END != speechStatus) {
                    Thread.sleep(10);
                    continue;
                }
                // Once speechStatus is END, the remaining bytes, possibly none, go out as a
                // positive packet before the empty negative packet.
                if (bufLen > 0 || isEof) {
                    if (length != bufLen)
                        Log.e(TAG, "buf.length(" + length + ")!= len(" + bufLen + ")");
                    sendData(buf, bufLen, false);
                }
                // Reaching EOF ends the stream only when speechStatus is END; otherwise the loop
                // waits briefly and keeps reading without sending an empty packet.
                if (isEof && SpeechStatus.END == speechStatus) {
                    Log.d(TAG, "数据读完了，发个负包 !!");
                sendData(new byte[0], 0, true);//单独一个包,只改上包报文为-n
                break;
            }
            }
        }
            Log.d(TAG, "sonExecute开后");
        } catch (UnknownHostException e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }
    }

    @Override
    protected void onClose() throws Exception {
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

    /**
     * Unlike the other decoder, appending and sending here run without syncObject, and every
     * packet number is logged.
     */
    private void sendData(byte[] buf, int len, boolean alone) {
        int idx = ++mIdx;
        if (alone) {
            idx = -idx;
        }
        byte[] blkBuf = new byte[len];
        System.arraycopy(buf, 0, blkBuf, 0, len);
        HttpReqData reqData = new HttpReqData();
        reqData.idx = idx;
        reqData.blkData = blkBuf;
        reqData.silenceEnd = 0;
        dataCache.add(reqData);
        CLog.v(TAG, mSid + ".pkg." + idx);
        http.send(reqData);
    }

    @Override
    public void start() {
        http = new StreamingHttp(mParams, mSid);
        http.call();
    }


    /**
     * Builds the channel request from the decoder parameters and QnetSetting; requestType is "0"
     * for a beginning request and "1" otherwise, and the constructor below always passes false.
     */
    private QnetRequestParams createQnetRequestParams(String extSn, long extTs, int extNum, String sid, boolean isBegin) {

        QnetRequestParams requestParams = new QnetRequestParams();
        //deviceId不为空时优先使用，否则用mParams中的protocol
        String deviceId = QnetSetting.deviceId;
        String protocol = (TextUtils.isEmpty(deviceId) ? (String) mParams.get("decoder_server.protocol") : deviceId);
        requestParams.setProtocol(protocol);
        requestParams.setRequestType(isBegin ? "0" : "1");
        requestParams.setExtSn(extSn);
        // The cast keeps only the low 32 bits of the timestamp.
        requestParams.setExtSnDeltaTs((int) extTs);
        requestParams.setExtSnSeqNum(extNum);
        requestParams.setMt(QnetSetting.appVersion);
        requestParams.setExtSn(String.valueOf(QnetSetting.platform));
        requestParams.setTtsParam((String) mParams.get("decoder_server.tts_param"));
        requestParams.setUserSemantics(QnetSetting.appKey);
        requestParams.setSid(sid);
        requestParams.resetRetryCount();
        requestParams.setDecoderParam(QnetSetting.dnsConfig);
        return requestParams;
    }

    /**
     * Holds the channel and the state that orders results: sourceMap and the two isAdd flags keep
     * semantics and resource to one copy each, and TTSList with ttsIndex releases tts packages in
     * number order.
     */
    class StreamingHttp {
        StreamingQnet qnet;
        /**
         * These flags are plain fields, read and written only inside the channel callback and
         * helpers shown here.
         */
        boolean getFinal = false;
        boolean getBegin = false;
        boolean isAddSemantics = false;
        boolean isAddResource = false;
        /**
         * Next tts number to forward, compared without sign, starting at 1.
         */
        int ttsIndex = 1;

        HashMap<String, Result.JsonResult> sourceMap = new HashMap<>();
        List<Result.JsonResult> TTSList = new LinkedList<>();//暂存的tts结果，按tts序号升序排序后依次add

        public StreamingHttp(Map<String, Object> params, String sid) {
            // The request is always built with isBegin false, so its type is "1".
            qnet = new StreamingQnet(createQnetRequestParams(extSn, extTs, extNum, sid, false));
            qnet.setResponseCallback(new StreamingQnet.ResponseCallback() {
                @Override
                public void onResponse(HttpResult result) {
                    try {
                        JsonResult response = Result.parse(result);
                        if (!getBegin) {
                            getBegin = true;
                        }
                        String pkgType = response.getPkgType();
                        if (response.getEndflag() == 1 || TextUtils.isEmpty(pkgType)) {
                            CLog.i(TAG, "结果result = " + result.text);
                        }else {
                            CLog.i(TAG, "结果result = " + result.text);
                        }
                        if (result.text == null) {
                            CLog.i(TAG, "text为空值");
                        }
                        if (!TextUtils.isEmpty(pkgType)) {
                            CLog.i(TAG,result.text);
                            if ("semantics".equals(pkgType) || "resource".equals(pkgType) || "tts".equals(pkgType)) {
                                CLog.d(TAG, "QNET : " + pkgType + " = " + response.toBundle());
                            }

                            // handleNoTTSResult records a forwarded package in sourceMap, so the
                            // second call below for the same response returns without forwarding
                            // it again.
                            if ("resource".equals(pkgType) || "semantics".equals(pkgType)) {
                                handleNoTTSResult(response);
                            }
                            if ("semantics".equals(pkgType) || "resource".equals(pkgType)) {
                                handleNoTTSResult(response);
                            } else if ("tts".equals(pkgType)) {
                                // Drops a tts package whose number, sign included, equals one
                                // still waiting in TTSList; packages already forwarded and removed
                                // are not checked.
                                if (checkduplicateTTS(response)) {
                                    return;
                                }
                                TTSList.add(response);
                                //tts序号为1时，先把缺失的语义和资源包add回去
                                if (Math.abs(response.getTTSIdx()) == 1) {
                                    //1.拿到getTTSIdx为1的tts result
                                    String stringtts = response.getResponse().toString();
                                    if (!isAddSemantics) {
                                        //2.json解析出语义包
                                        JSONObject object = new JSONObject(stringtts);
                                        // Rebuilds semantics only when asr_content.backend is
                                        // non-empty; if asr_content or backend is absent, org.json
                                        // throws and the catch below ends the session.
                                        if (!TextUtils.isEmpty(object.getJSONObject("asr_content").get("backend").toString())) {
                                            Result.RunningResult running = new Result.RunningResult(object);
                                            //3.addResult语义包
                                            addResultfromTTS(running, "semantics");
                                            isAddSemantics = true;
                                        }
                                    }

                                    if (!isAddResource) {
                                        //2.json解析出资源包
                                        JSONObject object = new JSONObject(stringtts);
                                        // Same as above for asr_content.resource, forwarded as a
                                        // resource package.
                                        if (!TextUtils.isEmpty(object.getJSONObject("asr_content").get("resource").toString())) {
                                            Result.RunningResult running = new Result.RunningResult(object);
                                            //3.addResult资源
                                            addResultfromTTS(running, "resource");
                                            isAddResource = true;
                                        }
                                    }
                                }

                                //排序
                                if (isAddResource && isAddSemantics) {
                                    //把语义和资源都add回去，就可以对中间tts排序了
                                    Collections.sort(TTSList, new TTSCompartor());
                                    //按序add以上已经排好序的TTSList
                                    Iterator iterator = TTSList.iterator();
                                    JsonResult jsonResult;
                                    // One pass over the sorted list forwards the unbroken run
                                    // starting at ttsIndex: with 2, 3 and 5 waiting and ttsIndex
                                    // 2, it forwards 2 and 3, ttsIndex becomes 4, and 5 waits.
                                    while (iterator.hasNext()) {
                                        jsonResult = (JsonResult) iterator.next();
                                        if (Math.abs(jsonResult.getTTSIdx()) == ttsIndex) {
                                            CLog.d(TAG, "ttsIndex = " + ttsIndex);
                                            addResult(jsonResult);
                                            iterator.remove();
                                            ttsIndex++;
                                            // A final tts package closes the channel once it has
                                            // been forwarded in order.
                                            if (jsonResult instanceof Result.FinalResult) {
                                                getFinal = true;
                                                qnet.close();
                                            }
                                        }
                                    }
                                }
                            }else {
                                // Other package types are forwarded at once; a final or error
                                // result closes the channel.
                                addResult(response);
                                if (response instanceof Result.FinalResult ||
                                        response instanceof Result.ExceptionResult) {
                                    getFinal = true;
                                    qnet.close();
                                }
                            }
                        } else {
                            // Responses without a package type are forwarded directly, with the
                            // same closing rule.
                            addResult(response);
                            if (response instanceof Result.FinalResult ||
                                    response instanceof Result.ExceptionResult) {
                                getFinal = true;
                                qnet.close();
                            }
                        }
                        idx = response.getIdx();
                        CLog.v(TAG, mSid + ".get." + idx);
                        if (idx < 0 && qnet != null && !first_end) {
                            first_end = true;
                        }
                    } catch (Exception ex) {
                        // Any failure while handling a response becomes an error result and closes
                        // the channel, ending the session.
                        CLog.u("exception", ex.getMessage());
                        try {
                            addResult(Result.parse(ex));
                            getFinal = true;
                            qnet.close();
                        } catch (Exception exc) {
                            CLog.u("exception", exc.getMessage());
                        }
                    }
                }

                @Override
                public void onResponse(Exception ex) {
                    // Closes the channel and rethrows so the catch turns the exception into an
                    // error result.
                    try {
                        if (qnet != null) {
                            qnet.close();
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

                //最近收到的结果序号
                int idx = 0;
                boolean first_end = false;

            });
        }

        /**
         * Relabels a result rebuilt from tts package 1 as pkgType and clears its tts parameters
         * before forwarding; a failure is forwarded as an error result instead.
         */
        private void addResultfromTTS(JsonResult result, String pkgType) {
            try {
                result.setPkgType(pkgType);
                result.clearTTSParams(pkgType);
                addResult(result);
            } catch (Exception e) {
                CLog.u("exception", e.getMessage());
                try {
                    JsonResult jsonResult = Result.parse(e);
                    addResult(jsonResult);
                } catch (Exception ee) {
                    CLog.u("exception", ee.getMessage());
                }
            }
        }

        private void handleNoTTSResult(JsonResult response) {
            // Only the first non-error package of each type is forwarded and stored; an
            // ExceptionResult is never stored, so a repeat of it is checked again.
            if (!sourceMap.containsKey(response.getPkgType())) {
                if (!(response instanceof Result.ExceptionResult)) {
                    if ("semantics".equals(response.getPkgType())) {
                        if (isAddSemantics) {
                            return;
                        } else {
                            isAddSemantics = true;
                        }
                    }
                    if ("resource".equals(response.getPkgType())) {
                        if (isAddResource) {
                            return;
                        } else {
                            isAddResource = true;
                        }
                    }

                    addResult(response);
                    sourceMap.put(response.getPkgType(), response);
                }
                // A final package closes the channel whether or not it was forwarded above.
                if (response instanceof Result.FinalResult) {
                    getFinal = true;
                    qnet.close();
                }
            }
        }

        private boolean checkduplicateTTS(JsonResult response) {
            //return false 允许加
            Iterator iterator = TTSList.iterator();
            while (iterator.hasNext()) {
                JsonResult jsonResult = (JsonResult) iterator.next();
                if (jsonResult.getTTSIdx() == response.getTTSIdx()) {
                    return true;
                }
            }
            return false;
        }

        class TTSCompartor implements Comparator {
            @Override
            public int compare(Object o1, Object o2) {
                // Orders by number without sign, so a terminal -4 sorts between 3 and 5;
                // subtraction is fine for small tts numbers.
                return Math.abs(((JsonResult) o1).getTTSIdx()) - Math.abs(((JsonResult) o2).getTTSIdx());//升序
            }
        }

        public void call() {
            if (qnet != null) {
                qnet.call();
            }
        }

        public void send(HttpReqData reqData) {
            if (qnet != null) {
                // Hands the packet to the channel's send queue; before start, or after onClose,
                // sendData reaches http while it is null.
                qnet.offerData(reqData);
            }
        }

        public void close() {
            if (qnet != null) {
                qnet.close();
            }
            // Pending tts packages that were never forwarded are discarded on close.
            if (TTSList.size() > 0) {
                TTSList.clear();
            }
        }
    }
}
