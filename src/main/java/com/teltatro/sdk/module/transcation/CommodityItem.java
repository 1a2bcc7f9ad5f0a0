package com.teltatro.sdk.module.transcation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Commodity of an order: name and unit price
 */
public class CommodityItem implements Parcelable {
	@SerializedName("name")
	private String mName ;

	@SerializedName("price")
	private double mPrice ;

	public CommodityItem(String name, double price) {
		mName = name ;
		mPrice = price ;
	}

	/**
	 * Reads fields in the order writeToParcel writes them.
	 */
	private CommodityItem(Parcel in) {
		mName = in.readString() ;
		mPrice = in.readDouble() ;
	}

	public String getName() { return mName ; }

	public double getPrice() { return mPrice ; }

	public void setPrice(double price) { mPrice = price ; }

	@Override
	public int describeContents() {
		return 0 ;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mName) ;
		out.writeDouble(mPrice) ;
	}

	public static final Creator<CommodityItem> CREATOR = new Creator<CommodityItem>(){
		@Override
		public CommodityItem createFromParcel(Parcel source) {
			return new CommodityItem(source) ;
		}

		@Override
		public CommodityItem[] newArray(int size) {
			return new CommodityItem[size];
		}
	} ;

}
