/*
 * Names the main screen's update view under this contract without adding methods to it.
 */
package com.mivolor.etoolc.contract;

public interface DeviceContract {
    interface DeviceView extends com.mivolor.etoolc.contract.device.DeviceView {
    }
}
