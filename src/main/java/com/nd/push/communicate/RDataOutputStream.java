package com.nd.push.communicate;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 按Push协议写出数据：多字节整数为小端字节序(低位在前)，与DataOutputStream的大端相反
 */
public class RDataOutputStream {

	private final DataOutputStream out;

	public RDataOutputStream(DataOutputStream out) {
		this.out = out;
	}

	/**
	 * 写出v的低16位，小端，如 8 写为字节 0x08 0x00
	 */
	public void writeShort(int v) throws IOException {
		out.writeShort(Short.reverseBytes((short) v));
	}

	/**
	 * 写出4字节小端整数
	 */
	public void writeInt(int v) throws IOException {
		out.writeInt(Integer.reverseBytes(v));
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		out.close();
	}
}
