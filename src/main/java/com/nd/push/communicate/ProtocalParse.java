/*
 * Speaks a binary push protocol over two TCP connections, where every frame opens with a two-byte
 * total length and a two-byte type. writeRequest and readServerInfo run on a lookup socket the
 * caller supplies, and they store the push server's address. initialize() then connects to that
 * address and sets rdis and rdos, which the login, ping and parse methods all share. The caller
 * reads each frame's length and type itself, and parseMsg must read exactly the rest of the frame.
 */
package com.nd.push.communicate;

import android.util.Log;

import com.nd.util.Util;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * job:接收到服务器数据解析类
 */
public class ProtocalParse {

	Socket socket = null;
	private static String tag = "ProtocalParse";
	private String server_ip = "";
	private int server_port;
	public RDataInputStream rdis = null;
	public RDataOutputStream rdos = null;

	/**
	 * 根据消息的类型和长度进行解析
	 * 
	 * @param msgType
	 *            消息类型
	 * @param msgLength
	 *            消息长度
	 * @throws Exception
	 *             解析推送数据异常
	 */
	public void parseMsg(int msgType, int msgLength) throws Exception {
		switch (msgType) {
		case 2: // ping
			readPing();
			break;
		case 3: // deliver
			readDeliver(msgLength);
			break;
		case 4: // broadcast
			readBroadcast(msgLength);
			break;
		default:
			throw new Exception("unknow msgType:" + msgType);
		}
	}

	/**
	 * 处理获取的广播数据
	 * 
	 * @param msgLength
	 *            消息的长度
	 * @throws Exception
	 *             系统广播处理异常
	 */
	private void readBroadcast(int msgLength) throws Exception {
		rdis.readUnsignedShort();
		int sendId = rdis.readInt();
		readTime();
		// msgLength counts the whole frame, so the payload is what remains after length 2, type 2,
		// a skipped short 2, sendId 4 and time 8 bytes. For example, a 118-byte frame carries 100
		// bytes of JSON.
		byte[] data = new byte[msgLength - 2 - 2 - 2 - 4 - 8];
		rdis.read(data);
		String info = new String(data, "utf-8");
		Log.d(tag, sendId + " push msg to u:" + info);
		JSONParse.parseMsg(info);
	}

	/**
	 * 从网络流解析时间
	 * 
	 * @throws Exception
	 */
	private void readTime() throws Exception {
		StringBuilder timeSB = new StringBuilder();
		// Reads 8 bytes of time: one short, then six bytes, one of which is skipped without being
		// appended.
		timeSB.append(rdis.readShort() + "-");
		timeSB.append(rdis.readByte() + "-");
		timeSB.append(rdis.readByte() + "-");
		rdis.readByte();
		timeSB.append(" ");
		timeSB.append(rdis.readByte() + ":");
		timeSB.append(rdis.readByte() + ":");
		timeSB.append(rdis.readByte() + ":");

	}

	/**
	 * 解析获取的推送数据
	 * 
	 * @param msgLength
	 *            数据长度
	 * @throws Exception
	 *             数据读取异常
	 */
	private void readDeliver(int msgLength) throws Exception {

		int sendId = rdis.readInt();
		readTime();
		rdis.readInt();
		rdis.readInt();
		// The payload is msgLength minus 24 bytes: length 2, type 2, sendId 4, time 8 and two
		// skipped ints totalling 8. For example, a 124-byte frame carries 100 bytes.
		byte[] data = new byte[msgLength - 2 - 2 - 4 - 8 - 4 - 4];
		rdis.read(data);
		String info = new String(data, "utf-8");
		Log.d(tag, sendId + " push msg to u:" + info);
		JSONParse.parseMsg(info);
	}

	/**
	 * 读取网络流
	 * 
	 * @throws Exception
	 *             网络数据读取异常
	 */
	public void readPing() throws Exception {
		// A ping frame holds 4 bytes after its length and type.
		byte[] data = new byte[4];
		rdis.read(data);
	}

	/**
	 * 发送心跳数据
	 * 
	 * @throws Exception
	 *             发送异常
	 */
	public void writePing() throws Exception {
		Log.d(tag, "ping server");
		// The length 8 covers the two shorts and the int written here.
		rdos.writeShort(8);
		rdos.writeShort(2);
		rdos.writeInt(1001);
		rdos.flush();
	}

	/**
	 * 初始化接收数据地址
	 * 
	 * @throws Exception
	 *             socket异常
	 */
	public void initialize() throws Exception {
		final int bufferSize = 4096;
		socket = new Socket();
		SocketAddress addr = new InetSocketAddress(server_ip, server_port);
		Log.d(tag, "connect msg push server ...");
		socket.connect(addr, 2000);
		Log.d(tag, "connect sucess ");
		// These streams carry every later frame until close().
		rdis = new RDataInputStream(new DataInputStream(socket.getInputStream()));
		rdos = new RDataOutputStream(new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), bufferSize)));
	}

	/**
	 * 请求服务器信息
	 * 
	 * @param socket
	 *            Socket
	 * @throws Exception
	 *             发送异常
	 */
	public void writeRequest(Socket socket) throws Exception {
		Log.d(tag, "writeRequest:request server ip and port...");
		RDataOutputStream rdos = new RDataOutputStream(new DataOutputStream(new BufferedOutputStream(socket
				.getOutputStream(), 4028)));
		// The request frame is 4 bytes, just its length and command 101; readServerInfo then
		// expects command 102.
		rdos.writeShort(4);
		rdos.writeShort(101);
		rdos.flush();
	}

	/**
	 * 读取服务器IP以及端口号
	 * 
	 * @param socket
	 *            socket
	 * @throws Exception
	 *             响应命令错误或网络异常
	 */
	public void readServerInfo(Socket socket) throws Exception {
		RDataInputStream rdis = new RDataInputStream(new DataInputStream(socket.getInputStream()));
		rdis.readUnsignedShort();
		int command = rdis.readUnsignedShort();
		if (command != 102) {
			Log.d(tag, "readServerInfo :not server address response command: " + command);
			throw new Exception("not server address response command: " + command);
		}
		int firstIP = rdis.readUnsignedByte();
		int secondIP = rdis.readUnsignedByte();
		int threeIP = rdis.readUnsignedByte();
		int fourIP = rdis.readUnsignedByte();
		// Four unsigned bytes a, b, c and d become the text "a.b.c.d", which is followed by a
		// two-byte port.
		server_ip = new StringBuilder(firstIP + ".").append(secondIP + ".").append(threeIP + ".").append(fourIP)
				.toString();
		server_port = rdis.readUnsignedShort();
		Log.d(tag, "readServerInfo,server ip:" + server_ip + ",port:" + server_port);
		rdis.close();
	}

	/**
	 * 向Push服务器发送登陆数据
	 * 
	 * @throws Exception
	 *             网络异常
	 */
	public void writeLogin() throws Exception {
		// The frame is 12 bytes: length 2, type 2, the device token 4 and a zero int 4.
		rdos.writeShort(12);
		rdos.writeShort(1);
		rdos.writeInt(Util.getDeviceToken());
		rdos.writeInt(0);
		rdos.flush();
		Log.d(tag, "login ...");

	}

	/**
	 * 读取客户端登陆Push服务器数据的请求结果
	 * 
	 * @throws Exception
	 *             网络异常
	 */
	public void readLoginResult() throws Exception {
		rdis.readUnsignedShort();
		int type = rdis.readUnsignedShort();
		int msgType = rdis.readUnsignedShort();
		// Success needs type 6 with sub-type 1, then loginMark 0 and a uid equal to this device's
		// token. Anything else throws, which sends Communicate into its reconnect path.
		if (!(type == 6 && msgType == 1)) {
			throw new Exception("login fail type: " + type + " msgType: " + msgType);
		}
		int loginMark = rdis.readUnsignedShort();
		int uid = rdis.readInt();
		if (!(loginMark == 0 && uid == Util.getDeviceToken())) {
			throw new Exception("login fail loginMark: " + loginMark + " uid: " + uid);
		}
		Log.d(tag, "login sucess");
	}

	/**
	 * 关闭数据流
	 */
	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The streams are closed even when closing the socket failed.
		closeInput(rdis);
		closeOutput(rdos);
	}

	/**
	 * 关闭读取流
	 * 
	 * @param rdis
	 *            RDataInputStream
	 */
	public static void closeInput(RDataInputStream rdis) {
		if (rdis != null) {
			try {
				rdis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭写入流
	 * 
	 * @param rdos
	 *            RDataOutputStream
	 */
	public static void closeOutput(RDataOutputStream rdos) {
		if (rdos != null) {
			try {
				// Pending bytes are flushed before closing; an IOException from either call is
				// only printed.
				rdos.flush();
				rdos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
