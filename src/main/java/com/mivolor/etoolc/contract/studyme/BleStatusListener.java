package com.mivolor.etoolc.contract.studyme;

/**
 * The Me tab that DrawerPresenter serves.
 */
public interface BleStatusListener {
}
