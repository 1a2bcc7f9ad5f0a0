package com.teltatro.qbonsdk.solomo.data;

/**
 * Version state: updateStatus "0" valid, "1" update recommended, anything else update required;
 * appVersion the newest version, details its notes and url where to get it.
 */
public class VersionInfo {
	private String updateStatus = "0";
	private String appVersion = "";
	private String details = "";
	private String url = "";

	public String getUpdateStatus() {
		return updateStatus;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getDetails() {
		return details;
	}

	public String getUrl() {
		return url;
	}
}
