/*
 * Receives each raw server message, parses it into a ResultBean and either hands it to the
 * registered outer callback or to the next tenant TenantController returns for its sid. Messages
 * with no asr_param, no tenant name, a nonzero err_no or a serverType of 10001 skip tenant
 * handling. Orion messages go to a tenant only when status is 3 and pkg_type is decoder; jicheng
 * messages always do when a next tenant exists. setServiceCallBack must be called before any
 * message or event arrives, since the forwarding paths dereference callBack.
 */
package com.cm.speech.localservice.results;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.cm.speech.ashmem.log.CLog;
import com.cm.speech.localservice.BaseTenant;
import com.cm.speech.localservice.TenantController;
import com.cm.speech.localservice.wss.ServiceCallBack;
import com.cm.speech.localservice.wss.WSSEngine;

/**
 * 功能：结果解析并向 内部接口暴露
 */

public class ResultParser implements ServiceCallBack{
    /**
     * Created on the first getParser call and shared afterwards.
     */
    private static ResultParser parser;
    private ServiceCallBack callBack;
    private Context context;

    private ResultParser(){

    }
    public static ResultParser getParser(){
        if(parser == null){
            parser = new ResultParser();
        }
        return parser;
    }

    public void setServiceCallBack(ServiceCallBack serviceCallBack){
        this.callBack = serviceCallBack;
    }
    public void setContext(Context context) {
        this.context = context;
    }

    private final String TAG = "ResultParser";
    @Override
    public void onComplete(int responseCode, String jsonData) {
        CLog.d(TAG,"服务端返回数据："+jsonData);
        // A message without asr_param is forwarded as-is with code 0.
        ResultBean resultBean = JSONObject.parseObject(jsonData, ResultBean.class);
        if(resultBean == null || resultBean.getAsr_param() == null){
            callBack.onComplete(0,jsonData);
            return;
        }
        String sid = resultBean.getAsr_param().getSid();
        String serviceName = TenantController.getController().getCurrentName(sid);
        CLog.d(TAG,"currentName："+serviceName);
        // The tenant-name check comes before the error check, so an error for a session with no
        // registered name is forwarded with code 0.
        if(TextUtils.isEmpty(serviceName)){
            callBack.onComplete(0,jsonData);
            return;
        }
        // An error message is forwarded with err_no as the response code, and the connection is
        // then closed.
        if(resultBean.getAsr_param().getErr_no()!=0){
            callBack.onComplete(resultBean.getAsr_param().getErr_no(),jsonData);
            WSSEngine.getHelper().closeConnection();
            return;
        }
        // serverType 10001 on the session intent sends the message straight out without chaining;
        // -100 is only the default used when the extra is absent.
        if(TenantController.getController().getIntent(sid)!=null&& TenantController.getController().getIntent(sid).getIntExtra("serverType",-100)==10001){
            callBack.onComplete(0,jsonData);
            return;
        }
        // A name other than orion or jicheng falls through both branches, so the message is
        // neither forwarded nor chained.
        if("orion".equals(serviceName)){
            if(resultBean.getAsr_param()!=null&&resultBean.getAsr_param().getErr_no()==0){
                // Only a final decoder result, status 3, is chained; the next tenant answers later
                // through its own back callback. Any other orion message goes straight out, and a
                // final result with no next tenant is forwarded unchanged.
                if(resultBean.getAsr_param().getStatus()==3&&resultBean.getAsr_param().getPkg_type().equals("decoder")){
                    tenant = TenantController.getController().getNextTenant(sid);
                    if(tenant!=null){
                        tenant.sendData(resultBean);
                    }else{
                        if(jsonData!=null){
                            callBack.onComplete(0,jsonData);
                        }
                    }
                }else{
                    callBack.onComplete(0,jsonData);
                }
                // This check runs after forwarding or chaining, so the last message is delivered
                // before the close. A chained tenant's asynchronous answer may still arrive after
                // the connection closes.
                if(resultBean.getAsr_param().getEnd_flag()==1){
                    CLog.d("ResultParser","recive last data is:" + System.currentTimeMillis());
                    WSSEngine.getHelper().closeConnection();
                }
            }
        }else if("jicheng".equals(serviceName)){
            // A jicheng-named session chains every message without looking at status, as long as a
            // next tenant exists.
            tenant = TenantController.getController().getNextTenant(sid);
            if(tenant == null){
                callBack.onComplete(0,jsonData);
                return;
            }
            tenant.sendData(resultBean);
        }
    }
    /**
     * Holds the last tenant chosen, overwritten on each chained message.
     */
    private BaseTenant tenant;
    @Override
    public void onDestroy() {
        Log.d("ResultParser","onDestroy");
        callBack.onDestroy();
    }

    @Override
    public void onClosed() {
        callBack.onClosed();
    }
    @Override
    public void onFailed(String message) {
        callBack.onFailed(message);
    }
}
