package com.teltatro.friday.platform;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 專業版 顯示購買結果資訊
 * 
 * 
 */
public class HfPayRes implements Parcelable {

	/** 流水號 */
	private String mSn = "";
	
	/** 商品編號 */
	private String mProdId = "";
	
	/** 數量 */
	private int mAmout = 0;

	/**
	 * Get sn
	 * 
	 * @return the seial no
	 */
	public String getSn() {
		return mSn;
	}

	/**
	 * Set mSn
	 * 
	 * @param mSn
	 */
	public void setSn(String mSn) {
		// Unlike setProductId, a null serial number is stored as is.
		this.mSn = mSn;
	}

	/**
	 * Get productId
	 * 
	 * @return the product id
	 */
	public String getProductId() {
		return mProdId;
	}

	/**
	 * Set mProdId
	 * 
	 * @param mProdId
	 */
	public void setProductId(String mProdId) {
		// A null id is ignored and the previous value, "" by default, is kept. So createFromParcel
		// never yields a null product id.
		if (mProdId != null) {
			this.mProdId = mProdId;
		}
	}

	/**
	 * Get mAmout
	 * 
	 * @return
	 */
	public int getAmount() {
		return mAmout;
	}

	/**
	 * Set mAmout
	 * 
	 * @param mAmout
	 */
	public void setAmount(int mAmout) {
		this.mAmout = mAmout;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Same order as createFromParcel reads: serial number, product id, amount.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getSn());
		dest.writeString(getProductId());
		dest.writeInt(getAmount());
	}

	public static final Parcelable.Creator<HfPayRes> CREATOR = new Parcelable.Creator<HfPayRes>() {
		public HfPayRes createFromParcel(Parcel in) {
			HfPayRes info = new HfPayRes();
			info.setSn(in.readString());
			info.setProductId(in.readString());
			info.setAmount(in.readInt());
			return info;
		}

		public HfPayRes[] newArray(int size) {
			return new HfPayRes[size];
		}
	};

}
