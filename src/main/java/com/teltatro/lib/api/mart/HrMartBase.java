/*
 * Picks the mall host from HrConfig.SDK_ENV. It also overrides the no-argument getBaseHost so that
 * mall URLs carry no version segment.
 */
package com.teltatro.lib.api.mart;

import com.teltatro.lib.HrConfig;
import com.teltatro.lib.api.teltatro.HrApiBase;

public abstract class HrMartBase extends HrApiBase {
	private static final long serialVersionUID = -4952151334724816206L;
	private static final String HOSTNAME = "https://mall.portal.example";
	private static final String HOSTNAME_CP = "http://partner.staging.portal.example";
	private static final String HOSTNAME_DEV = "http://sandbox.staging.portal.example";

	public static String getHostNameExt() {
		String host = "";
		// If SDK_ENV matches none of the cases, the result stays an empty string.
		switch (HrConfig.SDK_ENV) {
		case Test:
			// a configured simulator host takes precedence over the default test host
			if (HrConfig.getSimHostIp().startsWith("http://")) {
				host += HrConfig.getSimHostIp();
			} else {
				host += HOSTNAME_DEV;
			}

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

	@Override
	protected String getHostName() {
		return getHostNameExt();
	}

	/**
	 * Skips the version suffix that HrApiBase.getBaseHost would append, so getUrl() yields host +
	 * getPath() directly.
	 */
	@Override
	protected String getBaseHost() {
		return getHostName();
	}

}
