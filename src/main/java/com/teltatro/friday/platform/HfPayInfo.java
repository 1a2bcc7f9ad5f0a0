package com.teltatro.friday.platform;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 專業版 支付商品資訊
 * 
 * 
 */
public class HfPayInfo implements Parcelable {

	/** 商品編號 */
	private String mId = "" ;
	/** 商品名稱*/
	private String mName = "";
	/** 商品價格*/
	private double mPrice = 0;
	/** 商品數量*/
	private int mCount = 1;
	/** 商品說明*/
	private String mDescription = "";
	/** app的code */
	private String mClientId = "";
	/** 商品圖 */
	private String mIconUrl = "";
	
	/**
	 * Alias of setProductId. Both write the same field, so the last call wins.
	 */
	public void setSerial(String id) {
		setProductId(id);
	}
	
	/**
	 * Sets the product id.
	 * 
	 * @param id
	 */
	public void setProductId(String id) {
		this.mId = id;
	}

	/**
	 * Sets the product name.
	 * 
	 * @param name
	 */
	public void setProductName(String name) {
		this.mName = name;
	}

	/**
	 * Sets the product price.
	 * 
	 * @param price
	 */
	public void setProductPrice(double price) {
		this.mPrice = price;
	}

	/**
	 * Sets the product count.
	 * 
	 * @param count
	 */
	public void setCount(int count) {
		// No range check here. Zero or negative counts are stored and parcelled as given.
		this.mCount = count;
	}

	/**
	 * Sets the product description.
	 * 
	 * @param desc
	 */
	public void setProductDesc(String desc) {
		this.mDescription = desc;
	}

	/**
	 * set app的code.
	 * 
	 * @param clientId
	 */
	public void setClientId(String clientId) {
		this.mClientId = clientId;
	}
	
	/**
	 * set 商品圖
	 * 
	 * @param imgUrl
	 */
	public void setProductImage(String imgUrl){
		this.mIconUrl = imgUrl;
	}

	/**
	 * Reads the same field as getProductId.
	 */
	public String getSerial() {
		return getProductId();
	}
	/**
	 * Gets the product id.
	 * 
	 * @return the product id
	 */
	public String getProductId() {
		return mId;
	}

	/**
	 * Gets the product name.
	 * 
	 * @return the product name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * Gets the product price.
	 * 
	 * @return the product price
	 */
	public double getPrice() {
		return mPrice;
	}

	/**
	 * Gets the product count.
	 * 
	 * @return the product count
	 */
	public int getCount() {
		return mCount;
	}

	/**
	 * Gets the product description.
	 * 
	 * @return the product description
	 */
	public String getProductDesc() {
		return mDescription;
	}

	/**
	 * Gets the app id.
	 * 
	 * @return the app id
	 */
	public String getClientId() {
		return mClientId;
	}
	
	/**
	 * Gets the product image url.
	 * 
	 * @return the product image url
	 */
	public String getProductImage(){
		return mIconUrl;
	}
	
	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Field order here is the wire format. createFromParcel must read the same seven values in the
	 * same order, or every later field is read shifted.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getProductId());
		dest.writeString(getName());
		dest.writeDouble(getPrice());
		dest.writeInt(getCount());
		dest.writeString(getProductDesc());
		dest.writeString(getClientId());
		dest.writeString(getProductImage());
	}
	
    public static final Parcelable.Creator<HfPayInfo> CREATOR = new Parcelable.Creator<HfPayInfo>() {

		public HfPayInfo createFromParcel(Parcel in) {
			// Starts from the defaults (count 1, price 0), but each setter below stores what was
			// read, including null strings.
			HfPayInfo info = new HfPayInfo();
			info.setProductId(in.readString());
			info.setProductName(in.readString());
			info.setProductPrice(in.readDouble());
			info.setCount(in.readInt());
			info.setProductDesc(in.readString());
			info.setClientId(in.readString());
			info.setProductImage(in.readString());
			return info;
		}

		public HfPayInfo[] newArray(int size) {
			return new HfPayInfo[size];
		}
    };

}
