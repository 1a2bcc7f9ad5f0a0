/*
 * Named group of AppBean entries; name and the list both start empty.
 */
package com.belnevio.android.teltatro.bean;

import java.util.ArrayList;
import java.util.List;

public class NecessaryBean {
	public String name = "";
	public List<AppBean> appList = new ArrayList<AppBean>();
}
