/*
 * Sends form-encoded HTTP POST requests and returns the response body as a string. submitPostData
 * builds the body with getRequestData and writes it with a 3-second connect timeout. On HTTP 200
 * it reads the whole stream through dealResponseResult. Any other status yields "-1", and an
 * IOException yields "err: " plus the exception message.
 */
package com.cm.speech.sdk.utils;

import com.cm.speech.ashmem.log.CLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class PostRequest {
    public static String submitPostData(String url, Map<String, String> params, String encode) {
        // The form text becomes bytes in the platform default charset, and that byte count is sent
        // as Content-Length.
        byte[] data = getRequestData(params, encode).toString().getBytes();
        URL u = null;
        try {
            u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(3000);

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length",
                    String.valueOf(data.length));
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(data);
            // Reading the status code completes the exchange; only 200 leads to reading the body.
            int response = conn.getResponseCode();            //获得服务器的响应码
            if (response == HttpURLConnection.HTTP_OK) {
                InputStream inptStream = conn.getInputStream();
                return dealResponseResult(inptStream);                     //处理服务器的响应结果
            }
        } catch (IOException e) {
            CLog.u("exception", e.getMessage());
            return "err" + ": " + e.getMessage().toString();                  //"err: 错误信息"
        }
        // Reached for any status other than 200, so callers get "-1" instead of a body.
        return "-1";
    }

    //Post请求的参数转换
    public static StringBuffer getRequestData(Map<String, String> params, String encode) {
        // Joins key=value pairs with '&' and URL-encodes values in the given charset; for {a: "x
        // y", b: "1"} in UTF-8 this gives "a=x+y&b=1", ordered as the map iterates.
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(entry.getValue(), encode))
                        .append("&");
            }
            // An empty map makes this call throw; like any exception in this method, it is logged,
            // and the text built so far is returned, here an empty buffer.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"
        } catch (Exception e) {
            CLog.u("exception", e.getMessage());
        }
        return stringBuffer;
    }

    //Post服务器的响应结果
    public static String dealResponseResult(InputStream inputStream) {
        String resultData = null;           //返回的结果数据
        // Copies the stream in 1024-byte chunks until read returns -1; after a read error is
        // logged, the bytes gathered so far are still decoded with the platform default charset.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            CLog.u("exception", e.getMessage());
        }
        resultData = new String(byteArrayOutputStream.toByteArray());
        return resultData;
    }
}
