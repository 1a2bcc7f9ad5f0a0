/*
 * Sends a card ID and card password as body fields along with a ClientId header. build adds token,
 * body fields and header, then calls setCheckSum and sets Encode content type.
 */
package com.teltatro.lib.module.request.mart;

import android.content.Context;

import com.teltatro.lib.module.options.ContentType;
import com.teltatro.lib.module.request.AbsReqMartBase;

/**
 * Unlike some sibling requests, the constructor takes no client ID, so the header value is
 * whatever getClientId returns from the base.
 */
public class MyCardRequest extends AbsReqMartBase
{
	private String mCardId = "";
	private String mCardPw = "";
	private static final String CARD_ID = "CardId";
	private static final String CARD_PW = "CardPwd";

	public MyCardRequest(Context context , String cardId, String cardPw , String appPackageName , String appVersionCode)
	{
		super(context);
		setPackageName(appPackageName);
		setAppVersion(appVersionCode);
		mCardId = cardId;
		mCardPw = cardPw;
	}
	
	public String getCardId()
	{
		return mCardId;
	}
	public String getCardPw()
	{
		return mCardPw;
	}
	
	@Override
	public void build() {
		setAuthToken();
		putBodyData(CARD_ID, mCardId);
		putBodyData(CARD_PW, mCardPw);
		putHeaderData("ClientId", getClientId());
		setCheckSum(this);
		setContentType(ContentType.Encode);
	}

	@Override
	public String getParaString() {
		// ID comes before password with no separator, e.g. "A1" and "B2" give "A1B2".
		return getCardId() + getCardPw();
	}
	
}
