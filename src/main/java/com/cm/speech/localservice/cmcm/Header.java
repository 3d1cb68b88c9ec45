/*
 * Builds a request header in two steps. getJson assembles a JSON object of fixed values plus the
 * current time, and never reads its intent parameter. getHead turns a string into a 32-byte binary
 * prefix holding a marker byte, the string's length in little-endian order, two fixed bytes and
 * part of an MD5 digest string. getHead needs a string of at least five characters.
 */
package com.cm.speech.localservice.cmcm;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cm.speech.ashmem.log.CLog;
import com.aldazo.speechsynthesizer.utility.MD5Util;

public class Header {


    /**
     * 构建请求 json 字符串（去掉空格）
     * @return
     */
    public static String getJson(Intent intent) {
        JSONObject asrLang = new JSONObject();
        asrLang.put("a", "zh-cn");
        asrLang.put("b", "ja-jp");

        JSONObject mtLang = new JSONObject();
        mtLang.put("from", "zh");
        mtLang.put("to", "ja");

        JSONObject object = new JSONObject();
        object.put("AsrLang", asrLang);
        object.put("MtLang", mtLang);
        object.put("DevId", "ads");
        object.put("Token", "sssss");
        object.put("Sid", "sjsjsjsjjsjjsjsj");
        object.put("Query", "who");
        object.put("platform", "google");
        object.put("Time", System.currentTimeMillis());
        object.put("AudioType", 1);
        object.put("ReqNum", 2);

        String jsonString = JSON.toJSONString(object);
        CLog.d("cmcm", jsonString);
        // Removes every space character from the serialized JSON, including any inside values;
        // tabs and newlines stay.
        String replace = jsonString.replaceAll(" ", "");
        return replace;
    }

    /**
     * 生成 32 字节的请求头
     * @param headStr
     * @return
     */
    public static byte[] getHead(String headStr) {

        // Unwritten bytes stay zero. Byte 0 is the marker 0x01, bytes 1-4 hold the length, bytes
        // 5-6 are fixed, and the digest characters start at byte 7, so bytes 23-31 remain zero
        // when 16 digest bytes are copied.
        byte[] head = new byte[32];
        byte order = 0x01;
        head[0] = order;

        // The length counts chars, not encoded bytes. For 300 characters, int2Byte gives {0x2C,
        // 0x01, 0, 0}.
        byte[] bytes = int2Byte(headStr.length());//json长度
        System.arraycopy(bytes, 0, head, 1, 4);
        head[5] = bytes[2];
        head[6] = bytes[3];
        // Bytes 5 and 6 end up as the constants 5 and 0, because these writes follow the copies
        // just above.
        head[5] = (byte) (5);
        head[6] = (byte) (0);


        // Only the first five characters feed the digest, joined with a constant key string, so
        // substring throws StringIndexOutOfBoundsException when headStr is shorter than five.
        String md5Json = headStr.substring(0, 5);
        String md5sess = "YOUR_SECRET_KEY";
        String md5a = md5Json + md5sess;
        String md5Str = MD5Util.toMd5(md5a.getBytes(), false);
        // Keeps characters 9 through 24 of the digest string, 16 in all, so the digest string must
        // have at least 25 characters; the resulting bytes are copied from position 7 onward.
        String md5 = md5Str.substring(9, 25);
        byte[] bytesMD5 = md5.getBytes();
        System.arraycopy(bytesMD5,0,head,7,bytesMD5.length);

        return head;
    }

    /**
     * Splits an int into four bytes, least significant first; for example, 0x01020304 gives {0x04,
     * 0x03, 0x02, 0x01}.
     */
    private static byte[] int2Byte(int res) {
        byte[] targets = new byte[4];
        targets[3] = (byte) (res >> 24 & 0xff);// 最高位
        targets[2] = (byte) (res >> 16 & 0xff);// 次高位。
        targets[1] = (byte) (res >> 8 & 0xff);// 次低位
        targets[0] = (byte) (res & 0xff);// 最低位

        return targets;
    }
    //将一个byte数组读成一个int
    private int byte2Int(byte[] b){
        // Reverses int2Byte by reading b[0] as the lowest byte, so b needs at least four elements.
        return (b[3] & 0xff) << 24 | (b[2] & 0xff) << 16
                |(b[1] & 0xff) << 8  | b[0] & 0xff;
    }

}
