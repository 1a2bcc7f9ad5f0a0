package com.belnevio.pandaspace.download.bean;

import com.belnevio.pandaspace.download.mgr.Enviroment;

/**
 * Theme download. Files live under themeStoragePath, with the preview beside them as key.img.
 */
public class ThemeTaskInfo extends TaskInfo {

	private String logo;

	public ThemeTaskInfo() {
		suffixArray.add(".zip");
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	@Override
	public String toString() {
		return "ThemeTaskInfo [fileName=" + key() + "]";
	}

	@Override
	public String dir() {
		return Enviroment.themeStoragePath;
	}

}
