/*
 * Holds one block of bytes, its index and a silenceEnd value that defaults to zero.
 */
package com.cm.speech.http;

public class HttpReqData {
    public int silenceEnd = 0;
    public byte[] blkData;
    public int idx;
}
