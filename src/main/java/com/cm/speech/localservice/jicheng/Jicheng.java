/*
 * Translates the first recognized text of a recognition result through an external translation SDK
 * and reports the outcome as JSON. sendData stores the incoming ResultBean in a field and reads
 * the session intent from TenantController to pick the language codes and app key, then calls
 * getTranslate. The SDK's asynchronous observer writes mt_result and error fields into that same
 * stored bean and passes its JSON to the inherited back callback. Because the bean and both
 * language types are instance fields, each request must complete before the next sendData call, or
 * the callback reads the newer values.
 */
package com.cm.speech.localservice.jicheng;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.localservice.BaseTenant;
import com.cm.speech.localservice.TenantController;
import com.cm.speech.localservice.results.ResultBean;
import com.cm.speech.localservice.wss.WSSArgs;
import com.jc_inter.trans.libs.ITranslateObserver;
import com.jc_inter.trans.libs.TranslateInfo;
import com.jc_inter.trans.libs.TranslateSDK;

/**
 * 功能：集成的翻译
 */

public class Jicheng extends BaseTenant {
    private final String TAG = "Jicheng";
    private String sid;
    /**
     * Set only by sendData. Both SDK callbacks dereference it, so getTranslate must not be called
     * on its own before sendData.
     */
    private ResultBean finalResult;
    /**
     * Numeric language types. fromType comes from the result's lang and toType from the intent's
     * range pair, and both are written into the mt_result JSON.
     */
    private int fromType;
    private int toType;
    /**
     * Returns at once; the listener is called later from the SDK observer. An exception thrown
     * while starting the request is only logged, so in that case the listener is never called.
     */
    public void getTranslate(Context context, String appKey, String text, String from, String to, final TranslateListener listener) {
        CLog.i(TAG, "text:" + text + ";from:" + from + ";to:" + to + ";start time:" + System.currentTimeMillis());
        TranslateInfo tInfo = new TranslateInfo();
        tInfo.setSourceLanguageCode(from);
        tInfo.setSourceLanguageText(text);
        tInfo.setTargetLanguageCode(to);
        try {
            TranslateSDK.translateAsync(context, appKey, tInfo, new ITranslateObserver() {
                @Override
                public void onTranslateError(int errorCode, String errorMessage) {// mt 翻译失败
                    CLog.i(TAG, "back time:" + System.currentTimeMillis());
                    CLog.i(TAG, "err msg:" + errorMessage);
                    // Builds the mt_result JSON by concatenation, with the error message as
                    // trans_nbest. The listener receives the SDK's error code as its status.
                    String str = "{\"trans_nbest\":\""+errorMessage+"\",\"from_type\":"+fromType+",\"to_type\":"+toType+"}";
                    finalResult.setMt_result(str);
                    finalResult.getAsr_param().setErr_no(errorCode);
                    listener.onSuccess(errorCode, JSON.toJSONString(finalResult));
                }

                @Override
                public void onTranslateResult(TranslateInfo.TranslateResult tRes) {
                    CLog.i(TAG, "back time:" + System.currentTimeMillis());
                    CLog.i(TAG, "jicheng" + (tRes != null ? tRes.getTargetText() : null));
                    // Only status 8200 counts as success, giving status 0 and pkg_type translate.
                    // A null result or any other status sets err_no to -5003 and reports status
                    // -1.
                    if (tRes != null && tRes.getStatus() == 8200) {
                        String str = "{\"trans_nbest\":\""+tRes.getTargetText()+"\",\"from_type\":"+fromType+",\"to_type\":"+toType+"}";
                        finalResult.setMt_result(str);
                        finalResult.getAsr_param().setPkg_type("translate");
                        listener.onSuccess(0,JSON.toJSONString(finalResult));
                    } else {
                        finalResult.getAsr_param().setErr_no(-5003);
                        listener.onSuccess(-1,JSON.toJSONString(finalResult));
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            CLog.u("exception",e.getMessage());
        }
    }


    /**
     * getTranslate's callback; it receives both successful and failed outcomes, told apart by the
     * status.
     */
    public interface TranslateListener {
        void onSuccess(int status, String mtResult);
    }


    @Override
    public void sendData(Object data) {
        // The cast is unchecked, so data must be a ResultBean with asr_param set and an nbest list
        // holding at least one entry.
        finalResult = (ResultBean) data;
        String msg = finalResult.getAsr_content().getNbest().get(0);
        sid =finalResult.getAsr_param().getSid();
        // The intent for this sid supplies the mt JSON and, further down, the jicheng_param app
        // key. If getIntent returns null, getStringExtra throws NullPointerException.
        String mt = TenantController.getController().getIntent(sid).getStringExtra("mt");
        fromType = finalResult.getAsr_param().getLang();
        Log.d(TAG,"mt is :" + mt + ";lang is: " + (fromType));
        JSONObject jsonObject =  JSON.parseObject(TenantController.getController().getIntent(sid).getStringExtra("mt"));
        // Stays 0, which getStrLang maps to an empty code, when mt is absent or has no range
        // array.
        toType = 0;
        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.getJSONArray("range");
            if(jsonArray != null) {
                int typeOne = jsonArray.getInteger(0);
                int typeTwo = jsonArray.getInteger(1);
                // Picks the other member of the pair, so range needs two entries. Range [1,4] with
                // fromType 1 gives 4, with fromType 4 gives 1, and with fromType 2 gives 1, since
                // neither side matches.
                toType = typeOne == fromType ? typeTwo : typeOne;
            }
        }
        String  from = getStrLang(fromType);
        String  to  = getStrLang(toType);
        String appKey = TenantController.getController().getIntent(sid).getStringExtra("jicheng_param");
        getTranslate(WSSArgs.context, appKey, msg, from, to, new TranslateListener() {
            @Override
            public void onSuccess(int status, String mtResult) {
                // back is inherited from BaseTenant and receives the translation outcome, whether
                // it succeeded or failed.
                back.onComplete(status,mtResult);
            }
        });
    }
    /**
     * Maps the numeric types 1-6 to the SDK's language codes; any other value, including 0, gives
     * an empty string.
     */
    private String getStrLang(int lang){
        String strLang ="";
        if(lang == 1){
            strLang = "zh-CN";
        }
        else if(lang == 2){
            strLang = "en";
        }
        else if(lang == 3){
            strLang = "ko";
        }
        else if(lang == 4){
            strLang = "ja";
        }
        else if(lang == 5){
            strLang = "th";
        }
        else if(lang == 6){
            strLang = "es";
        }
        return strLang;
    }
}
