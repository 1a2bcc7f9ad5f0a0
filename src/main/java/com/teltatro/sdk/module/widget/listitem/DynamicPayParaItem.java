package com.teltatro.sdk.module.widget.listitem;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * This class is parameters for all contract payment.
 * Only need to matched the parameters you need.
 *
 */
public class DynamicPayParaItem {
	
	/**
	 * Constant names must match the map's keys exactly, case included, because build looks them up
	 * with valueOf.
	 */
	private enum PARA_KEY {
	Amount,
	ItemName,
	ServiceId, 
	ItemInfo, 
	ProductId, 
	CardId, 
	CardPwd, 
	Package, 
	Version,
	Item,
	
	CardName, 
	CardNumber, 
	CardDate, 
	CardPin, 
	CardEmail, 
	IdentityId, 
	MobilePhone, 
	Address,
	ReceiverAddress,
	Zipcode,
	RedeemPin,
	;
	
	// Child data
	private String mData = "" ; 

	private void setData(String data) {
		mData = data ;
	}
	
	private String getData() {
		return mData ;
	}
	}

	private Map<String, String> mPparaList = null ;
	public Map<String, String> getData() { return mPparaList ; }
	
	/**
	 * The map is kept as given, not copied here; build writes into it and getData returns it.
	 */
	public DynamicPayParaItem(Map<String, String> paraList) { mPparaList = paraList ; }
	
	/**
	 * Cardholder's name.
	 */
	public DynamicPayParaItem cardName(String para) {
		PARA_KEY.CardName.setData(para) ;
		return this ;
	}
	
	/**
	 * Card number.
	 */
	public DynamicPayParaItem cardNumber(String para) {
		PARA_KEY.CardNumber.setData(para) ;
		return this ;
	}
	
	/**
	 * Cardholder's expired date.
	 */
	public DynamicPayParaItem cardDate(String para) {
		PARA_KEY.CardDate.setData(para) ;
		return this ;
	}

	/**
	 * Cardholder's email.
	 */
	public DynamicPayParaItem cardEmail(String para) {
		PARA_KEY.CardEmail.setData(para) ;
		return this ;
	}
	
	/**
	 * Cardholder's address.
	 */
	public DynamicPayParaItem address(String para) {
		PARA_KEY.Address.setData(para) ;
		return this ;
	}

	/**
	 * Cardholder's phone number.
	 */
	public DynamicPayParaItem mobilePhone(String para) {
		PARA_KEY.MobilePhone.setData(para) ;
		return this ;
	}
	
	/**
	 * Cardholder's identity number.
	 */
	public DynamicPayParaItem identityId(String para) {
		PARA_KEY.IdentityId.setData(para) ;
		return this ;
	}
	
	/**
	 * Cardholder's pin code on back of card.
	 */
	public DynamicPayParaItem cardPin(String para) {
		PARA_KEY.CardPin.setData(para) ;
		return this ;
	}
	
	/**
	 * Shippment's zip code.
	 */
	public DynamicPayParaItem zipcode(String para) {
		PARA_KEY.Zipcode.setData(para) ;
		return this ;
	}
	
	/**
	 * Shippment's address.
	 */
	public DynamicPayParaItem receiverAddress(String para) {
		PARA_KEY.ReceiverAddress.setData(para) ;
		return this ;
	}
	
	/**
	 * Cost's price
	 */
	public DynamicPayParaItem amount(int price) {
		// Stored as text, so 30 becomes "30"; 0 becomes "0", which build treats as empty.
		PARA_KEY.Amount.setData(String.valueOf(price)) ;
		return this ;
	}
	
	/**
	 * Commodity name
	 */
	public DynamicPayParaItem itemName(String name) {
		PARA_KEY.ItemName.setData(name) ;
		return this ;
	}
	
	/**
	 * Commodity detail info
	 */
	public DynamicPayParaItem itemInfo(String info) {
		PARA_KEY.ItemInfo.setData(info) ;
		return this ;
	}
	
	/**
	 * Product ID
	 */
	public DynamicPayParaItem productId(String id) {
		PARA_KEY.ProductId.setData(id) ;
		return this ;
	}
	
	/**
	 * Card password.
	 */
	public DynamicPayParaItem cardPwd(String pass) {
		PARA_KEY.CardPwd.setData(pass) ;
		return this ;
	}
	
	/**
	 * Package name.
	 */
	public DynamicPayParaItem Package(String packagename) {
		PARA_KEY.Package.setData(packagename) ;
		return this ;
	}
	
	/**
	 * Version.
	 */
	public DynamicPayParaItem version(String ver) {
		PARA_KEY.Version.setData(ver) ;
		return this ;
	}
	
	/**
	 * Card ID
	 */
	public DynamicPayParaItem cardId(String id) {
		PARA_KEY.CardId.setData(id) ;
		return this ;
	}
	
	/**
	 * Payment service ID
	 */
	public DynamicPayParaItem serviceId(String id) {
		PARA_KEY.ServiceId.setData(id) ;
		return this ;
	}
	
	/**
	 * The item the user selected.
	 */
	public DynamicPayParaItem item(int id) {
		PARA_KEY.Item.setData(String.valueOf(id)) ;
		return this ;
	}
	
	/**
	 * Redeem pin.
	 */
	public DynamicPayParaItem redeemPin(String para) {
		PARA_KEY.RedeemPin.setData(para) ;
		return this ;
	}
	
	/**
	 *  Fills every empty parameter with the value set for its key.
	 */
	public DynamicPayParaItem build() {
		// Only entries that are null, empty, "0" or "null" (any case) are replaced; the others
		// keep their value.
		Iterator<Entry<String, String>> iter = mPparaList.entrySet().iterator() ;
		while(iter.hasNext()) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next() ;
			if(entry.getValue() == null || entry.getValue().length() == 0 || entry.getValue().equalsIgnoreCase("0") || entry.getValue().equalsIgnoreCase("null")) {
				// A key that is not a PARA_KEY name throws IllegalArgumentException here, but only
				// when its value is empty.
				PARA_KEY key = PARA_KEY.valueOf(entry.getKey()) ;
				entry.setValue(key.getData()) ;
			}
		}
		
		return this ;
	}
}
