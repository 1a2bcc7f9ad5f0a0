/*
 * Keeps a long-lived push connection open on its own thread. Each pass of run() logs in through a
 * lookup server, starts a heartbeat, then blocks reading framed messages until the stream ends or
 * fails. The reader loop and the heartbeat timer share one ProtocalParse instance for the
 * connection. An exception closes everything and asks ReConnectManagement to reconnect; once it
 * reports failure, the thread publishes an error status and ends. exit() may be called from
 * another thread.
 */
package com.nd.push.communicate;

import android.util.Log;

import com.nd.push.Config;
import com.nd.push.ReConnectManagement;
import com.nd.push.StatusManagement;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户与服务器连接与维持线程实现类
 */

public class Communicate extends Thread {
	private static String tag = "Communicate";
	private String QUERY_SERVER_IP = "";
	private int QUERY_SERVER_PROT = 80;
	ProtocalParse protocalParse = null;
	public static boolean isLogin = false;
	Timer timer = null;
	TimerTask heartbeatTask = null;
	/**
	 * Volatile because exit() runs on a different thread from run().
	 */
	private volatile boolean isExit = false;
	private ReConnectManagement reconMgment = new ReConnectManagement();

	private String getThreadInfo() {
		return "Thread(" + Thread.currentThread().getId() + "):";
	}

	public void run() {
		int connectTimes = 1;
		isLogin = false;
		protocalParse = new ProtocalParse();
		Config config = new Config();
		QUERY_SERVER_IP = config.getIpAddress();
		QUERY_SERVER_PROT = config.getPort();
		// When listen() meets a zero length, the pass ends normally: it closes and loops straight
		// into a new login without calling reconnect().
		while (!isExit) {
			if (!reconMgment.isFailed()) {
				Log.d(tag, getThreadInfo() + "connect times:" + connectTimes++);
				try {
					login();
					enableHeartbeat();
					listen();
					close();
				} catch (Exception e) {
					e.printStackTrace();
					Log.w(tag, getThreadInfo() + "network exception: " + e.getMessage());
					close();
					reconMgment.reconnect(null);
				}
			} else {
				Log.w(tag, getThreadInfo() + "connect fail...");
				StatusManagement.getInstance().setStatus("com.nd.push.error", 0,
						"连接错误");
				return;
			}
		}
		if (isExit) {
			close();
		}
	}

	/**
	 * 网络心跳操作
	 * 
	 * @throws Exception
	 *             静默连接异常
	 */
	private void enableHeartbeat() throws Exception {
		heartbeatTask = new TimerTask() {

			@Override
			public void run() {
				try {
					protocalParse.writePing();
				} catch (Exception e) {
					// Closing the shared sockets makes the blocked read in listen() throw, which
					// sends run() into its reconnect path.
					close();
				}
			}
		};
		timer = new Timer();
		// The first ping goes after 300000 ms, then one every 300000 ms.
		timer.schedule(heartbeatTask, 5 * 60 * 1000, 5 * 60 * 1000);
	}

	/**
	 * 取消网络心跳操作
	 */
	private void disableHeartbeat() {
		Log.d(tag, getThreadInfo() + "disableHeartbeat");
		// Setting timer to null means repeated close() calls, from run(), exit() or a failed ping,
		// cancel it only once.
		if (timer != null) {
			heartbeatTask.cancel();
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 静默连接
	 * 
	 * @throws Exception
	 *             静默连接异常
	 */
	private void login() throws Exception {
		Socket socket = new Socket();
		try {
			SocketAddress addr = new InetSocketAddress(QUERY_SERVER_IP, QUERY_SERVER_PROT);
			Log.d(tag, getThreadInfo() + "connect server ...");
			socket.connect(addr, 2000);
			Log.d(tag, getThreadInfo() + "connect sucess");
			protocalParse.writeRequest(socket);
			protocalParse.readServerInfo(socket);
		} finally {
			// This first socket only asks where the push server is; it is closed before
			// initialize() connects to the address it returned.
			socket.close();
		}

		protocalParse.initialize();
		protocalParse.writeLogin();
		protocalParse.readLoginResult();
		isLogin = true;
		StatusManagement.getInstance().setStatus("com.nd.push.connected", 1, null);
	}

	/**
	 * 循环读取推送消息
	 * 
	 * @throws Exception
	 *             数据读取异常
	 */
	private void listen() throws Exception {

		while (true) {
			// Each frame starts with a two-byte length and a two-byte type; parseMsg reads the
			// rest of the frame.
			int megLength = protocalParse.rdis.readUnsignedShort();
			if (megLength <= 0)
				break;
			int msgType = protocalParse.rdis.readUnsignedShort();
			Log.d(tag, getThreadInfo() + "receive a push message ,size:" + megLength + ",type:" + msgType);
			protocalParse.parseMsg(msgType, megLength);
		}

	}

	/**
	 * 关闭线程
	 */
	public void exit() {
		isExit = true;
		close();
	}

	/**
	 * 关闭线程静默连接及取消心跳
	 */
	public void close() {
		disableHeartbeat();
		if (protocalParse != null) {
			protocalParse.close();
		}
		Log.d(tag, getThreadInfo() + "close");
	}

}
