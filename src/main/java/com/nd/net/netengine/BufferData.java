/*
 * Holds one byte array that callers read and replace directly.
 */
package com.nd.net.netengine;

public class BufferData {
	private byte[]			byteBuffer;

	public byte[] getByteBuffer() {
		return byteBuffer;
	}

	public void setByteBuffer(byte[] byteBuffer) {
		this.byteBuffer = byteBuffer;
	}

}
