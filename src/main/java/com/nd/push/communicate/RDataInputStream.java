package com.nd.push.communicate;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 按Push协议读取数据：多字节整数为小端字节序(低位在前)，与DataInputStream的大端相反
 */
public class RDataInputStream {

	private final DataInputStream in;

	public RDataInputStream(DataInputStream in) {
		this.in = in;
	}

	/**
	 * 读取填满整个数组的字节，不足时一直等待
	 * 
	 * @param b
	 *            存放读取的字节
	 * @return 读取的字节数，即数组长度
	 * @throws java.io.EOFException
	 *             数组填满前连接已结束
	 */
	public int read(byte[] b) throws IOException {
		in.readFully(b);
		return b.length;
	}

	public byte readByte() throws IOException {
		return in.readByte();
	}

	public int readUnsignedByte() throws IOException {
		return in.readUnsignedByte();
	}

	/**
	 * 读取2字节小端有符号整数
	 */
	public short readShort() throws IOException {
		return Short.reverseBytes(in.readShort());
	}

	/**
	 * 读取2字节小端无符号整数，如字节 0x08 0x00 得 8
	 */
	public int readUnsignedShort() throws IOException {
		return readShort() & 0xFFFF;
	}

	/**
	 * 读取4字节小端整数
	 */
	public int readInt() throws IOException {
		return Integer.reverseBytes(in.readInt());
	}

	public void close() throws IOException {
		in.close();
	}
}
