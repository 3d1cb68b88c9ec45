// Stand-in for the jc_inter translation SDK's request and result (the SDK is not served): see
// TranslateSDK.
package com.jc_inter.trans.libs;

public class TranslateInfo {
    String sourceLanguageCode;
    String sourceLanguageText;
    String targetLanguageCode;

    public void setSourceLanguageCode(String code) {
        sourceLanguageCode = code;
    }

    public void setSourceLanguageText(String text) {
        sourceLanguageText = text;
    }

    public void setTargetLanguageCode(String code) {
        targetLanguageCode = code;
    }

    public static class TranslateResult {
        private final int status;
        private final String targetText;

        TranslateResult(int status, String targetText) {
            this.status = status;
            this.targetText = targetText;
        }

        public int getStatus() {
            return status;
        }

        public String getTargetText() {
            return targetText;
        }
    }
}
