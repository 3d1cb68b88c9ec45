/*
 * Writes messages to the Android system log, splitting content longer than
 * MAX_LENGTH_OF_SINGLE_MESSAGE characters into consecutive chunks with the same priority and tag.
 */
package com.cm.speech.ashmem.log.printer;

import android.util.Log;

public class AndroidPrinter implements Printer {

    static final int MAX_LENGTH_OF_SINGLE_MESSAGE = 4063;

    @Override
    public void println(int priority, String tag, String content) {
        if (content.length() <= MAX_LENGTH_OF_SINGLE_MESSAGE) {
            printChunk(priority, tag, content);
            return;
        }

        int l = content.length();
        int offset = 0;
        int count;
        while (offset < l) {
            // count is the end index, clamped to the length: 10000 characters print as 0-4063,
            // 4063-8126 and 8126-10000.
            count = Math.min(offset + MAX_LENGTH_OF_SINGLE_MESSAGE, l);
            printChunk(priority, tag, content.substring(offset, count));
            offset += MAX_LENGTH_OF_SINGLE_MESSAGE;
        }
    }

    void printChunk(int priority, String tag, String content) {
        Log.println(priority, tag, content);
    }
}
