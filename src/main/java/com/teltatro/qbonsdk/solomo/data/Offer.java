/*
 * Mutable bean for an offer, its mission and its location, accessed only through unvalidated
 * getter/setter pairs. Most fields start as empty strings or zero values. offerId, locationName,
 * oriImage and b start as null, and missionId starts as "0". getOfferType is the only accessor
 * that changes its value: it lowercases on every read, while the setter stores the text as given.
 */
package com.teltatro.qbonsdk.solomo.data;

public class Offer {
	/**
	 * Numeric fields are boxed, so setters accept null and the getters then return null. Unboxing
	 * such a result, for example in arithmetic, throws NullPointerException.
	 */
	private Double discountPercentage = 0.0;
	/**
	 * Has no default, unlike offerLocationId, so an unset offer reports a null id.
	 */
	private Long offerId;
	/**
	 * Kept as text with a default of "0", not an empty string.
	 */
	private String missionId = "0";
	private String locationName;
	private Long redemptionsRemaining = 0L;
	private String finePrint = "";
	private Double estimatedValue = 0.0;
	private Double voucherPrice = 0.0;
	private Double voucherDiscountPrice = 0.0;
	
	private String missionTitle = "";
	private String missionType = "";
	private String missionDescroption = "";
	private String rewardUrl = "";
	private String locationDisplay = "";	
	private String locationPhone = "";
	private String locationHour = "";
	private String locationWeb = "";	
	private String oriImage;
	
	private String b;
	
	public String getOriImage() {
		return oriImage;
	}


	public void setOriImage(String oriImage) {
		this.oriImage = oriImage;
	}


	public Double getDiscountPercentage() {
		return discountPercentage;
	}


	public void setDiscountPercentage(Double discountPercentage) {
		this.discountPercentage = discountPercentage;
	}


	public Long getOfferId() {
		return offerId;
	}


	public void setOfferId(Long offerId) {
		this.offerId = offerId;
	}


	public String getMissionId() {
		return missionId;
	}


	public void setMissionId(String missionId) {
		this.missionId = missionId;
	}


	public String getLocationName() {
		return locationName;
	}


	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}


	public Long getRedemptionsRemaining() {
		return redemptionsRemaining;
	}


	public void setRedemptionsRemaining(Long redemptionsRemaining) {
		this.redemptionsRemaining = redemptionsRemaining;
	}


	public String getFinePrint() {
		return finePrint;
	}


	public void setFinePrint(String finePrint) {
		this.finePrint = finePrint;
	}


	public Double getEstimatedValue() {
		return estimatedValue;
	}


	public void setEstimatedValue(Double estimatedValue) {
		this.estimatedValue = estimatedValue;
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


	public String getMissionTitle() {
		return missionTitle;
	}


	public void setMissionTitle(String missionTitle) {
		this.missionTitle = missionTitle;
	}


	public String getMissionType() {
		return missionType;
	}


	public void setMissionType(String missionType) {
		this.missionType = missionType;
	}


	public String getMissionDescroption() {
		return missionDescroption;
	}


	public void setMissionDescroption(String missionDescroption) {
		this.missionDescroption = missionDescroption;
	}


	public String getRewardUrl() {
		return rewardUrl;
	}


	public void setRewardUrl(String rewardUrl) {
		this.rewardUrl = rewardUrl;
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


	/**
	 * These fields are declared after the accessors above. Their defaults are constants, so where
	 * they sit in the class does not change initialisation.
	 */
	private Long offerLocationId = 0L;
	private String offerName = ""; 
	private String detail = ""; 
	private Double latitude = 0.0; 
	private Double longitude = 0.0; 
	
	private String offerType = ""; 
	
	private String walletSource = "";
	
	public Long getOfferLocationId() {
		return offerLocationId;
	}


	public void setOfferLocationId(Long offerLocationId) {
		this.offerLocationId = offerLocationId;
	}


	public String getOfferName() {
		return offerName;
	}


	public void setOfferName(String offerName) {
		this.offerName = offerName;
	}


	public String getDetail() {
		return detail;
	}


	/**
	 * The parameter name differs from the field, but the value lands in detail.
	 */
	public void setDetail(String details) {
		this.detail = details;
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


	/**
	 * Lowercases on each read, e.g. a stored "Voucher" comes back as "voucher", and the default
	 * reads as "". The stored value must be non-null, since toLowerCase is called on it.
	 */
	public String getOfferType() {
		return offerType.toLowerCase();
	}


	/**
	 * Stores the text unchanged; case is normalised only when read.
	 */
	public void setOfferType(String offerType) {
		this.offerType = offerType;
	}


	public String getWalletSource() {
		return walletSource;
	}
	
	public void setWalletSource(String walletSource) {
		this.walletSource = walletSource;
	}


	public String getB() {
		return b;
	}


	public void setB(String b) {
		this.b = b;
	}	
	
}
