/*
 * Models one order of a commodity with its quantity, a deposit and the surplus derived from them,
 * and carries it across Android Parcels and to and from JSON through Gson. The surplus is the
 * deposit minus the whole-number price times the quantity. It stays null after construction, and
 * isNeedToPay and getNeedToPay throw until setDepositAndSuplus has run. The parcel form stores the
 * deposit but not the surplus, and recomputes the surplus on read.
 */
package com.teltatro.sdk.module.transcation;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.teltatro.sdk.module.ConfValue;

/**
 * Order data
 */
public class TranscationOrder implements Parcelable {
	@SerializedName("id")
	private String mId ;
	
	@SerializedName("commodity")
	private CommodityItem mCmmodity ;

	@SerializedName("quantity")
	private int mQuantity ;
	
	/**
	 * Integer rather than int, so that null can mark a surplus that has not yet been computed.
	 */
	@SerializedName("surplus")
	private Integer mSurplus; //Cost and Deposit difference

	@SerializedName("productId")
	private String mProductId ;
	
	@SerializedName("productInfo")
	private String mProductInfo ;
	
	@SerializedName("productEmail")
	private String mPrimaryEmail = "" ;
	private int mDeposit ;
	
	public TranscationOrder(String commodityName, double commodityPrice) {
		init(commodityName, commodityPrice, 1) ;
	}
	
	public TranscationOrder(String commodityName, double commodityPrice, int commodityQuantity) {
		init(commodityName, commodityPrice, commodityQuantity) ;
	}
	
	
	/**
	 * Reads in exactly the order writeToParcel writes, so any field that is added or moved must
	 * change both.
	 */
	private TranscationOrder(Parcel in) {
		mId = in.readString() ;
		mCmmodity = in.readParcelable(CommodityItem.class.getClassLoader()) ;
		mQuantity = in.readInt() ;
		mDeposit = in.readInt() ;
		mProductId = in.readString() ;
		mProductInfo = in.readString() ;
		mPrimaryEmail = in.readString() ;
		
		// Must follow the commodity and quantity reads, since the surplus is computed from them.
		setDepositAndSuplus(mDeposit) ;
	}

	
	public String getId() { return mId ; }
	
	public void setId(String id) { mId = id ; }
	
	public CommodityItem getCommodity() { return mCmmodity ; }
	
	public void setQuantity(int quantity)  { mQuantity = quantity ; }
	
	public int getQuantity() { return mQuantity ; }
	
	public String getCommodityName() { return mCmmodity.getName() ; }
	
	public double getCommodityPrice() { return mCmmodity.getPrice() ; }
	
	/**
	 * The cast applies to the price alone, before the multiplication: price 49.9, quantity 2 and
	 * deposit 100 give 49 * 2 = 98 and a surplus of 2.
	 */
	public void setDepositAndSuplus(int deposit) {
		mDeposit = deposit ;
		mSurplus = mDeposit - (int) getCommodityPrice() * getQuantity() ;
	}
	
	public int getDeposit() { return mDeposit ; }
	
	public void setProductId(String id) { mProductId = id ; }
	public String getProductId() { return mProductId ; }
	
	public void setProductInfo(String info) { mProductInfo = info ; }
	public String getProductInfo() { return mProductInfo ; }
	
	public void setPrimaryEmail(String email) { mPrimaryEmail = email ; }
	public String getPrimaryEmail() { return mPrimaryEmail ; }
	
	public Boolean isNeedToPay() {
		isSetSuplus() ;
		return (mSurplus < 0) ? true : false;
	}
	
	/**
	 * Returns the shortfall, or 0 when the deposit covers the cost: deposit 50, price 30 and
	 * quantity 2 give a surplus of -10 and a result of 10.
	 */
	public int getNeedToPay() {
		isSetSuplus() ;
		return  (mSurplus > 0) ? 0 : Math.abs(mSurplus);
	}
	
	private void isSetSuplus() {
		if(mSurplus == null)
			throw new ExceptionInInitializerError("Must execute setSuplus()") ;
	}
	
	/**
	 * Leaves mDeposit at 0 and the surplus null, so setDepositAndSuplus must run before any
	 * need-to-pay query.
	 */
	private void init(String commodityName, double commodityPrice, int commodityQuantity) {
		mId = ConfValue.INIT_STRING ;
		mSurplus = null ;
		mCmmodity = new CommodityItem(commodityName, commodityPrice) ;
		mQuantity = commodityQuantity ;
		mProductId = ConfValue.INIT_STRING ;
		mProductInfo = ConfValue.INIT_STRING ;
	}
	
	public static String parseJson(TranscationOrder order) {
		Gson gson = new Gson() ;
		String json = gson.toJson(order) ;
		
		return json ;
	}
	
	public static TranscationOrder parseObj(String json) {
		Gson gson = new Gson() ;
		TranscationOrder order = gson.fromJson(json, TranscationOrder.class) ;
		
		return order ;
	}
	
	@Override
	public int describeContents() {
		return 0 ;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(getId()) ;
		out.writeParcelable(getCommodity(), flags) ;
		out.writeInt(getQuantity()) ;
		out.writeInt(getDeposit()) ;
		out.writeString(getProductId()) ;
		out.writeString(getProductInfo()) ;
		out.writeString(getPrimaryEmail()) ;
	}
	
	public static final Creator<TranscationOrder> CREATOR = new Creator<TranscationOrder>(){
		@Override
		public TranscationOrder createFromParcel(Parcel source) {
			return new TranscationOrder(source) ;
		}

		@Override
		public TranscationOrder[] newArray(int size) {
			return new TranscationOrder[size];
		}
	} ;

}
