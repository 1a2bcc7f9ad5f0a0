/*
 * Deserializes a category JSON reply with Gson, drops categories whose name contains "#" when the
 * status is "ok", and records the outcome code that getType returns.
 */
package com.teltatro.qbonsdk.solomo.trans;

import com.google.gson.Gson;
import com.teltatro.qbonsdk.solomo.data.Category;
import com.teltatro.qbonsdk.solomo.data.CategoryResponse;

import java.util.ArrayList;
import java.util.Iterator;

public class CategoryParser extends ObjectParser{

	CategoryResponse response = new CategoryResponse();

	private int type = -1;

	@Override
	public void parse(String output) {
		try {
			response = new Gson().fromJson(output, CategoryResponse.class);
			
			if(response.getStatus().equals("ok")) {
				// This is set before filtering, so an exception from a null item list or a null
				// name still ends as 2 in the catch.
				type = 0;
				fliterCategory(response.getItems());
			}
			else {
				type = 1;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			type = 2;
		}
	}

	@Override
	public CategoryResponse getParserObject() {
		return response;
	}

	@Override
	public int getType() {
		return type;
	}
	
	
	/**
	 * Removes items through the iterator, which avoids ConcurrentModificationException. For
	 * example, names Food, #x and Shoes leave Food and Shoes.
	 */
	private void fliterCategory(ArrayList<Category> items) {
		Iterator<Category> iterator = items.iterator();
		while (iterator.hasNext()) {
			Category mCategory = iterator.next();
			if(mCategory.getName().contains("#")){
				iterator.remove();
			}
		}
		
	}

}
