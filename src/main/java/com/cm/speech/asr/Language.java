/*
 * Integer language codes, for example for the service's setLanguage; AUTO is 0.
 */
package com.cm.speech.asr;

public class Language {
    public static final int AUTO = 0;
    public static final int CN = 1;
    public static final int EN = 2;
    public static final int KR = 3;
    public static final int JP = 4;
}
