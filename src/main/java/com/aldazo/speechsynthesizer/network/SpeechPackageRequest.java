/*
 * Sends one URL-encoded POST to the speech server on its own thread and turns the reply into a
 * SpeechPackage. run calls httpUrlConnectionRequest, which opens and retries the connection in
 * getHttpURLConnection and writes the body with setPostParams. It then sends a JSON reply to
 * resolveJSON and any other content type to resolveResponse, which splits a boundary-delimited
 * body into a JSON header and audio bytes. The outcome is a single int: 0 for success, a non-200
 * HTTP code, a 3xxx code, or -1 after cancel. The listener must be set before start; it gets
 * onSuccess or onFailure, then onStatusCode, unless the request was aborted.
 */
package com.aldazo.speechsynthesizer.network;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.aldazo.speechsynthesizer.config.SpeechConstants;
import com.aldazo.speechsynthesizer.data.SpeechPackage;
import com.aldazo.speechsynthesizer.publicutility.SpeechLogger;
import com.aldazo.speechsynthesizer.utility.server.CommonUtility;
import com.cm.speech.android.CFun;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechPackageRequest extends Thread {

    /**
     * resolveResponse prefixes this with "--", so the marker searched in the body is "--" followed
     * by this whole string.
     */
    private static final String BOUNDARY = "--BD**TTS++LIB";

    /**
     * Returned from the catch blocks when cancel has set mIsAborted; getHttpURLConnection returns
     * the same -1, which is not 200 and so passes through httpUrlConnectionRequest unchanged.
     */
    private static final int NETWORK_REQUEST_ABORTED = -1;

    private static final String KEY_SN = "sn";

    private static final String KEY_INDEX = "idx";

    private static final String KEY_ERROR_NO = "err_no";

    private static final String KEY_ERROR_MSG = "err_msg";

    private static final String KEY_ERROR_PERCENT = "percent";

    private final int HTTP_RETRY_MAX = 3;

    private Context mContext;

    private Integer mIndex;

    private List<NameValuePair> mRequestParams;

    private Bundle mParams;

    private SpeechPackage mSpeechPackage;

    /**
     * Holds the last text given to resolveJSON and is used only in log messages; it keeps "no
     * response" if no reply was ever parsed.
     */
    private String mResponseString = "no response";

    private RequestListener mRequestListener;

    /**
     * Set only by cancel. An abort does not stop a blocking connect or read; it makes the
     * resulting failure return -1, and run then skips every listener call.
     */
    private boolean mIsAborted;

    /**
     * Shared by getHttpURLConnection and httpUrlConnectionRequest; each retry replaces it, and the
     * finally block in httpUrlConnectionRequest disconnects only the last one.
     */
    HttpURLConnection mHttpURLConnection = null;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
    final String logPath = "/sdcard/tts/log_time.txt";



    /**
     * params may be null, in which case getHttpURLConnection uses the default connection timeout.
     */
    public SpeechPackageRequest(Context context, Integer index, List<NameValuePair> requestParams, Bundle params) {
        mContext = context;
        mIndex = index;
        mRequestParams = requestParams;
        mParams = params;

    }

    public void setRequestListener(RequestListener requestListener) {
        mRequestListener = requestListener;
    }

    @Override
    public void run() {

        // Runs on this thread, so the listener callbacks below also run here, not on the caller's
        // thread.
        int result = httpUrlConnectionRequest();

        if (mIsAborted) {
            SpeechLogger.logD("request has aborted!");
            return;
        }

        if (mRequestListener != null) {
            if (result == 0) {
                SpeechLogger.logD("request success!");
                mRequestListener.onSuccess(mSpeechPackage);
            } else {
                SpeechLogger.logE("request failed!");
                // Failures report mIndex, the index given at construction, because mSpeechPackage
                // may be missing or incomplete.
                mRequestListener.onFailure(result, mIndex);
            }
            mRequestListener.onStatusCode(result);
        } else {
            SpeechLogger.logD("requestListener is null");
        }

    }


    /**
     * Codes: 3998 for a null stream, 3999 for a missing content type, 3500 for an unusable body,
     * 3003 for a malformed URL or a read timeout, and 3001 or 3004 for other I/O errors with or
     * without a network. If all three attempts return 503, 503 is returned as is.
     */
    public int httpUrlConnectionRequest() {

        try {
            URL url = new URL(SpeechConstants.SERVER_URL);
            int statusCode = getHttpURLConnection(url);

            if (statusCode == 200) {
                InputStream is = mHttpURLConnection.getInputStream();
                if (is == null) {
                    SpeechLogger.logE("getEntity null");
                    return 3998;
                }

                String responseType = mHttpURLConnection.getContentType();
                if (responseType == null) {
                    SpeechLogger.logE("getContentType null");
                    return 3999;
                }

                // The match is exact, so a type such as "application/json; charset=utf-8" takes
                // the multipart branch.
                if (responseType.equals("application/json")) {
                    String line = converStreamToString(is);
                    mSpeechPackage = resolveJSON(line);
                    SpeechLogger.logD("get response with errorcode: " + mResponseString);
                } else {

    					byte[] response = toByteArray(mHttpURLConnection);
                        mSpeechPackage = resolveResponse(response, BOUNDARY);
                    SpeechLogger.logD("get response with audio: " + mResponseString);
                }

                // Only resolveResponse returns null here, when it cannot find both boundary
                // markers.
                if (mSpeechPackage == null) {
                    SpeechLogger.logE("get bad response: " + mResponseString);
                    return 3500;
                }

                // An error-free reply must carry audio. The JSON branch never sets audioData, and
                // a multipart body without a closing marker leaves it unset, so both cases give
                // 3500.
                if (mSpeechPackage.errorNumber == 0 && mSpeechPackage.audioData == null) {
                    SpeechLogger.logE("get bad response, please check server response");
                    return 3500;
                }
           
                return 0;
            } else {
                return statusCode;
            }
        } catch (MalformedURLException e) {
            if (mIsAborted) {
                return NETWORK_REQUEST_ABORTED;
            } else {
                SpeechLogger.logE("MalformedURLException = " + e.toString());
                return 3003;
            }
        } catch (SocketTimeoutException e) {
            if (mIsAborted) {
                return NETWORK_REQUEST_ABORTED;
            } else {
                SpeechLogger.logE("SocketTimeoutException");
                return 3003;
            }
        } catch (IOException e) {
            if (mIsAborted) {
                return NETWORK_REQUEST_ABORTED;
            } else {
                SpeechLogger.logE("IOException type: " + e.toString());
                // Splits I/O failures into 3001 when a network is up and 3004 when there is none.
                boolean isConnected = CommonUtility.isNetworkConnected(mContext);
                if (isConnected) {
                    return 3001;
                } else {
                    return 3004;
                }
            }
        } catch (JSONException e) {
            SpeechLogger.logE("get bad response, expect json, get: " + mResponseString);
            return 3500;
        } finally {
            if (mHttpURLConnection != null) {
                mHttpURLConnection.disconnect();
            }
        }
    }

    public void cancel() {
        mIsAborted = true;
    }

    /**
     * Reads the whole body into memory. A known Content-Length, such as 10000, presizes the
     * buffer; an unknown length (-1) starts it at 4096, and it grows as 4096-byte chunks are
     * appended. The stream is closed even if a read throws.
     */
    public static byte[] toByteArray(final HttpURLConnection httpURLConnection) throws IOException {
        InputStream inputStream = null;
        inputStream = httpURLConnection.getInputStream();
        if (inputStream == null) {
            return null;
        }
        try {
            int contentLength = httpURLConnection.getContentLength();
            if (contentLength < 0) {
                contentLength = 4096;
            }
            final ByteArrayBuffer buffer = new ByteArrayBuffer(contentLength);
            final byte[] tmp = new byte[4096];
            int len = 0;
            while ((len = inputStream.read(tmp)) != -1) {
                buffer.append(tmp, 0, len);
            }
            return buffer.toByteArray();
        } finally {
            inputStream.close();
        }
    }

    /**
     * Decodes with the platform default charset and adds "\n" after every line, so non-empty
     * output always ends with a newline.
     */
    private String converStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
        if (is != null) {
            is.close();
        }
        return sb.toString();
    }

    /**
     * Example: 500, then a socket timeout, then 500 uses all three attempts and returns 500. Three
     * timeouts in a row leave statusCode at its initial -1. A 200 breaks out at once, leaving
     * mHttpURLConnection open for the caller to read.
     */
    public int getHttpURLConnection(URL url) throws IOException {

        int mGetTime = 0;
        int statusCode = -1;

        // Up to HTTP_RETRY_MAX (3) attempts; only non-200 codes and socket timeouts retry, while
        // any other IOException stops at once and is passed to the caller.
        while (mGetTime < HTTP_RETRY_MAX) {

            try {
                mHttpURLConnection = (HttpURLConnection) url.openConnection();
                int connectionTimeout = SpeechConstants.DEFAULT_CONNECTION_TIMEOUT;
                if (mParams != null) {
                    // This Bundle key overrides only the connect timeout; the read timeout below
                    // stays at 10 seconds.
                    connectionTimeout = mParams.getInt("com.aldazo.tts.connection.timeout",
                            SpeechConstants.DEFAULT_CONNECTION_TIMEOUT);
                }
                mHttpURLConnection.setConnectTimeout(connectionTimeout);
                mHttpURLConnection.setReadTimeout(10000);

                mHttpURLConnection.setRequestMethod("POST");
                mHttpURLConnection.setUseCaches(false);
                mHttpURLConnection.setRequestProperty("Connection", "Keep-Alive");
                mHttpURLConnection.setDoInput(true);
                mHttpURLConnection.setDoOutput(true);
                mHttpURLConnection.connect();

                // The body is written after connect(); getResponseCode then finishes the request
                // and blocks until the status line arrives or the read timeout expires.
                setPostParams(mHttpURLConnection.getOutputStream(), mRequestParams);
                statusCode = mHttpURLConnection.getResponseCode();

                if (statusCode != 200) {
                    SpeechLogger.logE("statusCode is : " + statusCode + " start retry : " + mGetTime);
                    mGetTime++;
                } else {
                    break;
                }

            } catch (SocketTimeoutException e) {
                if (mIsAborted) {
                    return -1;
                } else {
                    mGetTime++;
                    SpeechLogger.logE(" SocketTimeoutException start retry : " + mGetTime);
                }
            } catch (IOException e) {
                SpeechLogger.logE("IOException " + e.toString());
                if (mIsAborted) {
                    return -1;
                } else {
                    throw e;
                }
            }
        }

        return statusCode;
    }


    /**
     * Builds a form body such as "tex=a+b&per=0" from the pairs ("tex","a b") and ("per","0").
     * URLEncoder turns spaces into "+", and an empty list sends an empty body.
     */
    public void setPostParams(OutputStream out, final List<NameValuePair> params)
            throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedWriter writer = null;
        for (NameValuePair pair : params) {
            // The builder is empty only before the first pair, so "&" separates pairs and never
            // leads.
            if (!TextUtils.isEmpty(stringBuilder)) {
                stringBuilder.append("&");
            }
            stringBuilder.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            stringBuilder.append("=");
            stringBuilder.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        writer = new BufferedWriter(
                new OutputStreamWriter(out, "UTF-8"));
        writer.write(stringBuilder.toString());
        writer.flush();
        // Closing the writer also closes the connection's output stream, which ends the request
        // body.
        writer.close();

    }


    /**
     * Splits a multipart response into its JSON header part and the audio data part.
     */

    private SpeechPackage resolveResponse(byte[] responseData, String boundary) throws JSONException, UnsupportedEncodingException {

        // Expected layout: marker, JSON header, marker, audio, marker. The header is the bytes
        // after the first marker up to the second, and the audio is the bytes after the second
        // marker up to the third.
        byte[] boundaryBytes = ("--" + boundary).getBytes("utf-8");
        int firstSeparatorMarker = CFun.indexOf(responseData, boundaryBytes, 0);

        if (firstSeparatorMarker < 0) {
            SpeechLogger.logE("firstSeparatorMarker ＝ " + firstSeparatorMarker);
            SpeechLogger.logE("responseData ＝ " + new String(responseData));
            SpeechLogger.logE("boundary ＝ " + new String(boundary));
            return null;
        }
        int secondSeparatorMarker = CFun.indexOf(responseData, boundaryBytes, firstSeparatorMarker + boundaryBytes.length);
        if (secondSeparatorMarker < 0) {
            SpeechLogger.logE("secondSeparatorMarker ＝ " + secondSeparatorMarker);
            SpeechLogger.logE("responseData ＝ " + new String(responseData));
            SpeechLogger.logE("boundary ＝ " + new String(boundary));
            return null;
        }
        byte[] header = CFun.copyBytesOfRange(responseData, firstSeparatorMarker + boundaryBytes.length, secondSeparatorMarker);
        SpeechPackage speechPackage = resolveJSON(new String(header, "utf-8"));

        int audioSeparatorMarker = CFun.indexOf(responseData, boundaryBytes, secondSeparatorMarker + boundaryBytes.length);
        // Without a third marker the header is still returned, but audioData stays unset.
        if (audioSeparatorMarker >= 0) {
            speechPackage.audioData = CFun.copyBytesOfRange(responseData, secondSeparatorMarker + boundaryBytes.length, audioSeparatorMarker);
        }
        return speechPackage;
    }

    private SpeechPackage resolveJSON(String line) throws JSONException {
        mResponseString = line;

        SpeechPackage sp = new SpeechPackage();
        JSONObject json = new JSONObject(line);

        // err_no is read as a string and parsed, so numeric and quoted values both work. A missing
        // key makes the getters throw JSONException, which httpUrlConnectionRequest maps to 3500.
        Integer errorNumber = Integer.valueOf(json.getString(KEY_ERROR_NO));

        // Error replies need only err_msg. Success replies need sn and idx, while percent defaults
        // to 0 when absent.
        if (errorNumber != 0) {
            sp.errorNumber = json.getInt(KEY_ERROR_NO);
            sp.errorMessage = json.getString(KEY_ERROR_MSG);
        } else {
            sp.errorNumber = json.getInt(KEY_ERROR_NO);
            sp.serialNumber = json.getString(KEY_SN);
            sp.index = json.getInt(KEY_INDEX);
            sp.progress = json.optInt(KEY_ERROR_PERCENT, 0);
        }
        return sp;
    }
}
