/*
 * Gathers SIM, network and caller-supplied device identifiers into the shared LocationParams value
 * map, then starts an asynchronous lookup whose response body is turned into a country code for
 * the listener. The map is filled synchronously before the fetch starts. The listener is called
 * later on the fetcher's worker thread, with onFailed(500, reason) for any network failure.
 */
package com.cmcm.country.info;

import android.content.Context;
import android.text.TextUtils;

public class Cmcm {

    public static void getLocationCode(Context context, String deviceMac, String deviceBlueMac, String deviceSN, String hostUid, String appId, final LocalCodeListener listener) {
        LocationParams locationParams = LocationParams.getInstance();
        PhoneStateReader phoneStateReader = new PhoneStateReader();
        // Each getCellularInfo call re-reads telephony state, so the calls below may each see a
        // fresh reading; the value taken here is the comma-joined ICCID list.
        String simConiccid = phoneStateReader.getCellularInfo(context).getSubscriberId();
        String simCarrierInfo;
        // Appending "" turns the int code into text, e.g. NETWORK_WIFI becomes "1" and no network
        // becomes "-1".
        String networkType = PhoneStateReader.getNetworkType(context) + "";
        boolean isRemoting = phoneStateReader.getCellularInfo(context).isRemoting();
        if (TextUtils.isEmpty(phoneStateReader.getCellularInfo(context).getSimIccids())) {
            simCarrierInfo = phoneStateReader.getCellularInfo(context).getSimCarrier();
        } else {
            simCarrierInfo = phoneStateReader.getCellularInfo(context).getSimCarrier() + "," + phoneStateReader.getCellularInfo(context).getSimIccids();
        }
        locationParams.values.put("sim_carrier", simCarrierInfo);
        locationParams.values.put("sim_iccid", simConiccid);
        locationParams.values.put("device_mac", deviceMac);//取mac
        locationParams.values.put("device_bt_mac", deviceBlueMac);
        locationParams.values.put("net_type", networkType);
        locationParams.values.put("device_sn", deviceSN);
        locationParams.values.put("system", "0");
        locationParams.values.put("host_uid", hostUid);//取uid
        locationParams.values.put("host_mac", "");
        locationParams.values.put("app_id", appId);
        locationParams.values.put("host_carrier_name", "");
        // All values in the map are strings; roaming becomes "1" or "0", and fields that are not
        // collected are sent as empty strings.
        locationParams.values.put("host_roaming", isRemoting ? "1" : "0");
        locationParams.values.put("iccid", "");
        locationParams.values.put("app_type", "0");
        locationParams.values.put("host_carrier", "");
        locationParams.values.put("host_latitude", "");
        locationParams.values.put("host_longitude ", "");
        new CityInfoFetcher().fetchAsync(new CityInfoFetcher.FetchCallback() {
            @Override
            public void onSuccess(String json) {
                // Util.getCountryCode receives the raw body, which is null if reading the stream
                // failed.
                listener.onSuccess(Util.getCountryCode(json));
            }

            @Override
            public void onFailure(String reason) {
                // Every failure, whether a bad status or an exception, is reported with the fixed
                // code 500.
                listener.onFailed(500, reason);
            }
        });
    }
}
