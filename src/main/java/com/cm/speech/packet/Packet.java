/*
 * The contract for items passed through PacketQueue: an index, raw bytes, a length and a kind id.
 */
package com.cm.speech.packet;

public interface Packet {

	public abstract int getIndex();

	/**
	 * @return raw data of this packet
	 */
	public abstract byte[] getData();

	public abstract int getLength();

	/**
	 * @return Kind id of this packet
	 */
	public abstract int getKind();

}
