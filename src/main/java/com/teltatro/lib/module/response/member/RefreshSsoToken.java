/*
 * Plain status and token pair bound by Gson from the status and token keys, built directly through
 * its constructors or rebuilt from a parcel, with success meaning the status is exactly "ok".
 */
package com.teltatro.lib.module.response.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RefreshSsoToken implements Parcelable {

    public static final Creator<RefreshSsoToken> CREATOR = new Creator<RefreshSsoToken>() {
        @Override
        public RefreshSsoToken createFromParcel(Parcel in) {
            return new RefreshSsoToken(in);
        }

        @Override
        public RefreshSsoToken[] newArray(int size) {
            return new RefreshSsoToken[size];
        }
    };
    public static final String STATUS = "status";
    public static final String TOEKN = "token";
    @SerializedName(STATUS)
    private String mStatus;
    @SerializedName(TOEKN)
    private String mToken;

    /**
     * Reads status then token, the order writeToParcel writes them.
     */
    private RefreshSsoToken(Parcel in) {
        mStatus = in.readString();
        mToken = in.readString();
    }

    /**
     * Empty strings, not nulls, so getToken returns "" and isSuccess returns false on a fresh
     * instance.
     */
    public RefreshSsoToken() {
        mStatus = "";
        mToken = "";
    }

    public RefreshSsoToken(String status, String token) {
        mStatus = status;
        mToken = token;
    }

    /**
     * A null status gives false, since "ok".equals(null) is false.
     */
    public boolean isSuccess() {
        return "ok".equals(this.mStatus) ? true : false;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public int describeContents() {
        return 2;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(mStatus);
        out.writeString(mToken);
    }
}
