package com.mivolor.etoolc.api;

/**
 * The firmware update screen's model, handed to its presenter (DevUpdatePresenter adds what it uses).
 */
public class DevUpdateParams {
}
