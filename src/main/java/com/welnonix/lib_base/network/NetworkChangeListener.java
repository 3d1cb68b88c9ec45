/*
 * Callback contract that receives network state changes as two boolean flags.
 */
package com.welnonix.lib_base.network;

public interface NetworkChangeListener {
    /**
     * 网络状态改变回调
     */
    void onNetworkChanged(boolean isNetAvailable, boolean isNetWorkEnable);
}
