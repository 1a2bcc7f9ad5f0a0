package com.teltatro.qbonsdk.data;

import java.util.ArrayList;

/**
 * One city from Const.assestFile with its areas.
 */
public class City {
	private String city;
	private String id;
	private ArrayList<Area> data = new ArrayList<Area>();

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setId(String id) {
		this.id = id;
	}

	public ArrayList<Area> getData() {
		return data;
	}

	public void setData(ArrayList<Area> data) {
		this.data = data;
	}
}
