package com.teltatro.qbonsdk.solomo.data;

import java.util.ArrayList;

/**
 * Reply of banner/lists: the envelope plus "items", the banners in display order.
 */
public class BannerListResponse extends BaseResponse {
	private ArrayList<Banner> items = new ArrayList<Banner>();

	public ArrayList<Banner> getItems() {
		return items;
	}
}
