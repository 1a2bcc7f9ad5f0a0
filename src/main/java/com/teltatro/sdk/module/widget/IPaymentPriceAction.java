/*
 * Receives the PaymentPriceItem whose entry the user clicked.
 */
package com.teltatro.sdk.module.widget;

import com.teltatro.sdk.module.widget.listitem.PaymentPriceItem;

public interface IPaymentPriceAction {
	void onClickListener(PaymentPriceItem item) ;
}
