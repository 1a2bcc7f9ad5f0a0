/*
 * Describes one payment method shown in the payment list, built either from a title and
 * transaction kind with bundled defaults, or from a server PayMethodListJson record. Static
 * factories build fixed lists of options, a single cash-rebate entry and one entry per configured
 * price. Objects travel between components as Parcelables: writeToParcel and the private Parcel
 * constructor must handle fields in exactly the same order. The parameter map is written as a
 * count followed by key/value pairs. It is read back into a LinkedHashMap, or as null when the
 * count is zero.
 */
package com.teltatro.sdk.module.widget.listitem;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltatro.lib.module.options.TranscationTool;
import com.teltatro.lib.module.response.mart.PayMethodListJson;
import com.teltatro.sdk.R;
import com.teltatro.sdk.module.ConfValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PaymentItemOption implements Parcelable {
    /**
     * The title constructor sets mId to -1, and getOptions overrides it only for the three telecom
     * entries. mBillId stays 0 unless it comes from server data or a parcel.
     */
    private int mId, mBillId;
    private int mImgResId;
    private String mDesc;
    private String mTitle;
    private String mSlogan;
    private String mImgUrl;
    private String mApiUri;
    private boolean mCanUse;
    private boolean mIsCreaditCard, mIsPreaid;
    private TranscationTool mType;
    /**
     * Name/value parameters taken from the server record. They stay null for options built from a
     * title, and come back as null from a parcel whenever the map was null or empty.
     */
    private Map<String, String> mParaList;

    private void setId(int id) {
        mId = id;
    }
    public int getId() {
        return mId;
    }
    private void setBillId(int id) {
        mBillId = id;
    }
    public int getBillId() { return mBillId; }

    public void setImgResId(int id) {
        mImgResId = id;
    }
    public int getImgResId() {
        return mImgResId;
    }
    public String getImgUrl() {
        return mImgUrl;
    }
    private void setImgUrl(String url) {
        mImgUrl = url;
    }

    public String getTitle() {
        // Every occurrence of "Item" is removed, so "CreditCardItem" becomes "CreditCard".
        // writeToParcel writes this stripped form, so a parcelled copy already stores the stripped
        // title. A null title throws here.
        return mTitle.replace("Item", "");
    }
    private void setTitle(String title) {
        mTitle = title;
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

    public String getApiUri() {
        return mApiUri;
    }

    public void setApiUri(String uri) {
        mApiUri = uri;
    }

    public Map<String, String> getParaList() { return mParaList; }

    public void setParaList(Map<String, String> paraList) { this.mParaList = paraList; }

    public TranscationTool getType() {
        return mType;
    }
    private void setType(TranscationTool type_id) {
        mType = type_id;
    }
    public void setCanUse(boolean canUse) {
        mCanUse = canUse;
    }
    public boolean canUse() {
        return mCanUse;
    }

    public boolean isCreditCard() {
        return mIsCreaditCard;
    }
    public void setIsCreditCard(boolean val) {
        mIsCreaditCard = val;
    }

    public void setIsPrePaid(boolean val) {
        mIsPreaid = val;
    }
    public boolean isPrePaid() {
        return mIsPreaid;
    }

    /**
     * Defaults: id -1, launcher icon, empty image URL, description and slogan, and usable. The API
     * path and parameter map stay null until set.
     */
    public PaymentItemOption(String title,
                             TranscationTool type) {
        mId = -1;
        mTitle = title;
        mType = type;
        mImgResId = R.drawable.ic_launcher;
        mImgUrl = "";
        mDesc = "";
        mSlogan = "";
        mCanUse = true;
    }

    /**
     * Slogan and description both take the same prompt text, and CR/LF pairs are removed from the
     * API path. data.getParaList() must not return null, because containsKey is called on it
     * directly below.
     */
    public PaymentItemOption(PayMethodListJson data) {
        mId = data.getId();
        mBillId = data.getBillId();
        mTitle = data.getTitle();
        mType = data.getTransType();
        mImgResId = R.drawable.ic_launcher;
        mImgUrl = data.getPicUri();
        mIsCreaditCard = false;
        mSlogan = data.getPromp();
        mDesc = data.getPromp();
        mCanUse = true;
        mApiUri = data.getUri().replace("\r\n", "");
        mParaList = data.getParaList();

        // An option counts as a credit card only when its parameters include a "CardPin" key. This
        // check has to run before the image fallback, which picks its logo from this flag.
        if (mParaList.containsKey("CardPin"))
            mIsCreaditCard = true;

        // Without a picture URL, fall back to a bundled logo
        if (mImgUrl == null) {
            mImgUrl = "";
            // The card flag picks the Visa logo; every other option without a picture gets the
            // carrier logo.
            if (mIsCreaditCard) {
                mImgResId = R.drawable.pic_logo_visa;
                setImgResId(mImgResId);
            } else {
                mImgResId = R.drawable.pic_logo_fet;
                setImgResId(mImgResId);
            }
        }

    }

    /**
     * Six options in a fixed display order. Only the first three get an id; the rest keep -1. Only
     * the Svc entry carries an API path, and the others leave it null.
     */
    public static List<PaymentItemOption> getOptions() {

        List<PaymentItemOption> list = new ArrayList<PaymentItemOption>();
        PaymentItemOption far = new PaymentItemOption("遠傳電信", TranscationTool.PhoneBill);
        far.setId(ConfValue.TEL_PHONE_BILL);
        far.setImgResId(R.drawable.pic_logo_fet);
        list.add(far);

        PaymentItemOption cht = new PaymentItemOption("中華電信", TranscationTool.MyCardTelecom);
        cht.setId(ConfValue.TEL_MYCARD_CHT);
        cht.setImgResId(R.drawable.pic_logo_cht);
        list.add(cht);

        PaymentItemOption tw = new PaymentItemOption("台灣大哥大", TranscationTool.MyCardTelecom);
        tw.setId(ConfValue.TEL_MYCARD_TW);
        tw.setImgResId(R.drawable.pic_logo_tw);
        list.add(tw);

        PaymentItemOption myCard = new PaymentItemOption("My Card", TranscationTool.MyCard);
        myCard.setImgResId(R.drawable.pic_logo_mycard);
        list.add(myCard);

        PaymentItemOption crieditCard = new PaymentItemOption("信用卡", TranscationTool.CreditCard);
        crieditCard.setImgResId(R.drawable.pic_logo_visa);
        list.add(crieditCard);

        PaymentItemOption svc = new PaymentItemOption("助手序號", TranscationTool.Svc);
        svc.setImgResId(R.drawable.pic_logo_faa);
        svc.setApiUri("/api/payment/svcdeposit");
        list.add(svc);

        return list;
    }

    /**
     * A single HappyGo entry typed CashRebate. When it is first in a list, PaymentTypeAdapter
     * draws it as a separate coupon row ahead of the two-column rows.
     */
    public static List<PaymentItemOption> getCashRebateList() {
        List<PaymentItemOption> list = new ArrayList<PaymentItemOption>();

        PaymentItemOption happyGo = new PaymentItemOption("HappyGo", TranscationTool.CashRebate);
        happyGo.setApiUri("/api/portal/PayBillByHappyGo");
        list.add(happyGo);

        return list;
    }

    /**
     * One option per ConfValue.PRICES value, using the price as id and title. For example, 100
     * gives id 100, title "100" and description "儲值NT100元".
     */
    public static List<PaymentItemOption> getPriceList() {
        List<PaymentItemOption> list = new ArrayList<PaymentItemOption>();
        PaymentItemOption item;
        for (int price : ConfValue.PRICES) {
            item = new PaymentItemOption(String.valueOf(price), TranscationTool.Price);
            item.setId(price);
            item.setDescription("儲值NT" + price + "元");
            list.add(item);
        }
        return list;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // -- primitive data type
        out.writeInt(getId());
        out.writeInt(getBillId());
        // The enum is stored by its int value and restored with TranscationTool.getKey, so a null
        // type throws here.
        out.writeInt(getType().getValue());
        out.writeInt(getImgResId());

        // -- string
        out.writeString(getImgUrl());
        // The title goes through getTitle, so the copy receives the title with "Item" already
        // removed.
        out.writeString(getTitle());
        out.writeString(getSlogan());
        out.writeString(getDescription());

        // -- boolean
        out.writeInt((canUse()) ? 1 : 0);

        // -- other
        out.writeString(getApiUri());

        // -- custom
        out.writeInt(isCreditCard() ? 1 : 0);
        out.writeInt((isPrePaid()) ? 1 : 0);

        // A null map and an empty map both write a count of 0, and the reader turns 0 into null.
        if (mParaList != null) {
            out.writeInt(mParaList.size());
            for (Map.Entry<String, String> entry : mParaList.entrySet()) {
                out.writeString(entry.getKey());
                out.writeString(entry.getValue());
            }
        } else {
            out.writeInt(0);
        }

    }
    /**
     * Android finds this field by name to rebuild options from a Parcel; it delegates to the
     * private Parcel constructor.
     */
    public static final Creator<PaymentItemOption> CREATOR = new Creator<PaymentItemOption>() {
                @Override
                public PaymentItemOption createFromParcel(Parcel source) {
                    return new PaymentItemOption(source);
                }

                @Override
                public PaymentItemOption[] newArray(int size) {
                    return new PaymentItemOption[size];
                }
            };
    /**
     * Reads mirror writeToParcel field for field. Adding or reordering a field on only one side
     * shifts every later read.
     */
    private PaymentItemOption(Parcel in) {
        setId(in.readInt());
        setBillId(in.readInt());
        setType(TranscationTool.getKey(in.readInt()));
        setImgResId(in.readInt());

        setImgUrl(in.readString());
        setTitle(in.readString());
        setSlogan(in.readString());
        setDescription(in.readString());

        // Booleans were written as 1 or 0, so any other int reads as false.
        setCanUse(in.readInt() == 1);
        setApiUri(in.readString());
        setIsCreditCard(in.readInt() == 1);
        setIsPrePaid(in.readInt() == 1);

        int size = in.readInt();
        // A LinkedHashMap keeps the pairs in the order they were written, which is the source
        // map's iteration order.
        if (size > 0) {
            mParaList = new LinkedHashMap<>();
            for (int i = 0; i < size; i++) {
                String key = in.readString();
                String value = in.readString();
                mParaList.put(key, value);
            }
        } else {
            mParaList = null;
        }

    }


}
