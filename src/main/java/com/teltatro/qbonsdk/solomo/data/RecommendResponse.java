package com.teltatro.qbonsdk.solomo.data;

import java.util.ArrayList;

/**
 * Reply of the keywords and keywords/suggestion calls: the envelope, "keyword" (the text a
 * suggestion answers, empty for recommendations) and "items", the words to show.
 */
public class RecommendResponse extends BaseResponse {
	private String keyword = "";
	private ArrayList<String> items = new ArrayList<String>();

	public String getKeyword() {
		return keyword;
	}

	public ArrayList<String> getRecommendArray() {
		return items;
	}
}
