package com.starot.lib_base_command;

/**
 * What a speech engine reports. type is the engine: 0 ovs, 1 bing, 2 local.
 */
public interface OnOvsTTSListener {
    /**
     * code: -1 request failed, -2 no token, -3 audio conversion failed, -6 no configuration.
     */
    void onError(int type, int code);

    /**
     * Milliseconds spent; stage tells which one is set: 0 download, 1 encode, 2 decode.
     */
    void onCostTime(long download, long encode, long decode, int stage);

    /**
     * The synthesized audio, to keep; index -1 is the last (or only) piece.
     */
    void onResult(byte[] audio, int index, int type);

    /**
     * The synthesized audio, to play.
     */
    void onPlay(byte[] audio, int index, int type);
}
