/*
 * Names the device page view under this contract without adding methods to it.
 */
package com.mivolor.etoolc.contract;

public interface DevConnectContract {
    interface DevConnectView extends com.mivolor.etoolc.contract.connect.DevConnectView {
    }
}
