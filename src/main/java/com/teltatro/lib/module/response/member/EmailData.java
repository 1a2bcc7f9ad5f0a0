/*
 * Parcelable model of one member email: the address, a raw status string exposed as HrActStatus,
 * and a primary flag. Gson starts from the no-arg constructor's defaults of "", Inactive and 0.
 * The Parcel methods carry all three fields in one fixed order.
 */
package com.teltatro.lib.module.response.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.config.HrActStatus;

public class EmailData implements Parcelable {
    public static final String EMAIL = "email";
    public static final String STATUS = "status";
    public static final String PRIMARY = "primary";

    @SerializedName(EMAIL)
    private String mEmail;
    @SerializedName(STATUS)
    private String mStatus;
    @SerializedName(PRIMARY)
    private int mPrimary;

    public String getEmail() {
        return mEmail;
    }

    /**
     * The stored string is converted with HrActStatus.getKey on every call rather than being
     * cached as an enum.
     */
    public HrActStatus getStatus() {
        return HrActStatus.getKey(mStatus);
    }

    public int getPrimary() {
        return mPrimary;
    }

    /* constructor */
    public EmailData() {
        mEmail = "";
        mStatus = HrActStatus.Inactive.toString();
        mPrimary = 0;
    }

    public EmailData(String email, String status, int primary) {
        mEmail = email;
        mStatus = status;
        mPrimary = primary;
    }
    /* constructor end */

    /* Parcelable */
    @Override
    public int describeContents() {
        return 0x03;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // The write order of string, string, int must match the private Parcel constructor's reads
        // exactly, or values land in the wrong fields.
        out.writeString(mEmail);
        out.writeString(mStatus);
        out.writeInt(mPrimary);
    }

    /**
     * Android finds this public static CREATOR by name when unparcelling EmailData, including
     * inside Member's email list.
     */
    public static final Creator<EmailData> CREATOR = new Creator<EmailData>() {
        public EmailData createFromParcel(Parcel in) {
            return new EmailData(in);
        }

        public EmailData[] newArray(int size) {
            return new EmailData[size];
        }
    };

    private EmailData(Parcel in) {
        mEmail = in.readString();
        mStatus = in.readString();
        mPrimary = in.readInt();
    }
    /* Parcelable End */
}
