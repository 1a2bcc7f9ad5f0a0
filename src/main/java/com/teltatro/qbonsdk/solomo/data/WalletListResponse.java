package com.teltatro.qbonsdk.solomo.data;

import java.util.ArrayList;

/**
 * Reply of consumer/wallet/get: the envelope plus "data", the member's wallet entries.
 */
public class WalletListResponse extends BaseResponse {
	private ArrayList<Wallet> data = new ArrayList<Wallet>();

	public ArrayList<Wallet> getData() {
		return data;
	}
}
