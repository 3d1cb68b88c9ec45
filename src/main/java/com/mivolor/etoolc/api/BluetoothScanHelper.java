/*
 * Small helpers for the scan screen: checks for Bluetooth and location state, and storing the
 * bound device address in user config.
 */
package com.mivolor.etoolc.api;

import android.content.Context;
import android.location.LocationManager;

import com.mivolor.etoolc.component.UserConfigComponent;
import com.starot.lib_ble.baseble.BleManager;

/**
 * 扫描界面的数据: 蓝牙与定位是否打开, 记住绑定的设备地址
 */
public class BluetoothScanHelper {

    public boolean isBluetoothEnabled() {
        return BleManager.getInstance().isBleAvailable();
    }

    /** 低功耗蓝牙扫描需要打开定位 */
    public boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns false when there is no location service; either the GPS or the network provider
        // being on is enough.
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** 重连与蓝牙重新打开时按这个地址连接 */
    public void saveBoundDevice(String address) {
        UserConfigComponent.getInstance().put(UserConfigComponent.Key.BindDeviceInfo, address);
    }
}
