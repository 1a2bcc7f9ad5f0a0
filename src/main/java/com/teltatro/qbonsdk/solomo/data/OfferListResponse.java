package com.teltatro.qbonsdk.solomo.data;

import java.util.ArrayList;

/**
 * Reply of the offer list, offer search and brand offer calls: the envelope plus "data", the
 * offers of the requested page.
 */
public class OfferListResponse extends BaseResponse {
	private ArrayList<Offer> data = new ArrayList<Offer>();

	public ArrayList<Offer> getData() {
		return data;
	}
}
