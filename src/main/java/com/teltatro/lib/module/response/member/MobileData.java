/*
 * Holds one mobile entry of a member, bound by Gson to the mobile, status and primary keys and
 * carried through parcels in that same field order.
 */
package com.teltatro.lib.module.response.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.config.HrActStatus;

public class MobileData implements Parcelable {

    public static final Creator<MobileData> CREATOR = new Creator<MobileData>() {
        @Override
        public MobileData createFromParcel(Parcel in) {
            return new MobileData(in);
        }

        @Override
        public MobileData[] newArray(int size) {
            return new MobileData[size];
        }
    };
    public static final String MOBILE = "mobile";
    public static final String STATUS = "status";
    public static final String PRIMARY = "primary";
    @SerializedName(MOBILE)
    private String mMobile;
    @SerializedName(STATUS)
    private String mStatus;
    @SerializedName(PRIMARY)
    private int    mPrimary;

    /**
     * Defaults give an empty number, an inactive status and primary 0, so keys absent from the
     * JSON read as an inactive, non-primary entry.
     */
    public MobileData() {
        mMobile = "";
        mStatus = HrActStatus.Inactive.toString();
        mPrimary = 0;
    }

    /**
     * Reads in the order writeToParcel writes; changing one side alone misaligns every later
     * field.
     */
    private MobileData(Parcel in) {
        mMobile = in.readString();
        mStatus = in.readString();
        mPrimary = in.readInt();
    }

    public String getMobile() {
        return mMobile;
    }

    /**
     * Status is stored as the raw string and converted on each call through HrActStatus.getKey.
     */
    public HrActStatus getStatus() {
        return HrActStatus.getKey(mStatus);
    }

    public int getPrimary() {
        return mPrimary;
    }

    @Override
    public int describeContents() {
        return 3;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(mMobile);
        out.writeString(mStatus);
        out.writeInt(mPrimary);
    }
}
