// Stand-in for the maker's BLE library (not served): one characteristic of a connected GATT and
// how it is used (read, write, write without response, notify).
package com.starot.lib_ble.baseble.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.starot.lib_ble.baseble.common.PropertyType;

import java.util.UUID;

public class GattChannel {
    private final BluetoothGatt gatt;
    private final PropertyType propertyType;
    private final UUID serviceUuid;
    private final UUID characteristicUuid;

    private GattChannel(Builder builder) {
        gatt = builder.gatt;
        propertyType = builder.propertyType;
        serviceUuid = builder.serviceUuid;
        characteristicUuid = builder.characteristicUuid;
    }

    public PropertyType getPropertyType() {
        return propertyType;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    /** The characteristic on the device, or null when the device has none. */
    public BluetoothGattCharacteristic getCharacteristic() {
        BluetoothGattService service = gatt == null ? null : gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    String key() {
        return serviceUuid + "/" + characteristicUuid;
    }

    public static class Builder {
        private BluetoothGatt gatt;
        private PropertyType propertyType;
        private UUID serviceUuid;
        private UUID characteristicUuid;

        public Builder setGatt(BluetoothGatt gatt) {
            this.gatt = gatt;
            return this;
        }

        public Builder setBluetoothGatt(BluetoothGatt gatt) {
            return setGatt(gatt);
        }

        public Builder setPropertyType(PropertyType propertyType) {
            this.propertyType = propertyType;
            return this;
        }

        public Builder setServiceUuid(UUID serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        public Builder setServiceUUID(UUID serviceUuid) {
            return setServiceUuid(serviceUuid);
        }

        public Builder setCharacteristicUuid(UUID characteristicUuid) {
            this.characteristicUuid = characteristicUuid;
            return this;
        }

        public Builder setCharacteristicUUID(UUID characteristicUuid) {
            return setCharacteristicUuid(characteristicUuid);
        }

        public GattChannel build() {
            return new GattChannel(this);
        }
    }
}
