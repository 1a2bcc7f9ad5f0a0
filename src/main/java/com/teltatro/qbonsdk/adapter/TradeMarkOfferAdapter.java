/*
 * Reuses OfferAdapter's rows and binding for trade-mark offers, only calling disableDistance on
 * each newly built OfferItem.
 */
package com.teltatro.qbonsdk.adapter;

import android.content.Context;
import android.view.View;

import com.teltatro.qbonsdk.solomo.data.Offer;
import com.teltatro.qbonsdk.view.item.OfferItem;

import java.util.List;

public class TradeMarkOfferAdapter extends OfferAdapter {

    public TradeMarkOfferAdapter(Context context, List<Offer> list) {
        super(context, list);
    }

    @Override
    public View createRowView(int position, Offer item) {
        // The cast holds because OfferAdapter.createRowView returns an OfferItem.
        OfferItem offerItem = (OfferItem)super.createRowView(position, item);
        offerItem.disableDistance();
        return offerItem;
    }
}
