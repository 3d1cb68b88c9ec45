/*
 * Receives WeChat pay callbacks. It forwards each incoming intent to the shared API from
 * WxApiHelper and logs an error-level message when it is destroyed. Its request and response
 * handlers do nothing.
 */
package com.mivolor.etoolc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welnonix.lib_base.logging.Logger2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {


    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        WxApiHelper.getApi().handleIntent(this.getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        // Replaces the stored intent, so later getIntent calls see this delivery rather than the
        // launch one.
        this.setIntent(paramIntent);
        WxApiHelper.getApi().handleIntent(paramIntent, this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.logError("[微信支付] onDestroy");
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }
}
