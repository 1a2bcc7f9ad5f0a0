/*
 * Keeps a price row's views so the adapter looks them up once per inflated row and then only sets
 * their contents. setPrice chooses what the three price views show. The promo setters switch the
 * promo area's visibility. Each view setter must run before its matching text setter, since the
 * text setters use the stored views directly.
 */
package com.teltatro.sdk.module.widget.listitem;

import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PriceItemHolder {

	private View mViewMain;
	private TextView mTextPriceMain;
	private TextView mTextPriceOri;
	private TextView mTextPriceNew;
	private View mViewPromo;
	private TextView mTextPromoSlogan;
	private TextView mTextPromoDescription;
	/**
	 * Stored as a TextView, which still accepts the Button that setPayButton receives, because
	 * Button extends TextView.
	 */
	private TextView mButtonPay;

	public void setMainView(View view) {
		this.mViewMain = view;
	}

	public View getMainView() {
		return this.mViewMain;
	}
	
	public void setPriceMainView(TextView view) {
		this.mTextPriceMain = view;
	}
	
	public void setPriceOriView(TextView view) {
		this.mTextPriceOri = view;
	}
	
	public TextView getPriceOriView() {
		return this.mTextPriceOri;
	}
	
	public void setPriceNewView(TextView view) {
		this.mTextPriceNew = view;
	}
	
	/**
	 * One argument fills both the original and the new price; two give the original price first,
	 * then the new one. Any other count shows "0" in both.
	 */
	public void setPrice(String ... price) {
		String priceOri = "0", priceNew = "0";
		
		if (price.length == 1) {
			priceOri = price[0];
			priceNew = price[0];
		} else if (price.length == 2) {	
			priceOri = price[0];
			priceNew = price[1];
		}
		
		this.mTextPriceMain.setText(priceOri);
		this.mTextPriceOri.setText(priceOri);
		this.mTextPriceNew.setText(priceNew);
		// setFlags replaces every paint flag with strike-through only, so anti-aliasing has to be
		// switched back on afterwards.
		Paint paint = this.mTextPriceOri.getPaint();
		paint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		paint.setAntiAlias(true);		
	}
	
	public void setPromoView(View view) {
		this.mViewPromo = view;
		// The promo area starts hidden each time it is bound, and setPromoSlogan is what shows it
		// again.
		this.mViewPromo.setVisibility(View.GONE);
	}
	
	public View getPromoView() {
		return this.mViewPromo;
	}
	
	public void setPromoSloganView(TextView view) {
		this.mTextPromoSlogan = view;
	}
	
	public void setPromoSlogan(String slogan) {
		this.mTextPromoSlogan.setText(slogan);
		this.mViewPromo.setVisibility(View.VISIBLE);
	}
	
	public void setPromoDescView(TextView view) {
		this.mTextPromoDescription = view;
	}
	
	public TextView getPromoDescView() {
		return this.mTextPromoDescription;
	}
	
	public void setPromoDesc(String description) {
		this.mTextPromoDescription.setText(description);
	}
	
	public void setPayButton(Button button) {
		this.mButtonPay = button;
	}
	
	public void setPayClickListener(View.OnClickListener listener) {
		this.mButtonPay.setOnClickListener(listener);
	}
}
