/*
 * Deserializes an offer-list JSON reply with Gson. On an "ok" status it drops mission offers when
 * Model has no Facebook util, then records the outcome code.
 */
package com.teltatro.qbonsdk.solomo.trans;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.solomo.data.Offer;
import com.teltatro.qbonsdk.solomo.data.OfferListResponse;

import java.util.ArrayList;
import java.util.Iterator;

public class OfferParser extends ObjectParser{

	OfferListResponse response = new OfferListResponse();

	private int type = -1;

	@Override
	public void parse(String output) {
		try {
			response = new Gson().fromJson(output, OfferListResponse.class);
			if(response.getStatus().equals("ok")) {
				ArrayList<Offer> offerArray = response.getData();
				//去除fb任務不支援的flow
				Iterator<Offer> iterator = offerArray.iterator();
				while(iterator.hasNext()){
					Offer offer = iterator.next();
					// An offer is removed when its mission title is neither null nor empty and
					// getFacebookUtil returns null. While a util is present, every offer stays.
					if(!TextUtils.isEmpty(offer.getMissionTitle()) && Model.getInstance().getFacebookUtil() == null){
						iterator.remove();
					}
				}
				// This is set after filtering, so a null data list or a null offer goes straight
				// to 2 without passing through 0.
				type = 0;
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
	public OfferListResponse getParserObject() {
		return response;
	}

	@Override
	public int getType() {
		return type;
	}
}
