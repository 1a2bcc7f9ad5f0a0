/*
 * Generic mart list reply that binds "Data" to a list of T, plus "Message" and "Status".
 */
package com.teltatro.lib.module.response.mart;

import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.response.AbsResMartBase;

import java.util.ArrayList;

public class DynamicListResJson<T> extends AbsResMartBase {
	
	@SerializedName(RES_DATA)
	private ArrayList<T> data;	

    @SerializedName(RES_MSG)
    private String msg = "";

    @SerializedName(RES_STATUS)
    protected String mStatus = "";
	
	@Override
	public String getStatus() { return mStatus; }
	
	public String getMessage() { return msg; }

    /**
     * Null when the body has no "Data" key. Gson must be given a TypeToken that names the concrete
     * T; otherwise the list holds Gson's map objects instead of T.
     */
    public ArrayList<T> getData() { return data; }

}
