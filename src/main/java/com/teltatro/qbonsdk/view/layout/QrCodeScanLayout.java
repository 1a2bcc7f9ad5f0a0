/*
 * Scan screen whose QRView fills the layout itself rather than contentLayout. It overrides
 * setTitle, setMenu and setContentLayout with empty bodies.
 */
package com.teltatro.qbonsdk.view.layout;

import android.content.Context;

import com.teltatro.qbonsdk.R;
import com.teltatro.zxing.libqr.QRView;

public class QrCodeScanLayout extends BaseLayout{
	public QRView qrView;
	
	public QrCodeScanLayout(Context context) {
		super(context);
		qrView = (QRView) this.addFreeView(new QRView(context), MATCH_PARENT, MATCH_PARENT);
		// The setTitle override is empty, so the BaseLayout version is invoked explicitly here
		// before titleText is given the scan title.
		super.setTitle(context);					
		titleText.setText(context.getString(R.string.qbon_scan_qrcode));		
	}
		
	@Override
	protected void setTitle(Context context) {
		
	}
		
	@Override
	protected void setMenu(Context context) {
		
	}
		
	@Override
	protected void setContentLayout(Context context) {
		
	}
}
