/*
 * Immutable holder for one chunk of session audio. The byte array is stored as passed, so later
 * changes the caller makes to it show through getData.
 */
package com.cm.speech.localservice.wss;

/**
 * One chunk of a session's audio: its sid, its index (0 opens the session, a negative one ends it)
 * and its bytes.
 */
public class DataInfo {
    private final String sid;
    private final int index;
    private final byte[] data;

    public DataInfo(String sid, int index, byte[] data) {
        this.sid = sid;
        this.index = index;
        this.data = data;
    }

    public String getSid() {
        return sid;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getData() {
        return data;
    }
}
