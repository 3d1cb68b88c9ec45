/*
 * Posts one file to a URL as a multipart/form-data body over HttpURLConnection and reduces the
 * outcome to the SUCCESS or FAILURE string. The body holds a single part named "file", framed by a
 * random boundary. An HTTP 200 response maps to SUCCESS, while any other status, any exception or
 * a null file maps to FAILURE.
 */
package com.cm.speech.ashmem.log.lognet;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class UploadUtils {

    private static final String TAG = "uploadFile";
    /**
     * 10 * 10000000 = 100,000,000 milliseconds, used below for both the connect and the read
     * timeout.
     */
    private static final int TIME_OUT = 10 * 10000000; // 超时时间
    private static final String CHARSET = "utf-8"; // 设置编码

    public static final String SUCCESS = "0";
    public static final String FAILURE = "1";

    /**
     * android上传文件到服务器
     * @param uploadFile 需要上传的文件
     * @param RequestURL 请求的url
     * @return 上传结果（SUCCESS 或 FAILURE）
     */

    public static String uploadFile(File uploadFile, String RequestURL) {
        // The boundary must not occur in the file bytes, and a fresh random UUID per request makes
        // a collision unlikely.
        String boundary = UUID.randomUUID().toString(); // 边界标识 随机生成
        try {
            URL url = new URL(RequestURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setReadTimeout(TIME_OUT);
            conn.setConnectTimeout(TIME_OUT);
            // allow input & output
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // not use cache
            conn.setUseCaches(false);
            conn.setRequestMethod("POST"); // POST method
            conn.setRequestProperty("Charset", CHARSET);// charset
            conn.setRequestProperty("connection", "keep-alive");
            // The same boundary string must open the part and close the body below; the header
            // carries it without the leading dashes.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            if (uploadFile != null) {
                OutputStream os = conn.getOutputStream();
                DataOutputStream ds = new DataOutputStream(os);

                InputStream is = new FileInputStream(uploadFile);
                byte[] bytes = new byte[1024];
                int len = 0;
                // The file is the body's one part, between its headers and the closing boundary.
                ds.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + uploadFile.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
                // Copies the file in 1024-byte reads; len is the count actually read, so the last
                // partial buffer writes only its filled bytes.
                while ((len = is.read(bytes)) != -1) {
                    ds.write(bytes, 0, len);
                }
                is.close();
                ds.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));

                ds.flush();

                // Reading the status completes the request, so this blocks until the server
                // answers or the timeout ends.
                int response_code = conn.getResponseCode(); // 响应状态-码
                Log.e(TAG, "response code:" + response_code);

                if (response_code == 200) {
                    return SUCCESS;
                } else {
                    return FAILURE;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return FAILURE;
    }

}
