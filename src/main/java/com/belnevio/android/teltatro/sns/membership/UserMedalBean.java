/*
 * Holds a user's medal statistics, filled by initDataFromJson; optInt leaves any missing or
 * non-numeric key at 0 instead of throwing.
 */
package com.belnevio.android.teltatro.sns.membership;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMedalBean implements Serializable {
	
	public int count;
	
	public int rank;
	
	public int totalRecived;
	
	public int topRate;

	public void initDataFromJson(JSONObject rootObject) throws JSONException {
		count = rootObject.optInt("count");
		rank = rootObject.optInt("rank");
		topRate = rootObject.optInt("topRate");
		totalRecived = rootObject.optInt("totalRecived");
	}
	
}
