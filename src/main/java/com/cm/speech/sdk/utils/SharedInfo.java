/*
 * Builds the SDK's init parameters from SharedPreferences. The TTS, NLU and extra getters read
 * string keys from the "sdk_baseconfig" file, while the ASR getter reads from "info". Each getter
 * copies the values into a fresh bean, and getInitParam puts the four beans together in one
 * AsrInitParams. Every read passes an empty-string default, and a setter is skipped only when the
 * util returns null.
 */
package com.cm.speech.sdk.utils;

import android.content.Context;

import com.cm.speech.util.SharedPrefsUtil;
import com.cm.speech.sdk.beans.AsrEntity;
import com.cm.speech.sdk.beans.AsrInitParams;
import com.cm.speech.sdk.beans.Extra;
import com.cm.speech.sdk.beans.NluEntity;
import com.cm.speech.sdk.beans.TtsEntity;

public class SharedInfo {
    /**
     * Reads the ovs and ms TTS keys from "sdk_baseconfig" and copies each non-null value into a
     * new TtsEntity.
     */
    public static TtsEntity getTTS(Context context) {
        String ttsUrl = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "ovsTTSTokenUrl", "");
        String per = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "ovsTTSPer", "");
        String sn = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "ovsTTSSn", "");
        String eper = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "ovsTTSEper", "");
        String aue = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "ovsTTSAue", "");
        String pdt = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "ovsTTSPdt", "");
        String ttsAddress = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "ovsTTSUrl", "");
        String mTTSUrl = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "msTTSTokenUrl", "");
        String mTTSAddress = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "msTTSUrl", "");
        String mTTSKey = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "msTTSKey", "");
        // A null token URL makes the whole TTS part null, and getInitParam stores that null as is.
        if (ttsUrl == null) {
            return null;
        }
        TtsEntity ttsEntity = new TtsEntity();
        if (ttsUrl != null) {
            ttsEntity.setOvsTTSTokenUrl(ttsUrl);

        }
        if (per != null) {
            ttsEntity.setOvsTTSPer(per);
        }
        if (sn != null) {
            ttsEntity.setOvsTTSSn(sn);
        }
        if (eper != null) {
            ttsEntity.setOvsTTSEper(eper);
        }
        if (aue != null) {
            ttsEntity.setOvsTTSAue(aue);
        }
        if (pdt != null) {
            ttsEntity.setOvsTTSPdt(pdt);
        }
        if (ttsAddress != null) {
            ttsEntity.setOvsTTSUrl(ttsAddress);
        }
        if (mTTSUrl != null) {
            ttsEntity.setMsTTSTokenUrl(mTTSUrl);
        }
        if (mTTSAddress != null) {
            ttsEntity.setMsTTSUrl(mTTSAddress);
        }
        if (mTTSKey != null) {
            ttsEntity.setMsTTSKey(mTTSKey);
        }
        return ttsEntity;
    }


    /**
     * ASR values come from the "info" preference file, unlike the other three parts.
     */
    public static AsrEntity getAsrEntity(Context context) {
        String mASRPid = (String) SharedPrefsUtil.getParam(context, "info", "Pid", "");
        String appId = (String) SharedPrefsUtil.getParam(context, "info", "appid", "");
        String mASRSecret = (String) SharedPrefsUtil.getParam(context, "info", "Secret", "");
        String mASRClientId = (String) SharedPrefsUtil.getParam(context, "info", "ClientId", "");
        String mASRUrl = (String) SharedPrefsUtil.getParam(context, "info", "ovsASRUrl", "");
        AsrEntity asrEntity = new AsrEntity();
        if (mASRSecret != null) {
            asrEntity.setOvsASRSecret(mASRSecret);
        }
        if (mASRClientId != null) {
            asrEntity.setOvsASRClientId(mASRClientId);
        }
        if (mASRPid != null) {
            asrEntity.setOvsASRPid(mASRPid);
        }
        if (mASRUrl != null) {
            asrEntity.setOvsASRUrl(mASRUrl);
        }
        return asrEntity;
    }

    /**
     * Copies the NLU client id, secret and URL from "sdk_baseconfig" into a new NluEntity,
     * skipping any null read.
     */
    public static NluEntity getNluEntity(Context context) {
        String mNluClientId = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "nluClientId", "");
        String mNluClientSecret = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "nluClientSecret", "");
        String mNluUrl = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "nluUrl", "");
        NluEntity nluEntity = new NluEntity();
        if (mNluClientId != null) {
            nluEntity.setOvsNLUClientId(mNluClientId);
        }
        if (mNluClientSecret != null) {
            nluEntity.setOvsNLUSecret(mNluClientSecret);
        }
        if (mNluUrl != null) {
            nluEntity.setOvsNLUUrl(mNluUrl);
        }
        return nluEntity;
    }

    public static Extra getExtraEntity(Context context) {
        String watchIntroduce = (String) SharedPrefsUtil.getParam(context, "sdk_baseconfig", "watchIntroduce", "");
        Extra extra = new Extra();
        if (watchIntroduce != null) {
            extra.setWatchIntroduce(watchIntroduce);
        }
        return extra;
    }


    /**
     * Each part reads preferences on its own, so the call order has no effect, and every call
     * returns newly built beans.
     */
    public static AsrInitParams getInitParam(Context context) {
        AsrInitParams asrInitParams = new AsrInitParams();
        asrInitParams.setExtra(getExtraEntity(context));
        asrInitParams.setAsr(getAsrEntity(context));
        asrInitParams.setNlu(getNluEntity(context));
        asrInitParams.setTts(getTTS(context));
        return asrInitParams;

    }

}
