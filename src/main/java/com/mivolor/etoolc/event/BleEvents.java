/*
 * Holds three BLE state values: a connection status, an integer signal level and an enabled flag.
 * Each class sets its one private field in its constructor and exposes it through a getter, with
 * no setter.
 */
package com.mivolor.etoolc.event;

import com.mivolor.etoolc.ble.config.EBleConnectionStatus;

public class BleEvents {
    public static class ConnectionStatus {

        private EBleConnectionStatus status;

        public EBleConnectionStatus getStatus() {
            return status;
        }

        /**
         * A null status is stored as given, because nothing here checks it.
         */
        public ConnectionStatus(EBleConnectionStatus status) {
            this.status = status;
        }
    }

    public static class SignalLevel {

        private int level;

        public int getLevel() {
            return level;
        }

        public SignalLevel(int level) {
            this.level = level;
        }
    }

    public static class Enablement {

        private boolean enabled;

        public boolean getEnabled() {
            return enabled;
        }

        public Enablement(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
