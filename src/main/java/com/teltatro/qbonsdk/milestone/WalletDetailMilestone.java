package com.teltatro.qbonsdk.milestone;

import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.fragment.WalletDetailFragment;
import com.teltatro.qbonsdk.util.SolomoPopup;

/**
 * Wallet detail opened from WalletListMilestone. It redeems through the milestone's SolomoPopup,
 * so its calls go out with the milestone request source.
 */
public class WalletDetailMilestone extends WalletDetailFragment {
	private SolomoPopup solomoPopup;

	@Override
	protected SolomoPopup getSolomo() {
		if (solomoPopup == null) {
			solomoPopup = Model.getInstance().getSolomoPopup(context, solomoPopup);
		}
		return solomoPopup;
	}
}
