package com.teltatro.qbonsdk.data;

/**
 * One area of a City from Const.assestFile: its name, postal code and centre. lat and longi are
 * kept as the strings read and stay null when the entry has none.
 */
public class Area {
	private String area;
	private String code;
	private String lat;
	private String longi;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLongi() {
		return longi;
	}

	public void setLongi(String longi) {
		this.longi = longi;
	}
}
