/*
 * Builds an iPay deposit request. Chained setters collect the product, amount, optional item, card
 * and buyer details, and build() writes them into the body map under the server's field names. It
 * also adds the bearer token header, then calls setCheckSum and switches the content type to
 * Encode. An item id of -1 means no item, so that key is left out of both the body and the
 * getParaString result. getParaString joins the same values in a fixed order that differs from the
 * order used for the body.
 */
package com.teltatro.lib.module.request.ipay;

import android.content.Context;

import com.teltatro.lib.module.options.ContentType;
import com.teltatro.lib.module.request.AbsReqMartBase;

/**
 * The Class IpayDepositRequest.
 */
public class IpayDepositRequest extends AbsReqMartBase {

	private String productId = "";
	private int amount = 0;
	/**
	 * A negative value means no item. build and getParaString test itemId >= 0, so 0 is a valid
	 * item id.
	 */
	private int itemId = -1;
	private String info = "";
	private String cardNo = "";
	private String cardDate = "";
	private String cardPin = "";
	private String userName = "";
	private String userId = "";
	private String userEmail = "";
	private String userMobile = "";
	private String userAdd = "";
	private String userReceiverAdd = "";
	private String userZipCode = "";

	private static final String P_ID = "ProductId";
	private static final String P_AMOUNT = "Amount";
	private static final String P_ITEM_ID = "Item";
	private static final String P_ITEM_INFO = "ItemInfo";
	private static final String CARD_NO = "CardNumber";
	private static final String CARD_PIN = "CardPin";
	private static final String CARD_DATE = "CardDate";
	private static final String CARD_EMAIL = "CardEmail";
	private static final String USER_NAME = "CardName";
	private static final String USER_ID = "IdentityId";
	private static final String USER_MOBILE = "MobilePhone";
	private static final String USER_RECEIVER_ADD = "ReceiverAddress";
	private static final String USER_ZIP_CODE = "Zipcode";

	/**
	 * Package name and version are required here because setCheckSum, called from build, throws if
	 * either is null.
	 */
	public IpayDepositRequest(Context ctx, String appPackageName, String appVersionCode) {
		super(ctx);
		setPackageName(appPackageName);
		setAppVersion(appVersionCode);
	}

	public IpayDepositRequest setProductId(String productId) {
		this.productId = productId;
		return this;
	}

	public String getProductId() {
		return productId;
	}

	public IpayDepositRequest setAmount(int amount) {
		this.amount = amount;
		return this;
	}
	
	public IpayDepositRequest setItemId(int id) {
		this.itemId = id;
		return this;
	}

	public int getAmount() {
		return amount;
	}

	public IpayDepositRequest setItemInfo(String info) {
		this.info = info;
		return this;
	}

	public String getItemInfo() {
		return info;
	}

	public IpayDepositRequest setCardNo(String no) {
		this.cardNo = no;
		return this;
	}

	public String getCardNo() {
		return cardNo;
	}

	/**
	 * For example, 1234567812345678 becomes 1234-5678-1234-5678 and 12345 becomes 1234-5. A number
	 * of four digits or fewer comes back unchanged, and only runs of four consecutive digits are
	 * grouped.
	 */
	public String getCardNoDash() {
		// insert a dash after every group of four digits that is followed by another digit
		String dash = cardNo.replaceAll("(\\d{4})(?=\\d)", "$1-");
		return dash;
	}

	public IpayDepositRequest setCardDate(String date) {
		this.cardDate = date;
		return this;
	}

	/**
	 * Concatenates the month and then the year with no separator or padding, so each part is used
	 * exactly as passed in.
	 */
	public IpayDepositRequest setCardDate(String month, String year) {
		this.cardDate = month + year;
		return this;
	}

	public String getCardDate() {
		return cardDate;
	}

	public IpayDepositRequest setCardPin(String pin) {
		this.cardPin = pin;
		return this;
	}

	public String getCardPin() {
		return cardPin;
	}

	public IpayDepositRequest setUserName(String name) {
		this.userName = name;
		return this;
	}

	public String getUserName() {
		return userName;
	}

	public IpayDepositRequest setUserId(String id) {
		this.userId = id;
		return this;
	}

	public String getUserId() {
		return userId;
	}

	public IpayDepositRequest setUserEmail(String email) {
		this.userEmail = email;
		return this;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public IpayDepositRequest setUserMobile(String mobile) {
		this.userMobile = mobile;
		return this;
	}
	
	public int getItemId() {
		return itemId;
	}

	public String getUserMobile() {
		return userMobile;
	}

	public IpayDepositRequest setUserAdd(String add) {
		this.userAdd = add;
		return this;
	}

	public String getUserAddress() {
		return userAdd;
	}

	public IpayDepositRequest setReceiverAddress(String receiverAdd) {
		this.userReceiverAdd = receiverAdd;
		return this;
	}

	public String getReceiverAddress() {
		return userReceiverAdd;
	}

	/**
	 * Returns void, unlike the other setters, so it cannot be chained onto them.
	 */
	public void setZipcode(String zipcode) {
		this.userZipCode = zipcode;
	}

	public String getZipcode() {
		return userZipCode;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.teltatro.lib.module.request.IRequest#build()
	 */
	@Override
	public void build() {
		// The body is a map, so calling build twice overwrites each key instead of adding
		// duplicates.
		setAuthToken();
		putBodyData(P_ID, getProductId());
		putBodyData(P_AMOUNT, getAmount());
		// The Item key is added only for a real item id; with the default of -1, the body has no
		// Item entry at all.
		if (getItemId() >= 0) {
			putBodyData(P_ITEM_ID, getItemId());
		}
		putBodyData(P_ITEM_INFO, getItemInfo());
		putBodyData(CARD_NO, getCardNo());
		putBodyData(CARD_PIN, getCardPin());
		putBodyData(CARD_DATE, getCardDate());
		putBodyData(CARD_EMAIL, getUserEmail());
		putBodyData(USER_NAME, getUserName());
		putBodyData(USER_ID, getUserId());
		putBodyData(USER_MOBILE, getUserMobile());
		putBodyData(USER_RECEIVER_ADD, getReceiverAddress());
		putBodyData(USER_ZIP_CODE, getZipcode());
		// The checksum and the Package and Version entries go in after every field is set. Encode
		// then replaces the Json default that getContentType would otherwise return.
		setCheckSum(this);
		setContentType(ContentType.Encode);
		
	}

	@Override
	public String toString() {
		// Calls getPackageName and getAppVersion, so it throws the same error as setCheckSum when
		// either is null. The last section joins the field values with no separators and leaves
		// out the item id.
		String infoLog = "Package Name: " + getPackageName() + ", Version Code: " + getAppVersion();
		String paraLog = "ProductId: " + getProductId() + ", Amount: " + getAmount() + ", ItemInfo: "
				+ getItemInfo() + ", CardNumber: " + getCardNo() + ", CardPin: " + getCardPin() + ", CardDate: "
				+ getCardDate() + ", CardEmail: " + getUserEmail() + ", CardName: " + getUserName() + ", IdentityId: "
				+ getUserId() + ", MobilePhone: " + getUserMobile() + ", ReceiverAddress: " + getReceiverAddress()
				+ ", Zipcode: " + getZipcode();
		String checkSumLog = "Check Sum: " + getProductId() + getAmount() + getItemInfo() + getUserName() + getCardNo()
				+ getCardDate() + getCardPin() + getUserEmail() + getUserId() + getUserMobile() + getReceiverAddress()
				+ getZipcode();
		return new StringBuilder(String.valueOf(infoLog)).append("\n\n").append(paraLog).append("\n\n").append(checkSumLog).toString();
	}

	@Override
	public String getParaString() {
		// Example: with productId P1, amount 100 and all other strings empty, the result is P1100
		// when itemId is -1 and P11003 when itemId is 3. The item id goes right after the amount.
		if (getItemId() >= 0){
			return new StringBuilder(String.valueOf(getProductId()))
			.append(getAmount())
			.append(getItemId())
			.append(getItemInfo())
			.append(getUserName())
			.append(getCardNo())
			.append(getCardDate())
			.append(getCardPin())
			.append(getUserEmail())
			.append(getUserId())
			.append(getUserMobile())
			.append(getReceiverAddress())
			.append(getZipcode())
			.toString();
		} else {
			return new StringBuilder(String.valueOf(getProductId()))
					.append(getAmount())
					.append(getItemInfo())
					.append(getUserName())
					.append(getCardNo())
					.append(getCardDate())
					.append(getCardPin())
					.append(getUserEmail())
					.append(getUserId())
					.append(getUserMobile())
					.append(getReceiverAddress())
					.append(getZipcode())
					.toString();
		}
	}

}
