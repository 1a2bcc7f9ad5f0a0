/*
 * Sends a caller-supplied parameter map as body fields, with a ClientId header. getParaString both
 * returns the non-null values joined in map order and copies those entries into the body, so build
 * calls it before setCheckSum.
 */
package com.teltatro.lib.module.request.mart;

import android.content.Context;

import com.teltatro.lib.module.options.ContentType;
import com.teltatro.lib.module.request.AbsReqMartBase;

import java.util.Map;

public class DynamicListRequest extends AbsReqMartBase
{
	/**
	 * May be null; the joined string follows the map's iteration order, so an unordered map can
	 * give a different order per map type.
	 */
	Map<String , String> mParaList;
	
	public DynamicListRequest(Context context, Map<String , String> paraList, String clientId , String appPackageName , String appVersione)
	{
		super(context);
		mParaList = paraList;
		setPackageName(appPackageName);
		setAppVersion(appVersione);
		setClientId(clientId);
	}

	@Override
	public String getParaString() {
		String paraStr ="";
		if(mParaList != null)
		{
			for(Map.Entry<String, String> param : mParaList.entrySet())  
		    { 
				// Entries with a null value are skipped entirely: they add nothing to the string
				// or the body.
				if(param.getValue() != null)
				{
					paraStr+=param.getValue();
					// A key matching "mount" in any case is lowercased, e.g. "Mount"→"A" becomes
					// body key "mount"; other keys keep their case.
					if(param.getKey().toString().equalsIgnoreCase("mount"))
					{
						putBodyData(param.getKey().toLowerCase(), param.getValue());
					}
					else
					{
						putBodyData(param.getKey(), param.getValue());
					}
				}
		    } 
			return paraStr;
		}
		else
		{
			return paraStr;
		}
			
	}

	@Override
	public void build() {
		setAuthToken();
		putHeaderData("ClientId", getClientId());
		// Fills the body data from the parameter list
		getParaString();
		setCheckSum(this);
		setContentType(ContentType.Encode);
	}
	
}
