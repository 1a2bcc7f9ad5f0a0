/*
 * Fills the blank entries of a caller-supplied map of parameter names to values. Chained setters
 * record values per key in an enum map. build() then walks the caller's map and replaces each
 * blank-looking value with the value recorded under the enum constant of the same name. The map is
 * kept by reference and edited in place, so getData returns the very map the constructor received,
 * now filled.
 */
package com.teltatro.sdk.module.widget.listitem;

import java.util.EnumMap;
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
	 * Constant names double as the map's key strings, and build() matches them exactly and
	 * case-sensitively, so renaming a constant changes which map key it fills.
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
	}

	/**
	 * Must be non-null and must support Entry.setValue before build() runs.
	 */
	private Map<String, String> mPparaList = null ;
	private final Map<PARA_KEY, String> mValues = new EnumMap<PARA_KEY, String>(PARA_KEY.class) ;
	public Map<String, String> getData() { return mPparaList ; }
	
	public DynamicPayParaItem(Map<String, String> paraList) { mPparaList = paraList ; }
	
	/**
	 * Cardholder's name.
	 */
	public DynamicPayParaItem cardName(String para) {
		// Each setter stores one value under its key and returns this for chaining, and calling it
		// again replaces the earlier value.
		mValues.put(PARA_KEY.CardName, para) ;
		return this ;
	}
	
	/**
	 * Card number.
	 */
	public DynamicPayParaItem cardNumber(String para) {
		mValues.put(PARA_KEY.CardNumber, para) ;
		return this ;
	}
	
	/**
	 * Cardholder's expired date.
	 */
	public DynamicPayParaItem cardDate(String para) {
		mValues.put(PARA_KEY.CardDate, para) ;
		return this ;
	}

	/**
	 * Cardholder's email.
	 */
	public DynamicPayParaItem cardEmail(String para) {
		mValues.put(PARA_KEY.CardEmail, para) ;
		return this ;
	}
	
	/**
	 * Cardholder's address.
	 */
	public DynamicPayParaItem address(String para) {
		mValues.put(PARA_KEY.Address, para) ;
		return this ;
	}

	/**
	 * Cardholder's phone number.
	 */
	public DynamicPayParaItem mobilePhone(String para) {
		mValues.put(PARA_KEY.MobilePhone, para) ;
		return this ;
	}
	
	/**
	 * Cardholder's identity number.
	 */
	public DynamicPayParaItem identityId(String para) {
		mValues.put(PARA_KEY.IdentityId, para) ;
		return this ;
	}
	
	/**
	 * Cardholder's pin code on back of card.
	 */
	public DynamicPayParaItem cardPin(String para) {
		mValues.put(PARA_KEY.CardPin, para) ;
		return this ;
	}
	
	/**
	 * Shippment's zip code.
	 */
	public DynamicPayParaItem zipcode(String para) {
		mValues.put(PARA_KEY.Zipcode, para) ;
		return this ;
	}
	
	/**
	 * Shippment's address.
	 */
	public DynamicPayParaItem receiverAddress(String para) {
		mValues.put(PARA_KEY.ReceiverAddress, para) ;
		return this ;
	}
	
	/**
	 * Cost's price
	 */
	public DynamicPayParaItem amount(int price) {
		// Stored as the decimal string of the number, so amount(150) records "150".
		mValues.put(PARA_KEY.Amount, String.valueOf(price)) ;
		return this ;
	}
	
	/**
	 * Commodity name
	 */
	public DynamicPayParaItem itemName(String name) {
		mValues.put(PARA_KEY.ItemName, name) ;
		return this ;
	}
	
	/**
	 * Commodity detail info
	 */
	public DynamicPayParaItem itemInfo(String info) {
		mValues.put(PARA_KEY.ItemInfo, info) ;
		return this ;
	}
	
	/**
	 * Product ID
	 */
	public DynamicPayParaItem productId(String id) {
		mValues.put(PARA_KEY.ProductId, id) ;
		return this ;
	}
	
	/**
	 * Card password.
	 */
	public DynamicPayParaItem cardPwd(String pass) {
		mValues.put(PARA_KEY.CardPwd, pass) ;
		return this ;
	}
	
	/**
	 * Package name.
	 */
	public DynamicPayParaItem Package(String packagename) {
		mValues.put(PARA_KEY.Package, packagename) ;
		return this ;
	}
	
	/**
	 * Version.
	 */
	public DynamicPayParaItem version(String ver) {
		mValues.put(PARA_KEY.Version, ver) ;
		return this ;
	}
	
	/**
	 * Card ID
	 */
	public DynamicPayParaItem cardId(String id) {
		mValues.put(PARA_KEY.CardId, id) ;
		return this ;
	}
	
	/**
	 * Payment service ID
	 */
	public DynamicPayParaItem serviceId(String id) {
		mValues.put(PARA_KEY.ServiceId, id) ;
		return this ;
	}
	
	/**
	 * The item the user selected.
	 */
	public DynamicPayParaItem item(int id) {
		mValues.put(PARA_KEY.Item, String.valueOf(id)) ;
		return this ;
	}
	
	/**
	 * Redeem pin.
	 */
	public DynamicPayParaItem redeemPin(String para) {
		mValues.put(PARA_KEY.RedeemPin, para) ;
		return this ;
	}
	
	/**
	 *  Fills every empty parameter with the value set for its key.
	 */
	public DynamicPayParaItem build() {
		Iterator<Entry<String, String>> iter = mPparaList.entrySet().iterator() ;
		while(iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next() ;
			if(entry.getValue() == null || entry.getValue().length() == 0 || entry.getValue().equalsIgnoreCase("0") || entry.getValue().equalsIgnoreCase("null")) {
				// valueOf throws IllegalArgumentException for a blank entry whose key names no
				// PARA_KEY constant, which stops build() partway with the earlier entries already
				// filled.
				PARA_KEY key = PARA_KEY.valueOf(entry.getKey()) ;
				// With no recorded value the entry becomes an empty string: for {Amount: "0",
				// ItemName: null} after only amount(150), Amount becomes "150" and ItemName
				// becomes "", and the map keeps both keys.
				entry.setValue(mValues.containsKey(key) ? mValues.get(key) : "") ;
			}
		}
		
		return this ;
	}
}
