/*
 * Holds one price choice for the payment screen. It is built either from a title and type, with
 * both prices marked unset by -1, or from a server PriceListJson that supplies price, bonus and
 * ids. The price getters turn the -1 marker into 0, and getPriceList builds local entries from
 * ConfValue.PRICES.
 */
package com.teltatro.sdk.module.widget.listitem;

import com.teltatro.lib.module.options.TranscationTool;
import com.teltatro.lib.module.response.mart.PriceListJson;
import com.teltatro.sdk.module.ConfValue;

import java.util.ArrayList;
import java.util.List;

public class PaymentPriceItem {
    private int mId;
    private String mDesc;
    private String mTitle;
    private String mSlogan;
    private int mBillId;

    private TranscationTool mType;


    /**
     * -1 means unset; getPrice and getNewPrice report 0 in that case.
     */
    private int mOriPrice;
    private int mNewPrice;
    private int mBonus;  // 赠送金额


    /**
     * Both constructors start this as true, and hide() is the only method that clears it.
     */
    private boolean mDisplay;

    private void setId(int id) {
        mId = id;
    }
    public int getId() {
        return mId;
    }
    public int getBillId() { return mBillId; }

    public int getPrice() {
        return (mOriPrice == -1) ? 0 : mOriPrice;
    }

    public void setNewPrice(int price) {
        mNewPrice = price;
    }
    public int getNewPrice() {
        return (mNewPrice == -1) ? 0 : mNewPrice;
    }

    public int getBonus() {
        return mBonus;
    }

    public String getTitle() {
        return mTitle;
    }
    public void setDescription(String desc) {
        mDesc = desc;
    }
    public String getDescription() {
        return mDesc;
    }

    public void setSlogan(String slogan) {
        mSlogan = slogan;
    }
    public String getSlogan() {
        return mSlogan;
    }

    public TranscationTool getType() {
        return mType;
    }

    public void hide() {
        mDisplay =  false;
    }
    public boolean isDisplay() {
        return mDisplay;
    }

    public PaymentPriceItem(String title,
                            TranscationTool type) {
        mOriPrice = -1;
        mNewPrice = -1;
        mTitle = title;
        mType = type;
        mDesc = "";
        mSlogan = "";
        mDisplay = true;
        mId = 0;
    }

    /**
     * The new price is the base price plus the bonus: a price of 100 with a bonus of 20 gives 120.
     * The description comes from the server prompt, and the slogan starts empty.
     */
    public PaymentPriceItem(PriceListJson data) {
        mOriPrice = data.getPrice();
        mType = TranscationTool.Price;
        mTitle = data.getName();
        mDesc = data.getPromp();
        mSlogan = "";
        mDisplay = true;
        mBonus = data.getBonus();
        mId = data.getId();
        mNewPrice = mOriPrice + mBonus;
        mBillId = data.getBillId();
    }

    /**
     * Entries carry the price only in id, title and description. Their price fields stay -1, so
     * getPrice and getNewPrice return 0 for them.
     */
    public static List<PaymentPriceItem> getPriceList() {
        List<PaymentPriceItem> list = new ArrayList<PaymentPriceItem>();
        PaymentPriceItem item;
        for (int price : ConfValue.PRICES) {
            item = new PaymentPriceItem(String.valueOf(price), TranscationTool.Price);
            item.setId(price);
            item.setDescription("儲值NT" + price + "元");
            list.add(item);
        }
        return list;
    }

}
