/*
 * Prepares a recognition request and decodes its reply. Each constructor copies the caller's map
 * and stamps sid, idx, ext_sn and, in two of them, pkg_store under the "decoder_server." prefix.
 * getJsonParams reads those prefixed keys back into a flat JSON object of strings. resolveResponse
 * splits a server body into DES-decrypted text and raw audio, packed inside an HttpResult.
 */
package com.cm.speech.http;

import com.cm.speech.android.CFun;
import com.cm.speech.android.CipherUtil;
import com.cm.speech.asr.Er;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpRunnable implements Runnable {
    private static final String TAG = "HttpRunnable";
    /**
     * getJsonParams looks up prefix + name but writes only the bare name into the JSON.
     */
    private static final String PARAM_KEY_PREFIX = "decoder_server.";
    /**
     * Keys that must all be present; split then trim turns " idx" into "idx".
     */
    private static final String PARAM_BASIC = "app, idx, sid, pid, svad, devid, ver, pfm, protocol, ext_sn";
    /**
     * Sent only with the first package, index 1 or -1, and only when present in the map.
     */
    private static final String PARAM_PKG_FIRST_OPTIONAL = "app_param, pkg_store";
    private final String sid;
    private final Map<String, Object> mParam;
    private final int idx;
    private final byte[] blkData;
    /**
     * Set only by the six-argument constructor; the other two send ext_sn as Integer 0.
     */
    private String ext_sn;

    public HttpRunnable(byte[] blkData, Map<String, Object> params, String uuid, int recordIdx) {
        this.blkData = blkData;
        sid = uuid;
        idx = recordIdx;
        // The copy keeps the stamped keys out of the caller's map, and the stamped keys override
        // any caller keys with the same name.
        Map<String, Object> p = new HashMap<>(params);
        p.put(PARAM_KEY_PREFIX + "sid", sid);
        p.put(PARAM_KEY_PREFIX + "ext_sn", 0);
        p.put(PARAM_KEY_PREFIX + "idx", recordIdx);
        mParam = p;
    }

    public HttpRunnable(byte[] blkData, Map<String, Object> params, String uuid, int recordIdx, String pkgStore) {
        this.blkData = blkData;
        sid = uuid;
        idx = recordIdx;
        Map<String, Object> p = new HashMap<>(params);
        p.put(PARAM_KEY_PREFIX + "sid", sid);
        p.put(PARAM_KEY_PREFIX + "ext_sn", 0);
        p.put(PARAM_KEY_PREFIX + "idx", recordIdx);
        p.put(PARAM_KEY_PREFIX + "pkg_store", pkgStore);
        mParam = p;
    }

    public HttpRunnable(byte[] buffer, Map<String, Object> params, String uuid, String extSn, int recordIdx, String pkgStore) {
        this.blkData = buffer;
        sid = uuid;
        this.ext_sn = extSn;
        idx = recordIdx;
        Map<String, Object> p = new HashMap<>(params);
        p.put(PARAM_KEY_PREFIX + "sid", sid);
        p.put(PARAM_KEY_PREFIX + "ext_sn", extSn);
        p.put(PARAM_KEY_PREFIX + "idx", recordIdx);
        p.put(PARAM_KEY_PREFIX + "pkg_store", pkgStore);
        mParam = p;
    }

    /**
     * 解析服务器返回的数据
     */
    private HttpResult resolveResponse(byte[] responseContent, String boundary) throws Exception {
        String text;
        byte[] audio = null;
        HttpResult result = new HttpResult();
        // Expected body: encrypted text, then "--"+boundary, then audio, then the same marker
        // again.
        String flag = "--" + boundary;
        byte[] flagByte = flag.getBytes("utf-8");
        int flagIndex = CFun.indexOf(responseContent, flagByte, 0);
        // No marker: the whole body is the encrypted text and audio stays null.
        if (flagIndex < 0) {
            byte[] textByteArrays = responseContent;
            byte[] textResult = CipherUtil.decrypt("DES", "DES/ECB/PKCS5Padding",
                    CFun.getDESKey(), null, textByteArrays);
            text = new String(textResult, "utf-8");
            result.text = text;
            return result;
        }

        byte[] textByteArrays = new byte[flagIndex];
        System.arraycopy(responseContent, 0, textByteArrays, 0, textByteArrays.length);
        byte[] textResult = CipherUtil.decrypt("DES", "DES/ECB/PKCS5Padding",
                CFun.getDESKey(), null, textByteArrays);
        text = new String(textResult, "utf-8");
        result.text = text;

        // Searching from just past the first marker keeps it from matching itself. With boundary
        // "b", 8 text bytes, "--b", 5 audio bytes, "--b": flagIndex 8, endIndex 16, audio length
        // 16 - 8 - 3 = 5.
        int endIndex = CFun.indexOf(responseContent, flagByte, flagIndex + flagByte.length);
        // Without a second marker after the first, only the text is returned.
        if (endIndex > flagIndex) {
            byte[] audioByteArrays = new byte[endIndex - flagIndex - flagByte.length];
            System.arraycopy(responseContent, flagIndex + flagByte.length, audioByteArrays, 0,
                    audioByteArrays.length);
            audio = audioByteArrays;
            result.audio = audio;
        }
        return result;
    }

    /**
     * 处理参数
     */
    private JSONObject getJsonParams(Map<String, Object> params) throws IOException, JSONException {
        JSONObject json = new JSONObject();
        // Read first because it picks the optional keys; a missing idx throws IOException.
        int switchIdx = (Integer) getEssentialParam(params, PARAM_KEY_PREFIX + "idx");
        String[] basicArray = PARAM_BASIC.split(",");
        for (String element : basicArray) {
            element = element.trim();
            if (element != null && !element.equals("")) {
                // String.valueOf sends every value as text, so an ext_sn of 0 becomes "0".
                json.put(element, String.valueOf(getEssentialParam(params, PARAM_KEY_PREFIX + element)));
            }
        }
        // Math.abs makes both 1 and -1 count as the first package.
        if (1 == Math.abs(switchIdx)) {
            String[] pkgFirstOptionalArray = PARAM_PKG_FIRST_OPTIONAL.split(",");
            for (String element : pkgFirstOptionalArray) {
                element = element.trim();
                Object value = params.get(PARAM_KEY_PREFIX + element);
                if (value != null) {
                    json.put(element, String.valueOf(value));
                }
            }
        }
        return json;
    }

    private Object getEssentialParam(Map<String, Object> params, String key) throws IOException {
        Object value = params.get(key);
        if (value == null) {
            throw new IOException(Er.setErrorInfo(Er.ErDescriptor.ERROR_SERVER_ESSENTIAL_PARAM + key));
        }
        return value;
    }

    @Override
    public final void run() {
        try {
            final long s = System.currentTimeMillis();
            final long e = System.currentTimeMillis();
            new StringBuilder().append(sid).append(".").append(idx).append(".time.=").append(e - s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
