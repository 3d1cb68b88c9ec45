// Stand-in for the maker's BLE library (not served): the devices one scan has seen, by address.
package com.starot.lib_ble.baseble.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceStore {
    private final Map<String, BluetoothLeDevice> devices = new LinkedHashMap<>();

    public void add(BluetoothLeDevice device) {
        devices.put(device.getAddress(), device);
    }

    public List<BluetoothLeDevice> getDeviceList() {
        return new ArrayList<>(devices.values());
    }

    public void clear() {
        devices.clear();
    }

    public boolean isEmpty() {
        return devices.isEmpty();
    }
}
