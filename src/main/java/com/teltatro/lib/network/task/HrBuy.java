/*
 * Runs a purchase on a background thread through HrMartTranscationApi and passes the
 * PurchaseAdapter it returns to the handler unchecked. The constructor only stores the purchase
 * arguments for that call.
 */
package com.teltatro.lib.network.task;

import android.content.Context;

import com.teltatro.lib.api.mart.HrMartTranscationApi;
import com.teltatro.lib.module.adapter.PurchaseAdapter;

public class HrBuy extends HrAsyncTask<Void, Void, PurchaseAdapter> {
  private Context mContext;
  private String mAuthKey;
  private String mProductId;
  private int mAmount;
  private String mItemInfo;
  private String mPackageName;
  private String mVersionCode;
  private String mClientId;

  public HrBuy(Context context, String authKey, String productId, int amount, String itemInfo, String packageName, String versionCode, String clientId) {
    this.mContext = context;
    this.mAuthKey = authKey;
    this.mProductId = productId;
    this.mAmount = amount;
    this.mItemInfo = itemInfo;
    this.mPackageName = packageName;
    this.mVersionCode = versionCode;
    this.mClientId = clientId;
  }

  @Override
  protected PurchaseAdapter doInBackground(Void... params) {
    // This fresh adapter is replaced by the purchase result on the next line.
    PurchaseAdapter result = new PurchaseAdapter();
    HrMartTranscationApi api = new HrMartTranscationApi();
    // The argument order differs from the constructor's: item info and amount come before the
    // product ID.
    result = api.purchase(mContext, mAuthKey, mItemInfo, mAmount, mProductId, mPackageName, mVersionCode, mClientId);

    return result;
  }
}
