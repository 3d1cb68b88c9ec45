/*
 * Serializable holder for a single watchIntroduce string, filled from the "sdk_baseconfig"
 * preferences by SharedInfo.getExtraEntity and included in AsrInitParams.
 */
package com.cm.speech.sdk.beans;

import java.io.Serializable;

public class Extra implements Serializable {
    private String watchIntroduce;

    public void setWatchIntroduce(String watchIntroduce) {
        this.watchIntroduce = watchIntroduce;
    }

    public String getWatchIntroduce() {
        return watchIntroduce;
    }

    @Override
    public String toString() {
        return "Extra{" +
                "watchIntroduce='" + watchIntroduce + '\'' +
                '}';
    }
}
