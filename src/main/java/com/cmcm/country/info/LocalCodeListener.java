/*
 * Callback pair for Cmcm.getLocationCode, invoked on a background thread.
 */
package com.cmcm.country.info;

public interface LocalCodeListener {
    void onSuccess(String s);
    void onFailed(int err,String desc);

}
