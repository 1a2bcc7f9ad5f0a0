/*
 * Submits an iPay deposit built from card and user details, and polls once for status if the reply
 * is "processing". Callers fill the request through one of the setIpayParams overloads and set the
 * status URL before calling executeTask. doInBackground sends UseIpayDeposit to getUrl. A
 * successful "processing" reply triggers one GetIpayStatus call to mStatusUrl with the getSn
 * value, and that adapter replaces the first one. onPostExecute sends a still-processing result to
 * onProcessing, other successes to onCompleted and failures to onFailed, and then hides the
 * loading view.
 */
package com.teltatro.lib.network.task;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.teltatro.lib.module.adapter.AbsResBaseAdapter;
import com.teltatro.lib.module.adapter.IpayDepositAdapter;
import com.teltatro.lib.module.request.ipay.IpayDepositRequest;
import com.teltatro.lib.module.response.mart.ipay.IpayDataJson;
import com.teltatro.lib.network.handler.IpayHandler;
import com.teltatro.lib.network.mart.GetIpayStatus;
import com.teltatro.lib.network.mart.UseIpayDeposit;

import java.util.concurrent.Executors;

/**
 * 使用iPay儲值
 */
public class HrIpayDepositTask extends
		HrBaseAsyncTask<Void, Void, IpayDataJson> {

	private String mAuthKey;

	/**
	 * Created in the constructor, so setIpayParams can be called at any time before executeTask.
	 */
	private IpayDepositRequest mRequest;

	private Context mContext;

	private UseIpayDeposit mIpay;

	/**
	 * Status-check URL, passed as is to GetIpayStatus. It has to be set before execution whenever
	 * a "processing" reply is possible.
	 */
	private String mStatusUrl;

	public void setStatusUrl(String url) {
		mStatusUrl = url;
	}

	/**
	 * Fills the request with a combined card date string and no item id.
	 */
	public void setIpayParams(String productId, int amount, String itemInfo,
			String userName, String userId, String userEmail,
			String userMobile, String cardNo, String cardPin, String cardDate,
			String address, String zipcode) {
		mRequest.setProductId(productId).setAmount(amount)
				.setItemInfo(itemInfo).setUserName(userName).setUserId(userId)
				.setUserEmail(userEmail).setUserMobile(userMobile)
				.setCardNo(cardNo).setCardPin(cardPin).setCardDate(cardDate)
				.setReceiverAddress(address).setZipcode(zipcode);
	}

	/**
	 * Same as the first overload, but it also sets an item id.
	 */
	public void setIpayParams(String productId, int amount, int itemId,
			String itemInfo, String userName, String userId, String userEmail,
			String userMobile, String cardNo, String cardPin, String cardDate,
			String address, String zipcode) {
		mRequest.setProductId(productId).setAmount(amount).setItemId(itemId)
				.setItemInfo(itemInfo).setUserName(userName).setUserId(userId)
				.setUserEmail(userEmail).setUserMobile(userMobile)
				.setCardNo(cardNo).setCardPin(cardPin).setCardDate(cardDate)
				.setReceiverAddress(address).setZipcode(zipcode);
	}

	/**
	 * Takes the card month and year separately and hands both to the two-argument setCardDate,
	 * instead of a combined date string.
	 */
	public void setIpayParams(String productId, int amount, String itemInfo,
			String userName, String userId, String userEmail,
			String userMobile, String cardNo, String cardPin,
			String cardMonth, String cardYear, String address, String zipcode) {
		mRequest.setProductId(productId).setAmount(amount)
				.setItemInfo(itemInfo).setUserName(userName).setUserId(userId)
				.setUserEmail(userEmail).setUserMobile(userMobile)
				.setCardNo(cardNo).setCardPin(cardPin)
				.setCardDate(cardMonth, cardYear).setReceiverAddress(address)
				.setZipcode(zipcode);
	}

	/**
	 * The request gets the package name and version here. The card and user fields are added later
	 * through setIpayParams.
	 */
	public HrIpayDepositTask(Context ctx, String authKey, String appPackageName,
			String appVersion) {
		this.mContext = ctx;
		this.mAuthKey = authKey;
		mRequest = new IpayDepositRequest(mContext, appPackageName, appVersion);
	}

	public void executeTask(IpayHandler handler) {
		this.setHandler(handler);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.executeOnExecutor(Executors.newCachedThreadPool());
		else
			execute();
	}

	/**
	 * AsyncTask本體
	 */
	@Override
	protected AbsResBaseAdapter<IpayDataJson> doInBackground(Void... params) {
		mIpay = new UseIpayDeposit(mContext, mAuthKey, mRequest);
		IpayDepositAdapter adapter = mIpay.execute(getUrl());

		if (adapter.isSuccess()) {
			// The status check is made only on success and only for a case-insensitive match, so
			// "Processing" also triggers it. The poll's adapter replaces the deposit adapter even
			// if the poll fails, so a failed poll is what the handler sees.
			if (adapter.getData().getStatus()
					.equalsIgnoreCase("processing")) {
				GetIpayStatus task = new GetIpayStatus(mContext, mAuthKey,
						adapter.getData().getSn());
				adapter = task.execute(mStatusUrl);
			}
		}

		return adapter;
	}

	/**
	 * 將結果回傳到回呼func，並且回到UI
	 */
	@Override
	protected void onPostExecute(AbsResBaseAdapter<IpayDataJson> result) {
		if (getHandler() != null) {
			if (result.isSuccess()) {
				// A status that is still "processing" after the poll goes to onProcessing with its
				// getSn value instead of onCompleted. The IpayHandler cast matches the type that
				// executeTask accepts.
				if (result.getData().getStatus()
						.equalsIgnoreCase("processing"))
					((IpayHandler) getHandler())
							.onProcessing(result.getData().getSn());
				else
					getHandler().onCompleted(result.getData());
			} else
				getHandler().onFailed(result.getMessage());
		}
		// The loading view is hidden whether or not a handler was set.
		if (getLoadingView() != null
				&& getLoadingView().getVisibility() == View.VISIBLE)
			getLoadingView().setVisibility(View.GONE);
	}

}
