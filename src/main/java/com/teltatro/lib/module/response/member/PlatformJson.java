/*
 * Holds a platform entry of a member: type, id and token, bound by Gson from platformType,
 * platformId and token and copied through parcels in that order.
 */
package com.teltatro.lib.module.response.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PlatformJson implements Parcelable {

    public static final Creator<PlatformJson> CREATOR = new Creator<PlatformJson>() {
        @Override
        public PlatformJson createFromParcel(Parcel in) {
            return new PlatformJson(in);
        }

        @Override
        public PlatformJson[] newArray(int size) {
            return new PlatformJson[size];
        }
    };
    private static final String TYPE = "platformType";
    private static final String P_ID = "platformId";
    private static final String TOKEN = "token";
    /**
     * Gson finds no no-arg constructor here and allocates without running these initializers, so a
     * key missing from the JSON leaves its field null, not empty.
     */
    @SerializedName(TYPE)
    private String mType = "";
    @SerializedName(P_ID)
    private String mId = "";
    @SerializedName(TOKEN)
    private String mToken = "";

    /**
     * As the only constructor, this keeps instances coming from Gson or CREATOR rather than a
     * plain new outside the class.
     */
    private PlatformJson(Parcel in) {
        mType = in.readString();
        mId = in.readString();
        mToken = in.readString();
    }

    public String getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public int describeContents() {
        return 3;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeString(mType);
        out.writeString(mId);
        out.writeString(mToken);
    }
}
