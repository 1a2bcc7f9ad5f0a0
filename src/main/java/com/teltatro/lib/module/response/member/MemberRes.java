/*
 * Turns a member response body into a Member: parse rewrites some empty-string values as empty
 * JSON arrays, lets Gson bind the text to a second MemberRes, marks that copy by HTTP code and
 * keeps only its member. getData never returns null, and getExistId picks an identifier from it.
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

public class MemberRes extends AbsResAdapter<Member>
        implements Parcelable {

    public static final Creator<MemberRes> CREATOR = new Creator<MemberRes>() {
        @Override
        public MemberRes createFromParcel(Parcel in) {
            return new MemberRes(in);
        }

        @Override
        public MemberRes[] newArray(int size) {
            return new MemberRes[size];
        }
    };
    public static final String MEMBER = "member";
    @SerializedName(MEMBER)
    private Member     mMember;

    /**
     * Reads only the member, matching writeToParcel; the two must keep the same order and content.
     */
    private MemberRes(Parcel in) {
        mMember = in.readParcelable(Member.class.getClassLoader());
    }

    public MemberRes() {
        mMember = new Member();
    }

    /**
     * Creates an empty Member when the field is null, e.g. after a null member was read from a
     * parcel.
     */
    public Member getData() {
        if (null == mMember) {
            mMember = new Member();
        }
        return mMember;
    }

    /**
     * Tries email, then mobile, then name, then id, moving on only when the current value equals
     * ""; with an empty email and mobile "abc" it returns "abc".
     */
    public String getExistId() {

        String id = getData().getPrimaryEmail();

        if (id.equals("")) {
            id = getData().getPrimaryMobile();
        }
        if (id.equals("")) {
            id = getData().getName();
        }
        if (id.equals("")) {
            id = getData().getId();
        }
        return id;

    }

    @Override
    protected void parse(String data) {

        Gson gson = new Gson();
        String tempData = data;
        // Each replace covers every occurrence of this exact text without spaces, e.g. "mobile":""
        // becomes "mobile":[], so an empty field still parses as an array.
        String mobileString = "\"mobile\":\"\"";
        String mobileReplace = "\"mobile\":[]";

        if (data.contains(mobileString)) {
            tempData = data.replace(mobileString, mobileReplace);
        }

        String emailString = "\"email\":\"\"";
        String emailReplace = "\"email\":[]";

        if (tempData.contains(emailString)) {
            tempData = tempData.replace(emailString, emailReplace);
        }

        String platformString = "\"platform\":\"\"";
        String platformReplace = "\"platform\":[]";

        if (tempData.contains(platformString)) {
            tempData = tempData.replace(platformString, platformReplace);
        }

        Type type = new TypeToken<MemberRes>() {
        }.getType();
        MemberRes tempRes = gson.fromJson(tempData, type);
        // Status follows only the HTTP code: 200 gives Correct, anything else gives Fail, whatever
        // the body says.
        int httpStatus = getHttpCode();
        if (httpStatus == HttpStatus.SC_OK) {
            tempRes.setStatus(HrHttpStatus.Correct);
        } else {
            tempRes.setStatus(HrHttpStatus.Fail);
        }
        mMember = tempRes.getData();
    }

    @Override
    public int describeContents() {
        return 1;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeParcelable(mMember, flag);
    }
}
