/*
 * Keeps the tag given at construction in a final field; the tag's sendAudioData takes one
 * DefaultPacket per call.
 */
package com.cm.speech;

import com.cm.speech.packet.DefaultPacket;

/**
 * Holds the service-side audio engine's tag, through which the engine hands its audio packets to
 * the recognition queue.
 */
public final class EngineHolder {

    public interface EngineTag {
        void sendAudioData(DefaultPacket data);
    }

    private final EngineTag mTag;

    public EngineHolder(EngineTag tag) {
        mTag = tag;
    }
}
