/*
 * Maps a numeric language id to a short language code through a fixed chain of comparisons;
 * getLanguageCode is static and needs no instance.
 */
package com.cm.speech.sdk.util;

public final class LanguageUtil {
  private static LanguageUtil instance;
  private final String tag = "TenantUtil";

  public LanguageUtil() {
  }

  public static LanguageUtil getInstance() {
    if (instance == null) {
      instance = new LanguageUtil();
    }
    return instance;
  }

  /**
   * Ids 1 to 6 give zh, en, kr, jp, th and es; any other id returns an empty string.
   */
  public static String getLanguageCode(int language) {
    String lang = "";

    if (language == 1) {
      lang = "zh";
    } else if (language == 2) {
      lang = "en";
    } else if (language == 3) {
      lang = "kr";
    } else if (language == 4) {
      lang = "jp";
    } else if (language == 5) {
      lang = "th";
    } else if (language == 6) {
      lang = "es";
    }
    return lang;
  }
}
