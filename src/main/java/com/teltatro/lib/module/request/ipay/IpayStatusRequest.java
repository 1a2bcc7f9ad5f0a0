package com.teltatro.lib.module.request.ipay;

import android.content.Context;

import com.teltatro.lib.module.options.ContentType;
import com.teltatro.lib.module.request.AbsReqMartBase;

public class IpayStatusRequest extends AbsReqMartBase {
	private String mSn = "";
	private static final String SN = "Sn";

	public IpayStatusRequest(Context ctx) {
		super(ctx);
		// Empty strings pass the null checks in getPackageName and getAppVersion, so setCheckSum
		// adds empty Package and Version entries.
		setAppVersion("");
		setPackageName("");
	}

	/**
	 * Gets the sn.
	 *
	 * @return the sn
	 */
	private String getSn() {
		return mSn;
	}

	/**
	 * Sets the sn.
	 *
	 * @param sn the new sn
	 */
	public void setSn(String sn) {
		mSn = sn;
	}

	/* (non-Javadoc)
	 * @see com.teltatro.lib.module.request.IRequest#build()
	 */
	@Override
	public void build() {
		
		setAuthToken();
		putBodyData(SN, getSn());
		setCheckSum(this);
		setContentType(ContentType.Encode);
	}

	@Override
	public String getParaString() {
		// The parameter string is the serial number alone.
		return getSn();
	}

}
