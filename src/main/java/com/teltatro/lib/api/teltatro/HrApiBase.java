package com.teltatro.lib.api.teltatro;

import com.teltatro.lib.HrConfig;
import com.teltatro.lib.module.config.HrApiVersion;

import java.io.Serializable;

public abstract class HrApiBase implements Serializable {
	private static final long serialVersionUID = 3452197342680541231L;
	private static final String HOSTNAME = "auth.portal.example";
	private static final String HOSTNAME_CP = "auth.staging.vendor.example";
	private static final String HOSTNAME_DEV = "auth.staging.vendor.example";

	/**
	 * Per instance, and affects only URLs built after it is set.
	 */
	private HrApiVersion mVersion = HrApiVersion.Lastest;

	public void setVersion(HrApiVersion apiVersion) {
		mVersion = apiVersion;
	}

	protected abstract String getPath();

	protected String getHostName() {
		String host = "http://";
		switch (HrConfig.SDK_ENV) {
		case Test:
			host = HrConfig.getSimHostIp().startsWith("http://") ? HrConfig.getSimHostIp() : host + HOSTNAME_DEV;
		break;
		case ClientPlatform:
			host += HOSTNAME_CP;
		break;
		case Formal:
			host += HOSTNAME;
		break;
		}
		return host;
	}

	protected String getHostNameBySsl() {
		String host = "https://";
		switch (HrConfig.SDK_ENV) {
		case Test:
			// The same simulator override applies here, so in Test this https variant can still
			// return an http address.
			host = HrConfig.getSimHostIp().startsWith("http://") ? HrConfig.getSimHostIp() : host + HOSTNAME_DEV;
		break;
		case ClientPlatform:
			host += HOSTNAME_CP;
		break;
		case Formal:
			host += HOSTNAME;
		break;
		}
		return host;
	}

	protected String getBaseHost() {
		return getBaseHost(false);
	}

	protected String getBaseHost(boolean isHttps) {
		String baseHost = isHttps ? getHostNameBySsl() : getHostName();
		// Any version other than MobileWeb and V3 falls back to the Lastest text.
		switch (mVersion) {
		case MobileWeb:
			baseHost += HrApiVersion.MobileWeb.toString();
		break;
		case V3:
			baseHost += HrApiVersion.V3.toString();
		break;
		default:
			baseHost += HrApiVersion.Lastest.toString();
		break;
		}
		return baseHost;
	}

	protected String getUrl() {
		return getBaseHost() + getPath();
	}

	protected String getUrls() {
		return getBaseHost(true) + getPath();
	}

}
