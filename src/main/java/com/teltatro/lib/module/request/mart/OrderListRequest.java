/*
 * Requests one page of orders with a fixed page size, sending page and size as body fields. Unlike
 * most sibling requests, build never calls setCheckSum.
 */
package com.teltatro.lib.module.request.mart;

import android.content.Context;

import com.teltatro.lib.module.options.ContentType;
import com.teltatro.lib.module.request.AbsReqMartBase;

public class OrderListRequest extends AbsReqMartBase {

	private static final String PAGE = "page";
	private static final String SIZE = "size";

	private int mPage = 0;
	/**
	 * No setter exists, so every request asks for 50 entries.
	 */
	private int mSize = 50;

	public OrderListRequest(Context context, int page) {
		super(context);
		mPage = page;
		setPackageName("");
		setAppVersion("");

	}

	@Override
	public void build() {
		setAuthToken();
		putBodyData(PAGE, mPage);
		putBodyData(SIZE, mSize);
		setContentType(ContentType.Encode);
	}

	@Override
	public String getParaString() {
		return "";
	}
}
