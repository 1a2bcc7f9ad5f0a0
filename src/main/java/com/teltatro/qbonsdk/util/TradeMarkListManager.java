/*
 * Handles a list manager for one retailer's offers. It reuses OfferListManager and swaps in a
 * TradeMarkOfferAdapter plus a retailer-specific request.
 */
package com.teltatro.qbonsdk.util;

import android.app.Activity;
import android.content.Context;

import com.teltatro.qbonsdk.adapter.OfferAdapter;
import com.teltatro.qbonsdk.adapter.TradeMarkOfferAdapter;
import com.teltatro.qbonsdk.data.OfferParams;
import com.teltatro.qbonsdk.fragment.BaseFragment;
import com.teltatro.qbonsdk.solomo.data.Offer;

import java.util.ArrayList;

/**
 * 商家列表
 */
public class TradeMarkListManager extends OfferListManager {

    public TradeMarkListManager(Activity activity, BaseFragment baseFragment, OfferParams offerParams, ArrayList<Offer> offerList, SolomoSelf solomo, boolean isOfferList) {
        super(activity, baseFragment, offerParams, offerList, solomo, isOfferList);
    }

    @Override
    public OfferAdapter getAdapter() {
        // The adapter is created once and then reused, so later calls return the same instance.
        if (offerAdapter == null) {
            offerAdapter = new TradeMarkOfferAdapter(activity, offerList);
        }

        return offerAdapter;
    }

    @Override
    public void requestOffer(ApiHandler apiHandler) {
        // The page is chosen by offerParams' retailer id, start and limit, sent as strings.
        // Results return through apiHandler.
        solomo.getTradeMarkOfferList(offerParams.getRetailerId(), String.valueOf(offerParams.getStart()), String.valueOf(offerParams.getLimit()), apiHandler);
    }

    @Override
    public void saveTempOffer(Context context, ArrayList<Offer> list) {

    }
}
