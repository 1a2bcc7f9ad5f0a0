/*
 * Builds the JSON payload for a push message. The constructor fixes act, and sact for Web, from
 * the chosen PushOption, and a setter then fills the fields for that kind. getJsonString
 * serializes only the @Expose fields with Gson, so mOption itself is never sent. Fields left unset
 * stay null and are omitted from the output.
 */
package com.belnevio.android.teltatro.gcm.pns;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PushObject {

	@SerializedName("title")
	@Expose
	private String mTitle;
	
	@SerializedName("packageName")
	@Expose
	private String mPackageName;
	
	@SerializedName("resId")
	@Expose
	private String mResId;
	
	@SerializedName("tagId")
	@Expose
	private String mTagId;
	
	@SerializedName("comtent")
	@Expose
	private String mContent;

	@SerializedName("act")
	@Expose
	private String mAct;
	
	@SerializedName("sact")
	@Expose
	private String mSact;
	
	@SerializedName("showtitle")
	@Expose
	private Boolean mShowTitle;

	private PushOption mOption;
	public PushObject(PushOption option) {
		mOption = option;
		// There is no default case; a null option throws NullPointerException at this switch.
		switch(mOption) {
		case App:
			mAct = "226";
			break;
		case Project:
			mAct = "228";
			break;
		case Web:
			mAct = "102";
			mSact = "9";
			break;
		}
	}
	
	public void setAppPush(String title, String packageName, String resId, String content) {
		mTitle = title;
		mPackageName = packageName;
		mResId = resId;
		mContent = content;
	}
	
	public void setProjPush(String title, String tagId, String content) {
		mTitle = title;
		mTagId = tagId;
		mContent = content;
	}
	
	public void setWeb(String content, String title, boolean showTitle) {
		setWeb(content, title, showTitle, null);
	}
	
	/**
	 * A null sact keeps the value set by the constructor, which is 9 for a Web object. Setters
	 * never clear fields filled by another setter.
	 */
	public void setWeb(String content, String title, boolean showTitle, String sact) {
		mContent = content;
		mTitle = title;
		mShowTitle = showTitle;
		if(sact != null) {
			mSact = sact;
		}
	}
	
	
	public static String getJsonString(PushObject obj) {
		Gson gson = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.enableComplexMapKeySerialization().create();

		String jsonStr = gson.toJson(obj);
		return jsonStr;
	}

	/**
	 * toString gives a display label for each option, not its act code.
	 */
	public enum PushOption{
		App {
			@Override
			public String toString() {
				return "開啟詳情頁";
			}
		}, Project {
			@Override
			public String toString() {
				return "開啟專題頁";
			}
		}, Web {
			@Override
			public String toString() {
				return "開啟瀏覽器";
			}
		}
	}
}
