/*
 * Entry holding default and current order, tag and icon ids, a title, tip text, a tip timeout and
 * an update number. It can be sent as a Parcelable or serialized, and its private fields are
 * assigned only by the parcel creator shown here.
 */
package com.belnevio.android.teltatro.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FunctionItem implements Parcelable, Serializable {

    private int orderDefault;

    private int order;

    private int tagId;

    private int iconId;

    private String title;

    private String tip;

    private String tipTimeout;

    private int updateNumber;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order is the contract with createFromParcel, so both sides must list the eight
        // fields identically.
        dest.writeInt(orderDefault);
        dest.writeInt(order);
        dest.writeInt(tagId);
        dest.writeInt(iconId);
        dest.writeString(title);
        dest.writeString(tip);
        dest.writeString(tipTimeout);
        dest.writeInt(updateNumber);

    }

    public static final Parcelable.Creator<FunctionItem> CREATOR = new Creator<FunctionItem>() {

        @Override
        public FunctionItem createFromParcel(Parcel source) {
        	// The anonymous creator sits inside the class, so it can assign the private fields
        	// directly.
        	FunctionItem info = new FunctionItem();

            info.orderDefault = source.readInt();
            info.order = source.readInt();
            info.tagId = source.readInt();
            info.iconId = source.readInt();
            info.title = source.readString();
            info.tip = source.readString();
            info.tipTimeout = source.readString();
            info.updateNumber = source.readInt();

            return info;
        }

        @Override
        public FunctionItem[] newArray(int size) {
            return new FunctionItem[size];
        }

    };

    @Override
    public String toString() {
        String string = "";
        // Produces one debug line in the form "orderDefault 1,order 2,...", and null strings print
        // as null.
        string = string + "orderDefault " + orderDefault + ",order " + order + ",tagId "
                + tagId + ",iconId " + iconId + ",title " + title + ",tip " + tip
                + ",tipTimeout " + tipTimeout + ",updateNumber " + updateNumber;
        return string;
    }
    
}
