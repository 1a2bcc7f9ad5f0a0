/*
 * Mutable bean for a wallet entry: an offer with its redemption state, location details and
 * pricing, exposed only through getter/setter pairs. Every field has a non-null default (empty
 * string, 0, 0.0 or 0L) except transactionId, and redeemType starts at -1. Two accessors do more
 * than pass values through. getOfferType lowercases on read, and the usedDate field is reached
 * through getUseddate and setUseddate.
 */
package com.teltatro.qbonsdk.solomo.data;

public class Wallet {
	/**
	 * The only field without a default, so getTransactionId returns null until it is set.
	 */
	private Long transactionId;
	private String oriImage = "";
	private String offerName = "";
	private String detail = "";
	private Double latitude = 0.0;
	private Double longitude = 0.0;
	
	private String locationName = "";
	private String finePrint = ""; 
    private Double estimatedValue = 0.0;
	
    private String locationDisplay = "";
	private String locationPhone = "";
	private String locationHour = "";
	private String locationWeb = "";
	private String offerType = "";
	
	/**
	 * Boxed Integer, Long and Double fields accept null through their setters. Unboxing such a
	 * getter result then throws NullPointerException.
	 */
	private Integer redemptionStatus = 0;
	
	private Double discountPercentage = 0.0;
	private Long redemptionsRemaining = 0L;
	
	private Double voucherDiscountPrice = 0.0;
	private Double voucherPrice = 0.0;
    private Long offerLocationId = 0L;
    private Long offerId = 0L;
    /**
     * Kept as raw Long values starting at 0L; nothing here converts or validates them.
     */
    private Long expiration = 0L;
    private String redemptionCode = "";
    private Long usedDate = 0L;
    /**
     * Defaults to -1, unlike the other numeric fields, which start at zero.
     */
    private Integer redeemType = -1;
    private String barcodeEntry = "";
    
    private String serialNumber = "";
	/**
	 * Held as a string rather than a boolean; no parsing happens here.
	 */
	private String offerActive = "";

   
	public Integer getRedeemType() {
		return redeemType;
	}


	public void setRedeemType(Integer redeemType) {
		this.redeemType = redeemType;
	}
	
	
	public Long getExpiration() {
		return expiration;
	}


	public void setExpiration(Long expiration) {
		this.expiration = expiration;
	}


	public String getRedemptionCode() {
		return redemptionCode;
	}


	public void setRedemptionCode(String redemptionCode) {
		this.redemptionCode = redemptionCode;
	}
	
	
	public String getLocationName() {
		return locationName;
	}


	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}


	public Double getVoucherPrice() {
		return voucherPrice;
	}


	public void setVoucherPrice(Double voucherPrice) {
		this.voucherPrice = voucherPrice;
	}


	public Double getVoucherDiscountPrice() {
		return voucherDiscountPrice;
	}


	public void setVoucherDiscountPrice(Double voucherDiscountPrice) {
		this.voucherDiscountPrice = voucherDiscountPrice;
	}


	public Long getOfferLocationId() {
		return offerLocationId;
	}


	public void setOfferLocationId(Long offerLocationId) {
		this.offerLocationId = offerLocationId;
	}


	public Long getOfferId() {
		return offerId;
	}


	public void setOfferId(Long offerId) {
		this.offerId = offerId;
	}


    public String getOfferActive() {
    	return offerActive;
    }
    
    public void setOfferActive(String offerActive) {
    	this.offerActive = offerActive;
    }
    
    
    public String getBarcodeEntry() {
    	return barcodeEntry;
    }
    
    public void setBarcodeEntry(String barcodeEntry) {
    	this.barcodeEntry = barcodeEntry;
    }
    
    
	public String getSerialNumber() {
		return serialNumber;
	}


	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}


	public String getOriImage() {
		return oriImage;
	}


	public void setOriImage(String oriImage) {
		this.oriImage = oriImage;
	}


	/**
	 * The accessor spells the name with a lowercase 'd' while the field is usedDate. JavaBeans
	 * introspection therefore derives the property name "useddate".
	 */
	public Long getUseddate() {
		return usedDate;
	}


	public void setUseddate(Long useddate) {
		this.usedDate = useddate;
	}


	/**
	 * Lowercases on every read, so a stored "COUPON" reads as "coupon". The stored value must be
	 * non-null, or the call throws.
	 */
	public String getOfferType() {
		return offerType.toLowerCase();
	}


	/**
	 * Stores the value as given; only the getter normalises case.
	 */
	public void setOfferType(String offerType) {
		this.offerType = offerType;
	}


	public Long getTransactionId() {
		return transactionId;
	}


	public void setTransactionId(Long transactionId) {
		this.transactionId = transactionId;
	}


	public Integer getRedemptionStatus() {
		return redemptionStatus;
	}


	public void setRedemptionStatus(Integer redemptionStatus) {
		this.redemptionStatus = redemptionStatus;
	}


	public String getOfferName() {
		return offerName;
	}


	public void setOfferName(String offerName) {
		this.offerName = offerName;
	}


	public Double getDiscountPercentage() {
		return discountPercentage;
	}


	public void setDiscountPercentage(Double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}


	public Long getRedemptionsRemaining() {
		return redemptionsRemaining;
	}


	public void setRedemptionsRemaining(Long redemptionsRemaining) {
		this.redemptionsRemaining = redemptionsRemaining;
	}


	public String getDetail() {
		return detail;
	}


	/**
	 * The parameter is named details but writes the detail field.
	 */
	public void setDetail(String details) {
		this.detail = details;
	}

	
	
	public String getLocationDisplay() {
		return locationDisplay;
	}


	public void setLocationDisplay(String locationDisplay) {
		this.locationDisplay = locationDisplay;
	}


	public String getLocationPhone() {
		return locationPhone;
	}


	public void setLocationPhone(String locationPhone) {
		this.locationPhone = locationPhone;
	}


	public String getLocationHour() {
		return locationHour;
	}


	public void setLocationHour(String locationHour) {
		this.locationHour = locationHour;
	}


	public String getLocationWeb() {
		return locationWeb;
	}


	public void setLocationWeb(String locationWeb) {
		this.locationWeb = locationWeb;
	}

	public String getFinePrint() {
		return finePrint;
	}


	public void setFinePrint(String finePrint) {
		this.finePrint = finePrint;
	}


	public Double getLatitude() {
		return latitude;
	}


	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}


	public Double getLongitude() {
		return longitude;
	}


	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}


	public Double getEstimatedValue() {
		return estimatedValue;
	}


	public void setEstimatedValue(Double estimatedValue) {
		this.estimatedValue = estimatedValue;
	}



}
