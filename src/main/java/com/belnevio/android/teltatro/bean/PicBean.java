/*
 * Picture resource bean that fills its fields from a JSON record or, through the BaseBean
 * constructor, from a parsed URL.
 */
package com.belnevio.android.teltatro.bean;

import com.belnevio.android.teltatro.util.net.UrlParse;

import org.json.JSONException;
import org.json.JSONObject;

public class PicBean extends BaseBean {
	/** 图片链接 */
	public String icon;
	/** 详情页资源 */
	public String detailsUrl;
	public int rid;
	public boolean isApply = false;

	public PicBean() {

	}

	/**
	 * isApply is true only when the act parsed by the parent constructor equals 408.
	 */
	public PicBean(UrlParse urlParse) {
		super(urlParse);
		if (act == 408) {
			isApply = true;
		} else {
			isApply = false;
		}

	}

	@Override
	public void initDataFromJson(JSONObject obj) throws JSONException {

		// When detailAct is absent or JSON null, the detailUrl and downloadUrl keys are used and
		// act is taken from the download URL; otherwise detailAct and downAct are used and act
		// keeps its earlier value.
		if (obj.isNull("detailAct")) {
			detailsUrl = obj.getString("detailUrl");
		} else {
			detailsUrl = obj.getString("detailAct");
		}
		resId = obj.getInt("resId");
		icon = obj.getString("icon");
		name = obj.getString("name");

		if (obj.isNull("detailAct")) {
			downloadUrl = obj.getString("downloadUrl");
			UrlParse uri = new UrlParse(downloadUrl);
			// parseInt throws NumberFormatException when the act parameter is not a whole number.
			act = Integer.parseInt(uri.getValue("act"));
			cateName = uri.getUtf8Value("cateName");
		} else {
			downloadUrl = obj.getString("downAct");
			UrlParse uri = new UrlParse(downloadUrl);
			cateName = uri.getUtf8Value("cateName");
		}
		size = obj.getString("size");

	}
}
