/*
 * Callback contract that is told whether the screen has just turned off or on.
 */
package com.welnonix.lib_base.onePx;

public interface ScreenStateListener {
    void onScreenChanged(boolean screenOff);
}
