/*
 * Loads the push service's connection settings once, in the constructor, from an INI file whose
 * path comes from the system property teltatro.push.config, falling back to
 * /sdcard/push/config.ini. All keys are read from the section "Push Service Config". If the file
 * is missing, a fixed host, port and server URL are used instead, and callers read the results
 * through the getters.
 */
package com.nd.push;

import android.util.Log;

import com.nd.util.IniReader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Config {
	private String			mIpAddress		= "";
	private int				mPort			= 80;
	private String			mServer			= "";
	private int				sleepTime		= 5 * 60 * 1000;

	public Config() {
		readConfig();
	}

	private void readConfig() {
		try {
			IniReader reader = new IniReader(System.getProperty("teltatro.push.config", "/sdcard/push/config.ini"));
			mIpAddress = reader.getValue("Push Service Config", "ip_address");
			String port = reader.getValue("Push Service Config", "ip_port");
			// A missing or non-numeric value keeps the current port (80); Integer.parseInt(null)
			// also throws NumberFormatException, so the helper covers absent keys too.
			mPort = parseInt(port, mPort);
			mServer = reader.getValue("Push Service Config", "server");
			String sleep_time = reader.getValue("Push Service Config", "sleep_time");
			// sleep_time is given in seconds and stored in milliseconds: "30" gives 30000, while a
			// bad value falls back to 300 seconds, which is 300000.
			sleepTime = parseInt(sleep_time, sleepTime / 1000) * 1000;
		} catch (FileNotFoundException e) {
			Log.w("SocketConfig", "file not fount:/sdcard/push/config.ini");
			mIpAddress = "push.service.example";
			mPort = 9527;
			mServer = "http://push.server.example/MQ.aspx";
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static int parseInt(String value, int def) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public String getIpAddress() {
		return mIpAddress;
	}

	public int getPort() {
		return mPort;
	}

	public String getServer() {
		return mServer;
	}
}
