package com.teltatro.qbonsdk.solomo.data;

import java.util.ArrayList;

/**
 * Reply of the categories call: the envelope plus "items", the categories.
 */
public class CategoryResponse extends BaseResponse {
	private ArrayList<Category> items = new ArrayList<Category>();

	public ArrayList<Category> getItems() {
		return items;
	}
}
