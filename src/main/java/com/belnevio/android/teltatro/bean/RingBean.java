/*
 * Ringtone record parsed from JSON on top of BaseBean; artist, title, size, price and both URLs
 * are private, and only artist and the local URL have accessors.
 */
package com.belnevio.android.teltatro.bean;

import android.text.TextUtils;

import com.belnevio.android.teltatro.util.net.UrlParse;

import org.json.JSONException;
import org.json.JSONObject;

public class RingBean extends BaseBean {
	public RingBean() {
	}


	private int mState = -1;
	private String mArtist = null;

	private String mTitle = null;

	private String mDuration = null;

	private String mFileSize = null;

	private String mDownLoadedTimes = null;

	private String mUrl = null;
	private String mNetUrl = null;
	
	private String mPrice = null;

	public String getArtist() {
		return mArtist;
	}
	public String getUrl() {
		return mUrl;
	}
	
	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}
	
	private String  mDownloadFilename = null;
	
	/**
	 * 0表示音效，1表示铃音，2表示系统默认铃声，3表示通知音
	 * */
	public  int ringType = 0;
	public int mDurationInt = 0;
	public int mId = 0;
	public boolean isDefaultRing = false;
	public boolean isDefaultNotification = false;
	private boolean mIsOpen = false;

	
	@Override
	public void initDataFromJson(JSONObject obj) throws JSONException {
		// A non-empty downAct selects the preview-based keys, which have no time or
		// downloadNumber; otherwise the detail-based keys fill those too and downloadUrl comes
		// from the downloadUrl key.
		super.initDataFromJson(obj);
		downloadUrl = obj.optString("downAct");
		if (downloadUrl!=null&&!TextUtils.isEmpty(downloadUrl)) {
			mArtist = obj.optString("author");
			mTitle = obj.optString("name");
			mFileSize = obj.optString("size");
			// mUrl and mNetUrl start equal; setUrl later replaces only mUrl, so mNetUrl keeps the
			// address from JSON.
			mUrl = obj.optString("previewAct");
			mNetUrl = obj.optString("previewAct");
			mPrice = obj.optString("price");
		}else {
			mArtist = obj.optString("author");
			mTitle = obj.optString("name");
			mDuration = obj.optString("time");
			mFileSize = obj.optString("size");
			downloadUrl = obj.optString("downloadUrl");
			mUrl = obj.optString("detailUrl");
			mNetUrl = obj.optString("detailUrl");
			
			mPrice = obj.optString("price");
			mDownLoadedTimes = obj.optString("downloadNumber");
		}
		// Runs after both branches, so the download file name always comes from the resName value
		// of whichever download URL was chosen.
		UrlParse downLoadUriParse = new UrlParse(downloadUrl);
		mDownloadFilename = downLoadUriParse.getUtf8Value("resName");
	}	
}
