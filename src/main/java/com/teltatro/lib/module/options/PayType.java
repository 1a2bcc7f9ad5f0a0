package com.teltatro.lib.module.options;

/**
 * 付款方式
 *
 */
public enum PayType {
	/**
	 * 自付
	 */
	Normal(0),
	/**
	 * 撞Pay
	 */
	Redirect(1),
	/**
	 * 訂閱制
	 */
	Monthly(2),
	Deposit(4);

	/**
	 * Normal's 0 can never pass a bit test; it is only the fallback.
	 */
	private int mBit = 0;

	private PayType(int bit) {
		mBit = bit;
	}

	/**
	 * 從帳戶資訊取得付款方式
	 * 
	 * @param iaPrivlege
	 * @return
	 */
	public static PayType getPayType(int iaPrivlege) {
		// Bits are tested as masks: 3 gives Redirect, 6 gives Monthly, 4 alone gives Normal.
		PayType type = PayType.Normal;

		// Redirect 優先於 Monthly
		if ((Redirect.mBit & iaPrivlege) != 0) {
			type = Redirect;
		} else if ((Monthly.mBit & iaPrivlege) != 0) {
			type = Monthly;
		}

		return type;
	}

	/**
	 * 是否具備儲值功能
	 * 
	 * @param iaPrivlege
	 * @return
	 */
	public static boolean isDeposit(int iaPrivlege) {
		return (Deposit.mBit & iaPrivlege) != 0;
	}
}
