// Stand-in for the jc_inter translation SDK's callback (the SDK is not served): see TranslateSDK.
package com.jc_inter.trans.libs;

public interface ITranslateObserver {
    void onTranslateError(int errorCode, String errorMessage);

    void onTranslateResult(TranslateInfo.TranslateResult result);
}
