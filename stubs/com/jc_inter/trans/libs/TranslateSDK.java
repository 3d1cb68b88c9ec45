// Stand-in for the jc_inter translation SDK, a client of a cloud translation engine that is not
// served and can't be had here. No translator: on a background thread it answers status 8200 with
// the source text marked with the target language ("(en) 你好"); an empty language code, text or
// app key is refused through onTranslateError.
package com.jc_inter.trans.libs;

import android.content.Context;
import android.text.TextUtils;

public final class TranslateSDK {
    public static final int STATUS_OK = 8200;
    public static final int ERROR_REQUEST = 8400;

    private TranslateSDK() {
    }

    public static void translateAsync(Context context, String appKey, TranslateInfo info, ITranslateObserver observer) {
        new Thread(() -> {
            if (TextUtils.isEmpty(appKey)) {
                observer.onTranslateError(ERROR_REQUEST, "no app key");
            } else if (TextUtils.isEmpty(info.sourceLanguageCode) || TextUtils.isEmpty(info.targetLanguageCode)) {
                observer.onTranslateError(ERROR_REQUEST, "language not supported");
            } else if (TextUtils.isEmpty(info.sourceLanguageText)) {
                observer.onTranslateError(ERROR_REQUEST, "no text");
            } else {
                String text = "(" + info.targetLanguageCode + ") " + info.sourceLanguageText;
                observer.onTranslateResult(new TranslateInfo.TranslateResult(STATUS_OK, text));
            }
        }, "translate").start();
    }
}
