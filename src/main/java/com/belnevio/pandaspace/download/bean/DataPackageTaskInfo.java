/*
 * Describes a data package download: ".zip" is its only candidate suffix, its files live under
 * Enviroment.dataPackagePath and its type code is 5. Key, file naming, validation and size restore
 * come from TaskInfo unchanged, so a name "pack" with resId 3 resolves to pack_3.zip.
 */
package com.belnevio.pandaspace.download.bean;

import com.belnevio.pandaspace.download.mgr.Enviroment;

import java.io.Serializable;

public class DataPackageTaskInfo extends TaskInfo implements Serializable {

	private String installedpath;
	private String appIdentifier;
	private String logo;
	private String rslt;
	
	public DataPackageTaskInfo() {
		suffixArray.add(".zip");
	}

	public String getInstalledpath() {
		return installedpath;
	}

	public void setInstalledpath(String installedpath) {
		this.installedpath = installedpath;
	}

	public String getAppIdentifier() {
		return appIdentifier;
	}

	public void setAppIdentifier(String appIdentifier) {
		this.appIdentifier = appIdentifier;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getRslt() {
		return rslt;
	}

	public void setRslt(String rslt) {
		this.rslt = rslt;
	}

	@Override
	public String toString() {
		return "DataPackageTaskInfo [fileName=" + key() + "]";
	}

	@Override
	public String dir() {
		return Enviroment.dataPackagePath;
	}

	@Override
	public int getTaskInfoType() {
		return 5;
	}

}
