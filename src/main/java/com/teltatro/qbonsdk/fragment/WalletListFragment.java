/*
 * Shows the signed-in member's saved wallet offers in a list with two filter tabs, not redeemed
 * and redeemed, and lets the user open or delete an entry. onCreate starts the SDK session through
 * walletBranch. Once the session is ready, the adapter is built and the first fetch runs. Every
 * fetch result flows through getApiHandler into getWalletDone, which sets isRedeemed, repaints the
 * tabs and swaps the list. isRedeemed is the shared state that decides which tab is lit, how item
 * taps behave and whether a tab tap reloads or just scrolls, while the refresh_key and
 * refresh_wallet_list entries in fragment data ask for a reload when the page becomes visible
 * again.
 */
package com.teltatro.qbonsdk.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.adapter.WalletAdapter;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;
import com.teltatro.qbonsdk.solomo.data.Wallet;
import com.teltatro.qbonsdk.solomo.data.WalletListResponse;
import com.teltatro.qbonsdk.solomo.trans.ParserTool;
import com.teltatro.qbonsdk.solomo.trans.WalletParser;
import com.teltatro.qbonsdk.style.StyleSet;
import com.teltatro.qbonsdk.style.StyleSetCreator;
import com.teltatro.qbonsdk.util.ApiHandler;
import com.teltatro.qbonsdk.util.CustomDialog;
import com.teltatro.qbonsdk.util.GpsManager;
import com.teltatro.qbonsdk.util.ListScrollUpdateUtil;
import com.teltatro.qbonsdk.util.SolomoSelf;
import com.teltatro.qbonsdk.util.SpInfo;
import com.teltatro.qbonsdk.util.TransUtil;
import com.teltatro.qbonsdk.util.ViewUtil;
import com.teltatro.qbonsdk.view.layout.WalletListLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class WalletListFragment extends BaseFragment {

    protected WalletListLayout walletListLayout;
    private GpsManager gpsManager;
    private SolomoSelf solomoSelf;
    private SpInfo spinfo;

    protected ImageLoader imageLoader;
    protected WalletAdapter walletAdapter;
    /**
     * Backs the adapter; getWalletDone replaces it with each response's data, and deleteWallet
     * removes entries from it in place.
     */
    protected ArrayList<Wallet> walletList = new ArrayList<Wallet>();
    /**
     * False means the not-redeemed tab and true the redeemed one; it changes only when a fetch
     * succeeds or when onPageVisible resets it to false.
     */
    protected boolean isRedeemed = false;
    protected ListScrollUpdateUtil listViewUtil;
    private StyleSet styleSet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style set supplies the tab drawables and text colors that refreshLayout applies.
        styleSet = StyleSetCreator.createStyleSet();
        walletBranch();
    }

    /**
     * Fetches the client from Model on first use and caches it, so later calls return the same
     * instance.
     */
    protected SolomoSelf getSolomo() {
        if (solomoSelf == null)
            solomoSelf = Model.getInstance().getSolomoSelf(context, solomoSelf);
        return solomoSelf;
    }

    protected void walletBranch() {
        // Everything in the callback touches walletListLayout and spinfo, so setLayout and init
        // must have run before the session reports ready. The callback zeroes the stored
        // qbon_wallet_count and invalidates the menu so it redraws, then loads the current tab,
        // and the empty view's link passes OfferListFragment's class name to
        // fragmentState.onClearStack.
        Model.getInstance().initSolomoWithSelf(getSolomo(), new Model.SolomoSelfInitListener() {
            @Override
            public void call() {
                refreshLayout();
                initAdapter();
                spinfo.putInt("qbon_wallet_count", 0);
                walletListLayout.baseMenuLayout.invalidate();
                refreshWallet(isRedeemed);
                walletListLayout.emptyView.noResultClickText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragmentState.onClearStack(OfferListFragment.class.getName());
                    }
                });
            }
        });
    }

    /**
     * Builds the handler for one fetch and captures the requested filter, so getWalletDone
     * switches isRedeemed only when the server answers; on failure the tab state stays as it was
     * and the server's message is shown.
     */
    protected ApiHandler getApiHandler(final boolean redeemable) {
        return new ApiHandler(getActivity(), this) {

            @Override
            public void onSuccess(String responseText) {
                dismissProgressBar();
                WalletParser parser = ParserTool.parse(new WalletParser(), responseText);
                WalletListResponse response = parser.getParserObject();
                getWalletDone(response, redeemable);
            }

            @Override
            public void onFail(BaseResponse response) {
                dismissProgressBar();
                showSimpleDialog(response.getMessage());
            }
        };
    }

    /**
     * Clears refresh_key before fetching so onPageVisible does not start a second load for the
     * same request. The member id comes from the stored profile and the location from gpsManager,
     * which init must have set.
     */
    public void refreshWallet(final boolean redeemable) {
        getFragmantData().put("refresh_key", false);
        showProgressBar();
        getSolomo().getWalletOffers(model.getProfile().getMember().getId(), redeemable, gpsManager.getLocation(),
                getApiHandler(redeemable));
    }

    protected void getWalletDone(WalletListResponse response, boolean redeemable) {
        // isRedeemed is set before refreshLayout so the highlighted tab matches the list just
        // received.
        isRedeemed = redeemable;
        refreshLayout();
        walletList = response.getData();
        walletAdapter.setList(walletList);
    }

    /**
     * In the not-redeemed tab a tapped entry is checked in order: inactive offer, expired, then no
     * redemptions left. The first check that holds prompts for deletion with its own message;
     * otherwise the detail page opens. For example, an active, unexpired wallet with
     * redemptionsRemaining 0 gets the no-redemptions prompt. In the redeemed tab every tap opens
     * the detail page, and a long press always offers deletion.
     */
    protected void initAdapter() {
        walletAdapter = new WalletAdapter(getActivity(), walletList);
        walletAdapter.setShowMissionType(false);
        walletListLayout.walletListView.setAdapter(walletAdapter);
        walletAdapter.setImageLoader(imageLoader);
        walletAdapter.setAdapterListener(new WalletAdapter.WalletAdapterListener() {
            public void onItemClick(Object object) {
                Wallet wallet = (Wallet) object;
                // offerActive is compared as text, so only the exact value false marks the offer
                // inactive.
                if (wallet.getOfferActive().equals("false") && !isRedeemed)
                    deleteWalletWithDialog(wallet, context.getString(R.string.qbon_wallet_not_sale_text));
                else {
                    if (TransUtil.isOutOfDate(wallet.getExpiration()) && !isRedeemed)
                        deleteWalletWithDialog(wallet, context.getString(R.string.qbon_wallet_out_date_text));
                    else {
                        if (wallet.getRedemptionsRemaining() <= 0 && !isRedeemed)
                            deleteWalletWithDialog(wallet, context.getString(R.string.qbon_wallet_no_num_text));
                        else
                            clickWallet(wallet);
                    }
                }
            }

            @Override
            public void onItemLongClick(Wallet wallet) {
                deleteWalletWithDialog(wallet, context.getString(R.string.qbon_delete_confirm));
            }

        });
    }

    /**
     * Hands the wallet and this fragment, as controller_last, to a new WalletDetailFragment
     * through its data map, then asks fragmentState to switch to it.
     */
    protected void clickWallet(Wallet offer) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("wallet_data_detail", offer);
        map.put("controller_last", this);
        WalletDetailFragment controller = new WalletDetailFragment();
        controller.setFragmentData(map);
        fragmentState.onChange(this, controller);
    }

    /**
     * The entry is removed on the server first and from the local list only after success, so a
     * failed call leaves the list unchanged and shows the server's message.
     */
    private void deleteWallet(final Wallet wallet) {
        showProgressBar();
        getSolomo().removeWallet(model.getProfile().getMember().getId(), wallet.getTransactionId(), gpsManager.getLocation(),
                new ApiHandler(getActivity(), this) {

                    @Override
                    public void onSuccess(String responseText) {
                        dismissProgressBar();
                        // Matches on the long values of the transaction ids, because == on the
                        // boxed Long objects would compare identity. The loop stops right after
                        // the removal, so the iterator never advances over a modified list, which
                        // would throw ConcurrentModificationException.
                        for (Wallet item : walletList) {
                            if (item.getTransactionId().longValue() == wallet.getTransactionId().longValue()) {
                                walletList.remove(item);
                                break;
                            }
                        }
                        walletAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(BaseResponse response) {
                        dismissProgressBar();
                        showSimpleDialog(response.getMessage());
                    }
                });
    }

    protected void deleteWalletWithDialog(final Wallet wallet, String text) {
        CustomDialog deleteConfirmDialog = new CustomDialog(getActivity());
        deleteConfirmDialog.setMessage(text);
        // The negative button, labelled with the confirm-delete text, performs the delete; the
        // positive button is the cancel and gets no callback.
        deleteConfirmDialog.setNegative(context.getString(R.string.qbon_delete_confirm_text), new CustomDialog.IDialogBack() {

            @Override
            public void onclick() {
                deleteWallet(wallet);
            }
        });
        deleteConfirmDialog.setPositive(context.getString(R.string.qbon_cancel_text), null);
        deleteConfirmDialog.showDialog();
    }

    @Override
    protected void setListener() {
        walletListLayout.closeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close button asks fragmentState to close all fragments.
                fragmentState.onFragmentAllClose();
            }
        });

        // Each tab gets a listener bound to its filter value: false for not redeemed, true for
        // redeemed.
        walletListLayout.filterLayout.notRedeemLayout.setOnClickListener(getFilterListener(false));

        walletListLayout.filterLayout.redeemedLayout.setOnClickListener(getFilterListener(true));
    }

    /**
     * Repaints both tabs from isRedeemed. The active side gets the selected background and text
     * color and shows its point view; the other side gets the normal look and its point view is
     * set to GONE.
     */
    protected void refreshLayout() {
        if (isRedeemed) {
            walletListLayout.filterLayout.notRedeemLayout.setBackgroundResource(styleSet.getTabBgLeftNormalDrawableId());
            walletListLayout.filterLayout.redeemedLayout.setBackgroundResource(styleSet
                    .getTabBgRightSelectedDrawableId());
            walletListLayout.filterLayout.rightPointView.setVisibility(View.VISIBLE);
            walletListLayout.filterLayout.leftPointView.setVisibility(View.GONE);
            walletListLayout.filterLayout.leftText.setTextColor(styleSet.getTabTitleNormalColor());
            walletListLayout.filterLayout.rightText.setTextColor(styleSet.getTabTitleSelectedColor());
        } else {
            walletListLayout.filterLayout.notRedeemLayout.setBackgroundResource(styleSet
                    .getTabBgLeftSelectedDrawableId());
            walletListLayout.filterLayout.redeemedLayout.setBackgroundResource(styleSet.getTabBgRightNormalDrawableId());
            walletListLayout.filterLayout.leftPointView.setVisibility(View.VISIBLE);
            walletListLayout.filterLayout.rightPointView.setVisibility(View.GONE);
            walletListLayout.filterLayout.rightText.setTextColor(styleSet.getTabTitleNormalColor());
            walletListLayout.filterLayout.leftText.setTextColor(styleSet.getTabTitleSelectedColor());
        }
    }

    /**
     * Tapping the tab already shown scrolls the list to the top. Tapping the other tab fetches
     * that filter, and the highlight moves only when the fetch returns.
     */
    private View.OnClickListener getFilterListener(final boolean redeemable) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isRedeemed == redeemable) {
                    listViewUtil.setListViewToTop();
                } else {
                    refreshWallet(redeemable);
                }
            }
        };
    }

    @Override
    public ViewGroup getLayout() {
        return walletListLayout;
    }

    @Override
    protected void setLayout() {
        walletListLayout = new WalletListLayout(context);
        ViewUtil.setMenuLayout(this, walletListLayout.menuLayout);
        // listViewUtil must already exist from init here, since it is bound to the new list view.
        listViewUtil.setParams(walletListLayout.walletListView);
    }

    @Override
    protected void init() {
        // Sets up the helpers the rest of the fragment relies on: the SDK client, the location
        // source, the scroll helper, the image loader with its placeholder drawable, and the
        // preference store.
        model.setCurrentMenu(INDEX_WALLET);
        solomoSelf = Model.getInstance().getSolomoSelf(context, solomoSelf);
        gpsManager = model.getGpsManager(context);
        listViewUtil = new ListScrollUpdateUtil(context);
        imageLoader = model.getImageLoader(context, R.drawable.qbon_img_list);
        spinfo = new SpInfo(context);
    }

    @Override
    public void onDestroyView() {
        // Empties the adapter and recycles every drawable it collected before the view is torn
        // down.
        walletAdapter.getList().clear();
        walletAdapter.notifyDataSetChanged();
        for (Drawable drawable : walletAdapter.getListDrawable())
            ViewUtil.recycle(drawable);
        super.onDestroyView();
    }

    @Override
    protected void onPageVisible() {
        // Zeroes the stored qbon_wallet_count and invalidates the menu so it redraws without the
        // old count, then gets the image loader again and hands it to the adapter.
        spinfo.putInt("qbon_wallet_count", 0);
        walletListLayout.baseMenuLayout.invalidate();
        model.setCurrentMenu(INDEX_WALLET);
        imageLoader = model.getImageLoader(context, R.drawable.qbon_img_list);
        walletAdapter.setImageLoader(imageLoader);
        // Two reload requests can be pending here. A true refresh_wallet_list wins: it clears the
        // list, resets to the not-redeemed tab, fetches, and cancels the refresh_key reload so
        // only one request goes out. Otherwise a true refresh_key alone triggers a fetch of the
        // not-redeemed tab.
        boolean isRefresh = (Boolean) getFragmantData().get("refresh_key");
        if (getFragmantData().get("refresh_wallet_list") != null
                && (Boolean) getFragmantData().get("refresh_wallet_list")) {
            isRedeemed = false;
            getFragmantData().put("refresh_wallet_list", false);
            walletList.clear();
            walletAdapter.notifyDataSetChanged();
            refreshWallet(isRedeemed);
            isRefresh = false;
        }
        listViewUtil.setSelectionFromTop();
        if (isRefresh) {
            isRedeemed = false;
            refreshWallet(isRedeemed);
        }
    }

    @Override
    protected void onPageInVisible() {
    }

}
