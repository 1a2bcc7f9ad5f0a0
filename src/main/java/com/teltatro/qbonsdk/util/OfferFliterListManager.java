/*
 * Uses the filter request in place of the plain offer list request and makes saveTempOffer do
 * nothing. Filtered pages are therefore never cached, while the inherited restoreTempOffer logic
 * stays unchanged.
 */
package com.teltatro.qbonsdk.util;

import android.app.Activity;
import android.content.Context;

import com.teltatro.qbonsdk.data.OfferParams;
import com.teltatro.qbonsdk.fragment.BaseFragment;
import com.teltatro.qbonsdk.solomo.data.Offer;

import java.util.ArrayList;

public class OfferFliterListManager extends OfferListManager {

	public OfferFliterListManager(Activity activity,BaseFragment baseFragment,OfferParams offerParams,ArrayList<Offer> offerList,SolomoSelf solomo,boolean isOfferList) {
		super( activity, baseFragment, offerParams, offerList, solomo, isOfferList);
	}

	
	@Override
	public void requestOffer(ApiHandler apiHandler) {
		solomo.getOfferFliterList(offerParams, apiHandler);
	}

	@Override
	public void saveTempOffer(Context context, ArrayList<Offer> offers) {
	}


}
