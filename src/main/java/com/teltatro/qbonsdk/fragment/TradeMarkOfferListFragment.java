/*
 * Lists the offers of a single retailer on the filter-search screen inherited from
 * OfferFliterSearchFragment. init reads the retailer id and title from fragment data and restricts
 * default offer params to that retailer. setLayout then titles the screen and hides the menu, and
 * getOfferListManager hands those params and the shared list to a TradeMarkListManager. Tapping an
 * offer fetches its detail before passing it to OfferControlUtil; the wallet button is delegated
 * directly.
 */
package com.teltatro.qbonsdk.fragment;

import android.view.View;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;
import com.teltatro.qbonsdk.solomo.data.Offer;
import com.teltatro.qbonsdk.solomo.data.OfferListResponse;
import com.teltatro.qbonsdk.solomo.trans.OfferParser;
import com.teltatro.qbonsdk.solomo.trans.ParserTool;
import com.teltatro.qbonsdk.util.ApiHandler;
import com.teltatro.qbonsdk.util.OfferControlUtil;
import com.teltatro.qbonsdk.util.OfferListManager;
import com.teltatro.qbonsdk.util.TradeMarkListManager;
import com.teltatro.qbonsdk.util.ViewUtil;
import com.teltatro.qbonsdk.view.layout.TradeMarkOfferListLayout;

public class TradeMarkOfferListFragment extends OfferFliterSearchFragment {

    String retailerId;
    String name;

    @Override
    protected OfferListManager getOfferListManager() {
        // Uses the offerParams and solomoSelf set in init, so init has to run before this.
        return new TradeMarkListManager(getActivity(), this, offerParams, offerList, solomoSelf, false);
    }

    @Override
    protected void OfferFliterSearchBranch() {

    }

    @Override
    protected void showFastButtonWithState(boolean isShow) {

    }

    @Override
    protected void clickOffer(Offer data) {

        showProgressBar();
        // Detail is requested for this retailer and offer id with the current GPS location; the
        // first offer in the reply is the one passed on.
        solomoSelf.getOfferDetail(retailerId, String.valueOf(data.getOfferId()), gpsManager.getLocation(),
                new ApiHandler(getActivity(), this) {

                    @Override
                    public void onSuccess(String responseText) {
                        dismissProgressBar();
                        OfferParser parser = ParserTool.parse(new OfferParser(), responseText);
                        OfferListResponse data = parser.getParserObject();
                        OfferControlUtil.onOfferClickWithTradeMarkOfferList(TradeMarkOfferListFragment.this.context,
                                solomoSelf, data.getData().get(0),
                                TradeMarkOfferListFragment.this, fragmentState);

                    }

                    @Override
                    public void onFail(BaseResponse errorObject) {
                        dismissProgressBar();
                        // On failure only the server's message is shown.
                        showSimpleDialog(errorObject.getMessage());
                    }
                });

    }

    @Override
    protected void clickOfferToAddWallet(Offer data, View view) {
        OfferControlUtil.clickAddWalletWithTradeMarkOfferList(data, this, fragmentState, getActivity(), solomoSelf,
                gpsManager, true, fliterSearchLayout, view);
    }

    @Override
    protected void init() {
        try {
            // A missing key leaves null; if a cast fails, the exception is only logged and the
            // rest of this block is skipped.
            retailerId = (String) getFragmantData().get("trade_wall_search_id");
            name = (String) getFragmantData().get("trade_wall_title_name");
            offerParams = model.getDefaultOfferParams();
            offerParams.setRetailerId(retailerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        solomoSelf = Model.getInstance().getSolomoSelf(context, solomoSelf);
        gpsManager = model.getGpsManager(context);
        // Image loader built with the qbon_img_list drawable.
        imageLoader = model.getImageLoader(context, R.drawable.qbon_img_list);
    }

    @Override
    protected void setListener() {
        fliterSearchLayout.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                fragmentState.onBack();
            }
        });
    }

    @Override
    protected void setLayout() {
        fliterSearchLayout = new TradeMarkOfferListLayout(getActivity());
        // name comes from init, so init has to have run before setLayout.
        fliterSearchLayout.titleText.setText(name);
        ViewUtil.setMenuLayout(this, fliterSearchLayout.menuLayout, false);
        fliterSearchLayout.menuLayout.setVisibility(View.GONE);
        fliterSearchLayout.menuHeightLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPageVisible() {

    }

    @Override
    protected void onPageInVisible() {

    }

}
