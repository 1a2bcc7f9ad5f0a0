/*
 * Adapts the wallet list screen for the milestone popup. It hides the menu and the empty-view
 * link, and waits for Model's Solomo init before the first load. Opening an item shows
 * WalletDetailMilestone. When the page becomes visible again, the list is reloaded based on flags
 * in the fragment data.
 */
package com.teltatro.qbonsdk.milestone;

import android.os.Bundle;
import android.view.View;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.fragment.WalletListFragment;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;
import com.teltatro.qbonsdk.solomo.data.Wallet;
import com.teltatro.qbonsdk.solomo.data.WalletListResponse;
import com.teltatro.qbonsdk.solomo.trans.ParserTool;
import com.teltatro.qbonsdk.solomo.trans.WalletParser;
import com.teltatro.qbonsdk.util.ApiHandler;
import com.teltatro.qbonsdk.util.SolomoPopup;

import java.util.HashMap;

public class WalletListMilestone extends WalletListFragment {
	private SolomoPopup solomoPopup;

	boolean loginStatus;

	@Override
	protected SolomoPopup getSolomo() {
		if (solomoPopup == null) {
			solomoPopup = Model.getInstance().getSolomoPopup(context, solomoPopup);
		}
		return solomoPopup;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void walletBranch() {
		refreshLayout();
		initAdapter();
		walletListLayout.menuLayout.setVisibility(View.GONE);
		walletListLayout.menuHeightLayout.setVisibility(View.GONE);
		walletListLayout.emptyView.noResultClickText.setVisibility(View.GONE);
		Model.getInstance().initSolomoWithPopup(context, getSolomo(),
				new Model.SolomoSelfInitListener() {

					@Override
					public void call() {
						refreshWallet(isRedeemed);
					}
				});
	}

	@Override
	protected ApiHandler getApiHandler(final boolean redeemable) {
		return new ApiHandler(getActivity(), this) {

			@Override
			public void onSuccess(String responseText) {
				dismissProgressBar();
				WalletParser parser = ParserTool.parse(new WalletParser(),
						responseText);
				WalletListResponse response = parser.getParserObject();
				getWalletDone(response, redeemable);
			}

			@Override
			public void onFail(BaseResponse failResponse) {
				dismissProgressBar();
				showSimpleDialog(failResponse.getMessage());
			}

			@Override
			protected void doInvaildToken(String message) {
				model.logout(context);
				refreshWallet(isRedeemed);
			}
		};
	}

	@Override
	protected void clickWallet(Wallet offer) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("wallet_data_detail", offer);
		data.put("controller_last", WalletListMilestone.this);
		WalletDetailMilestone detailFragment = new WalletDetailMilestone();
		detailFragment.setFragmentData(data);
		fragmentState.onChange(WalletListMilestone.this, detailFragment);
	}

	@Override
	protected void onPageVisible() {
		imageLoader = model.getImageLoader(context, R.drawable.qbon_img_list);
		walletAdapter.setImageLoader(imageLoader);
		listViewUtil.setSelectionFromTop();
		boolean isRefresh = (Boolean) getFragmantData().get("refresh_key");
		if (getFragmantData().get("refresh_wallet_list") != null
				&& (Boolean) getFragmantData().get("refresh_wallet_list")) {
			isRedeemed = false;
			// Reset so the full reload happens once per request, not on every later return.
			getFragmantData().put("refresh_wallet_list", false);
			walletList.clear();
			refreshWallet(isRedeemed);
		} else if (isRefresh) {
			isRedeemed = false;
			refreshWallet(isRedeemed);
		}
	}
}
