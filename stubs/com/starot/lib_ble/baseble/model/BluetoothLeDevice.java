// Stand-in for the maker's BLE library (not served): a device seen by a scan.
package com.starot.lib_ble.baseble.model;

import android.bluetooth.BluetoothDevice;

public class BluetoothLeDevice {
    private final BluetoothDevice device;
    private final String name;
    private final int rssi;

    public BluetoothLeDevice(BluetoothDevice device, String name, int rssi) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** The advertised name; empty when the device sends none. */
    public String getName() {
        return name == null ? "" : name;
    }

    /** The model the device advertises, which is its name. */
    public String getModel() {
        return getName();
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return "BluetoothLeDevice{address=" + getAddress() + ", name=" + getName() + ", rssi=" + rssi + "}";
    }
}
