/*
 * Carries the reply to a token refresh: Gson binds status and token, and parse stores the parsed
 * copy in mRefresh while marking it Correct or Fail by HTTP code. getData returns the token from
 * that copy, whereas isRefresh and getToken read this instance's own fields, set by a constructor
 * or the parcel. Only status and token are parceled; mRefresh is not.
 */
package com.teltatro.lib.module.response.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.response.AbsResAdapter;

import java.lang.reflect.Type;

import org.apache.http.HttpStatus;

public class RefreshRes extends AbsResAdapter<String>
        implements Parcelable {

    public static final Creator<RefreshRes> CREATOR = new Creator<RefreshRes>() {
        @Override
        public RefreshRes createFromParcel(Parcel in) {
            return new RefreshRes(in);
        }

        @Override
        public RefreshRes[] newArray(int size) {
            return new RefreshRes[size];
        }
    };
    public static final String STATUS = "status";
    public static final String TOEKN = "token";
    @SerializedName(STATUS)
    private String mStatus;
    @SerializedName(TOEKN)
    private String mToken;
    private RefreshRes mRefresh;

    private RefreshRes(Parcel in) {
        mStatus = in.readString();
        mToken = in.readString();
    }

    public RefreshRes() {
        mStatus = "";
        mToken = "";
    }

    public RefreshRes(String status, String token) {
        mStatus = status;
        mToken = token;
    }

    /**
     * True only for the exact string "ok"; "OK", "" and null all give false.
     */
    public boolean isRefresh() {
        return "ok".equals(this.mStatus) ? true : false;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public void parse(String data) {

        Gson gson = new Gson();
        Type type = new TypeToken<RefreshRes>() {
        }.getType();

        mRefresh = gson.fromJson(data, type);
        // 200 marks the parsed copy Correct; any other code marks it Fail.
        int httpStatus = getHttpCode();
        if (httpStatus == HttpStatus.SC_OK) {
            mRefresh.setStatus(HrHttpStatus.Correct);
        } else {
            mRefresh.setStatus(HrHttpStatus.Fail);
        }
    }

    /**
     * Before any parse mRefresh is null, so an empty RefreshRes is made and its empty token
     * returned.
     */
    @Override
    public String getData() {
        if (null == mRefresh) {
            mRefresh = new RefreshRes();
        }
        return mRefresh.getToken();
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
