/*
 * Reads SIM subscription, carrier and roaming details into a CellularBean and classifies the
 * active network as none, mobile or Wi-Fi. getCellularInfo chooses its source by API level. From
 * 24 up it builds the bean from SubscriptionManager using the default data subscription. From 22
 * to 23 it builds the bean without a default subscription and fills empty fields from
 * TelephonyManager. Below 22 only TelephonyManager is used. Each read is wrapped so that a missing
 * permission or service leaves a field unset instead of throwing, and roaming is filled in later
 * by a registered service-state listener.
 */
package com.cmcm.country.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

@SuppressWarnings("deprecation")
public final class PhoneStateReader
{
    private final String logTag = "PhoneState";
    /**
     * Codes returned by getNetworkType; Cmcm sends the number as text.
     */
    public static int NETWORK_NONE = -1;
    public static int NETWORK_MOBILE = 0;
    public static int NETWORK_WIFI = 1;
    /**
     * On API 22 and up each successful call replaces this with a fresh bean; below 22 it is kept,
     * so values from an earlier call persist and only empty fields are refilled.
     */
    private CellularBean cellularInfo = new CellularBean();

    @SuppressLint({"MissingPermission"})
    public final CellularBean getCellularInfo(final Context context)
    {
        TelephonyManager telephonyManager = null;
        try {
            // If the lookup fails the manager stays null, which disables every TelephonyManager
            // fallback and the roaming listener below.
            telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
        }catch (Exception e){

        }

        if (Build.VERSION.SDK_INT >= 24)
        {
            try
            {
                // If this throws, for example for lack of permission, the failure is logged and
                // the bean from before the call is returned.
                cellularInfo = buildCellularInfo(context, Build.VERSION.SDK_INT >= 24 ? SubscriptionManager.getDefaultDataSubscriptionId() : 0);
            }
            catch (Exception e)
            {
                Log.d(logTag, "ver n ++ exception:" + e.getMessage());
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= 22)
            {
                try
                {
                    // -1000 means no default subscription is looked up
                    cellularInfo = buildCellularInfo(context, -1000);
                }
                catch (Exception e)
                {
                    Log.d(logTag, "ver LOLLIPOP_MR1 exception:" + e.getMessage());
                }
            }
            // Fallbacks run only below API 24 and only for fields still empty, so subscription
            // data found above takes precedence.
            if ((TextUtils.isEmpty(cellularInfo.getSubscriberId())) && (telephonyManager != null))
            {
                try
                {
                    cellularInfo.setSubscriberId(telephonyManager.getSimSerialNumber());
                }
                catch (Exception e)
                {
                    Log.d(logTag, "ver LOLLIPOP_MR1-- exception:" + e.getMessage());
                }
            }
            if ((TextUtils.isEmpty(cellularInfo.getSimCarrier())) && (telephonyManager != null)) {
                try
                {
                    cellularInfo.setSimCarrier(telephonyManager.getSimOperator());
                }
                catch (Exception e)
                {
                    Log.d(logTag, "common-- exception:" + e.getMessage());
                }
            }
            if ((TextUtils.isEmpty(cellularInfo.getDefaultIccid())) && (telephonyManager != null)) {
                try
                {
                    // This is the same serial read used for the subscriber ID above, so on these
                    // versions both fields can hold the same value.
                    cellularInfo.setDefaultIccid(telephonyManager.getSimSerialNumber());
                }
                catch (Exception e)
                {
                    Log.d(logTag, "common++ exception:" + e.getMessage());
                }
            }
        }
        try
        {
            // The listener writes through this reader's field, so a later callback updates
            // whichever bean the field holds at that time, possibly after it was returned.
            PhoneStateListener listener = new PhoneStateListener()
            {
                @Override
                public void onServiceStateChanged(ServiceState serviceState) {
                    super.onServiceStateChanged(serviceState);
                    cellularInfo.setRemoting(serviceState.getRoaming());
                }
            };
            // Each call to getCellularInfo registers one more listener with the TelephonyManager.
            if (telephonyManager != null)
                telephonyManager.listen(listener, PhoneStateListener.LISTEN_SERVICE_STATE);
        }
        catch (Exception e)
        {
            Log.d(logTag, "remoting exception:" + e.getMessage());
        }
        return cellularInfo;
    }

    /**
     * Maps the legacy network type: 1 (Wi-Fi) gives NETWORK_WIFI, 0 (mobile) gives NETWORK_MOBILE,
     * any other type or no active network gives NETWORK_NONE; a null context also returns -1.
     */
    public static int getNetworkType(Context context){
        int netType;
        if (context == null){
            netType = -1;
            return netType;
        }
        NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (netInfo == null) {
            netType = NETWORK_NONE;
        } else {
            int nType = netInfo.getType();
            if (nType == 1) {
                netType = NETWORK_WIFI;
            } else if (nType != 0) {
                netType = NETWORK_NONE;
            } else {
                netType = NETWORK_MOBILE;
            }
        }
        return netType;
    }
    @SuppressLint({"MissingPermission"})
    private static CellularBean buildCellularInfo(Context context, int subscriptionId){
        CellularBean cellularInfo = new CellularBean();
        if (Build.VERSION.SDK_INT >= 22){
            SubscriptionManager subscriptionManager = (SubscriptionManager)context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            String sim_carrier = "";
            String sim_iccid = "";
            // A null or empty list, as with no SIM, leaves both strings as "" rather than null, so
            // the TelephonyManager fallbacks still treat them as empty.
            if ((subscriptionInfoList != null) && (subscriptionInfoList.size() > 0)){
                for (SubscriptionInfo subscriptionInfo : subscriptionInfoList){
                    if ((subscriptionId != -1000) && (subscriptionInfo.getSubscriptionId() == subscriptionId))
                        cellularInfo.setDefaultIccid(subscriptionInfo.getIccId());

                    // An MNC below 10 gets a leading zero: MCC 460 with MNC 1 gives "46001", while
                    // MNC 11 gives "46011".
                    String code = subscriptionInfo.getMcc()+""+(subscriptionInfo.getMnc()/10 == 0?"0"+subscriptionInfo.getMnc():subscriptionInfo.getMnc()+"");
                    if (TextUtils.isEmpty(sim_carrier))
                        sim_carrier = subscriptionInfo.getMcc()+""+code;
                    else{
                        sim_carrier = sim_carrier+","+subscriptionInfo.getMcc()+""+code;
                    }
                    if (TextUtils.isEmpty(sim_iccid))
                        sim_iccid = subscriptionInfo.getIccId();
                    else{
                        sim_iccid = sim_iccid+","+subscriptionInfo.getIccId();
                    }
                }
            }
            cellularInfo.setSimCarrier(sim_carrier);
            cellularInfo.setSubscriberId(sim_iccid);
        }
        return cellularInfo;
    }

}
