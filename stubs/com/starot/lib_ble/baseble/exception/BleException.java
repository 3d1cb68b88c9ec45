// Stand-in for the maker's BLE library (not served): a failed BLE operation.
package com.starot.lib_ble.baseble.exception;

import com.starot.lib_ble.baseble.common.BleExceptionCode;

public class BleException extends Exception {
    private final BleExceptionCode code;
    private final String description;

    public BleException(BleExceptionCode code, String description) {
        super(description);
        this.code = code;
        this.description = description;
    }

    public BleExceptionCode getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", description=" + description + "}";
    }
}
