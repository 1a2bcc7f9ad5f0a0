/*
 * Builds a purchase request with item info, amount and product ID in the body and a ClientId
 * header. The client ID comes from the constructor.
 */
package com.teltatro.lib.module.request.mart;

import android.content.Context;

import com.teltatro.lib.module.options.ContentType;
import com.teltatro.lib.module.request.AbsReqMartBase;
import com.teltatro.lib.utils.HrDebug;

public class PurchaseRequest extends AbsReqMartBase
{
	private static final String ITEM_INFO = "ItemInfo" ;
	private static final String PRO_ID = "ProductId" ;
	private static final String AMOUNT = "Amount" ;
	
	private String mItemInfo ="";
	private int mAmount = 0;
	private String mProductId ="";
	
	public PurchaseRequest(Context context , String itemInfo , int amount , String productId , String packageName , String versionCode , String clientId)
	{
		super(context);
		setPackageName(packageName);
		setAppVersion(versionCode);
		setClientId(clientId);
		mItemInfo = itemInfo;
		mAmount = amount;
		mProductId = productId;
	}

	@Override
	public void build() {
		// setCheckSum is called here, before any body field has been put in this method.
		setAuthToken();
		setContentType(ContentType.Encode);
		setCheckSum(this);
		
		putHeaderData("ClientId", getClientId());
		putBodyData(ITEM_INFO, mItemInfo);
		putBodyData(AMOUNT, mAmount);
		putBodyData(PRO_ID, mProductId);
		
		// Logs the whole body, item info included, through HrDebug once it is filled.
		HrDebug.i("Purchase Request" , "Body: " +getBodyData().toString());
	}

	@Override
	public String getParaString() {
		// Order is item info, amount, product ID with no separators, e.g. "gem", 10, "p1" give
		// "gem10p1".
		return mItemInfo+mAmount+mProductId;
	}
}
