/*
 * Common interface for log outputs that take a priority, a tag and content.
 */
package com.cm.speech.ashmem.log.printer;

public interface Printer {
    void println(int priority, String tag, String content);
}
