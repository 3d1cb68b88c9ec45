/*
 * Groups the integer codes for SDK failures: a result error, a timeout, a general error and a
 * failed connection.
 */
package com.cm.speech.localservice.results;

public class ErrorCode {
    public static final int SDK_ERROR_RESULT_ERROR = 102;
    public static final int SDK_ERROR_TIME_OUT = 1000;
    public static final int SDK_ERROR = 1001;
    public static final int SDK_ERROR_CONNECTFAILED = 1003;
}
