/*
 * Parses a paged list response and hands it to subclass callbacks. onReceivedData checks the Code
 * field and reads the optional home and mail info, then parseData fills the paging fields and
 * appends each item built by the subclass's parseItem. When the base class calls onSuccess, those
 * fields are copied into the shared result and passed to onSuccessed. Errors reach onError with
 * the server's code, or -100 for anything else.
 */
package com.belnevio.android.teltatro.detail.handle;

import com.belnevio.android.teltatro.detail.sidebar.DeveloperDataResult;
import com.belnevio.android.teltatro.net.BaseJsonFetchHandler;
import com.belnevio.android.teltatro.net.ServerSideThrowException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FetchListDeveloperHandle<T> extends BaseJsonFetchHandler {

	boolean mHasIndex = false;
	int mRecordCount = 0;
	int mResld = 0;
	int mIndex;
	boolean isLastPage;
	String recommendDate = null;
	/**
	 * Items pile up here across responses because nothing in this class clears the list, and
	 * result.list refers to this same list.
	 */
	List<T> mList = new ArrayList<T> ();
	protected DeveloperDataResult<T> result = new DeveloperDataResult<T> ();
	/**
	 * Slot 0 holds info.home and slot 1 holds info.mail; a slot stays null when its key is absent.
	 */
	String[] infos = new String[2];

	protected Object parseData (JSONObject jsonObject) throws JSONException {

		JSONArray itemsArray = jsonObject.getJSONArray ("items");
		isLastPage = jsonObject.optBoolean ("atLastPage");
		mRecordCount = jsonObject.optInt ("recordCount");
		if (jsonObject.has ("day")) {
			recommendDate = jsonObject.getString ("day");
		}
		if (jsonObject.isNull ("resId")) {
			mResld = 0;
		} else {
			mResld = jsonObject.getInt ("resId");
		}

		// mIndex is only overwritten when index is present; otherwise it keeps its previous value,
		// and mHasIndex records which case applied.
		if (jsonObject.isNull ("index")) {
			mHasIndex = false;
		} else {
			mHasIndex = true;
			mIndex = jsonObject.getInt ("index");
		}
		int count = itemsArray.length ();
		for (int i = 0; i < count; i++) {
			JSONObject item = itemsArray.getJSONObject (i);
			T listItem = parseItem (item);
			mList.add (listItem);
		}
		return mList;
	}

	public abstract T parseItem (JSONObject item) throws JSONException;

	@Override
	protected void onReceivedData (String response) {
		try {
			JSONObject jsonObject = new JSONObject (response);
			// Example: {"Code":0,"Result":{"items":[{},{}],"atLastPage":true,"recordCount":2}}
			// appends two parsed items and sets last to true; a nonzero Code skips parsing and
			// sends a ServerSideThrowException carrying ErrorDesc.
			int code = jsonObject.getInt ("Code");
			if (0 == code) {
				jsonObject = jsonObject.getJSONObject ("Result");
				if (jsonObject.has ("info")) {
					JSONObject infoObject = jsonObject.getJSONObject ("info");
					if (infoObject.has ("home")) {
						infos[0] = infoObject.getString ("home");
					}
					if (infoObject.has ("mail")) {
						infos[1] = infoObject.getString ("mail");
					}
				}
				parseData (jsonObject);
				sendSuccessMessage (response);
			} else {
				String desc = jsonObject.optString ("ErrorDesc");
				ServerSideThrowException errorObject = new ServerSideThrowException (code, desc);
				sendErrorMessage (-99, errorObject);
			}
		} catch (Exception e) {
			sendErrorMessage (e);
		}

	}

	public abstract void onSuccessed (DeveloperDataResult<T> result);

	public abstract void onError (int resultCode, String desc);

	@Override
	protected void onSuccess (Object response) {
		result.last = isLastPage;
		result.list = mList;
		result.index = mIndex;
		result.recordCount = mRecordCount;
		result.infos = infos;
		result.date = recommendDate;
		onSuccessed (result);
	}

	@Override
	protected void onFailure (Throwable throwable) {
		throwable.printStackTrace ();
		if (throwable instanceof ServerSideThrowException) {
			ServerSideThrowException e = (ServerSideThrowException) throwable;
			onError (e.getMessageCode (), e.getMessage ());
		} else {
			onError (-100, throwable.getMessage ());
		}
	}
}
