/*
 * A single callback gets every engine event as a type plus a Bundle.
 */
package com.cm.speech;

import android.os.Bundle;

/**
 * Receives the recognition events (Er.EVENT_*) with their data, whichever engine produced them.
 */
public interface ASREventListener {
    void dispatchEvent(int eventType, Bundle bundle);
}
