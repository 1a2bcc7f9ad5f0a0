package com.teltatro.qbonsdk.solomo.data;

/**
 * Reply of version/app: the envelope plus "items", the version state of the given app version.
 */
public class VersionResponse extends BaseResponse {
	private VersionInfo items = new VersionInfo();

	public VersionInfo getItems() {
		return items;
	}
}
