package com.cm.speech.sdk.beans;

/**
 * Bean holding extra configuration text, filled by SharedInfo.getExtraEntity.
 */
public class Extra {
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
