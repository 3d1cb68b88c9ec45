/*
 * Receives WeChat SDK callbacks. On creation or on a new intent, it passes the intent to the
 * shared API, which then calls onReq or onResp here. Any response closes the activity.
 */
package com.mivolor.etoolc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity
        implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        System.out.println("[weChat] onCreate");
        // getApi returns null until WxApiHelper.register has run, so registration must happen
        // before this activity starts.
        WxApiHelper.getApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        // setIntent keeps getIntent in step with the newest delivery before the SDK handles it.
        setIntent(paramIntent);
        WxApiHelper.getApi().handleIntent(paramIntent, this);
    }

    @Override
    public void onReq(BaseReq paramBaseReq) {
        System.out.println("[weChat] onReq:" + paramBaseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        System.out.println("[weChat] baseResp type:" + baseResp.getType() + " ");
        if (baseResp.getType() != 1) {
            baseResp.getType();
        }
        // Finishes whatever the response type is.
        this.finish();
    }
}
