/*
 * Receives the PaymentItemOption of the payment row the user clicked.
 */
package com.teltatro.sdk.module.widget;

import com.teltatro.sdk.module.widget.listitem.PaymentItemOption;

public interface IPaymentItemCallbacks {
	void onPaymentItemClickListener(PaymentItemOption option) ;
}
