package com.belnevio.pandaspace.download.bean;

import com.belnevio.pandaspace.download.mgr.Enviroment;

/**
 * Ring download. Only ".mp3" is probed, as RingCache lists, and files live under ringStoragePath.
 * ringType 26 marks a song rather than a ring.
 */
public class RingTaskInfo extends TaskInfo {

	private String artist;

	private int ringType;

	/** 时长，毫秒 */
	private int duration;

	private String logo;

	public RingTaskInfo() {
		suffixArray.add(".mp3");
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public int getRingType() {
		return ringType;
	}

	public void setRingType(int ringType) {
		this.ringType = ringType;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	@Override
	public String toString() {
		return "RingTaskInfo [fileName=" + key() + "]";
	}

	@Override
	public String dir() {
		return Enviroment.ringStoragePath;
	}

}
