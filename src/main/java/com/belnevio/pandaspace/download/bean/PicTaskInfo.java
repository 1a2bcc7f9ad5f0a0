/*
 * Describes an image download kept under Enviroment.picStoragePath, with ".jpg" tried before
 * ".png" and type code 3.
 */
package com.belnevio.pandaspace.download.bean;

import com.belnevio.pandaspace.download.mgr.Enviroment;

import java.io.File;

public class PicTaskInfo extends TaskInfo {
	public PicTaskInfo() {
		suffixArray.add(".jpg");
		suffixArray.add(".png");
	}

	@Override
	public String toString() {
		return "PicTaskInfo [fileName=" + key() + "]";
	}
	@Override
	public String dir() {
		
		return Enviroment.picStoragePath;
	}
	/**
	 * Returns null when getFileName does, that is when no suffix is known and no file name was
	 * set.
	 */
	public String getThumbnailPath(){
		File file = getFileName();
		return file != null ? file.getAbsolutePath() : null;
	}

	@Override
	public int getTaskInfoType() {
		return 3;
	}

}
