/*
 * Parcelable profile model filled by Gson: id, name, lists of EmailData, MobileData and
 * PlatformJson, status, zip code, address, birthday, gender, create and update times, primary
 * email and mobile, a role string and an icon URL. Getters turn the status and gender strings into
 * HrActStatus and HrGender. getName falls back through the primary email and primary mobile, and
 * canEdit inspects the first platform entry. writeToParcel and the private Parcel constructor move
 * every field except the icon URL in one shared order.
 */
package com.teltatro.lib.module.response.member;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.config.HrActStatus;
import com.teltatro.lib.module.config.HrGender;

import java.util.ArrayList;
import java.util.List;

public class Member implements Parcelable {
    public static final String ID = "memberId";
    public static final String NAME = "name";
    public static final String EMAIL = "email";
    public static final String MOBILE = "mobile";
    public static final String PLATFORM = "platform";
    public static final String STATUS = "status";
    public static final String ZIP_CODE = "zipCode";
    public static final String ADDR = "address";
    public static final String BIRTH = "birthday";
    public static final String GENDER = "gender";
    public static final String PRIMARY_EMAIL = "primaryEmail";
    public static final String PRIMARY_MOBILE = "primaryMobile";
    public static final String SIRQULE_ROLE = "sirqulRole";
    public static final String CREATE = "createTime";
    public static final String UPDATE = "updateTime";

    @SerializedName(ID) private String mId;
    @SerializedName(NAME) private String mName;
    /**
     * JSON arrays replace these lists wholesale when present; an explicit null leaves a field
     * null, which getEmails and getMobiles hand straight to callers.
     */
    @SerializedName(EMAIL) private List<EmailData> mEmailList;
    @SerializedName(MOBILE) private List<MobileData> mMobileList;
    @SerializedName(PLATFORM) private List<PlatformJson> mPlatformList;
    @SerializedName(STATUS) private String mStatus;
    @SerializedName(ZIP_CODE) private String mZipCode;
    @SerializedName(ADDR) private String mAddress;
    @SerializedName(BIRTH) private String mBirthday;
    @SerializedName(GENDER) private String mGender;
    @SerializedName(CREATE) private String mCreateTime;
    @SerializedName(UPDATE) private String mUpdateTime;
    @SerializedName(PRIMARY_EMAIL) private String mPrimaryEmail;
    @SerializedName(PRIMARY_MOBILE) private String mPrimaryMobile;
    @SerializedName(SIRQULE_ROLE) private String mSirqulRole;

    /**
     * mIconUrl has no SerializedName and is left out of the Parcel, so it is "" after the no-arg
     * constructor and null after unparcelling.
     */
    private String mIconUrl;

    public String getId() {
        return mId;
    }

    /**
     * name > primary email > primary mobile
     */
    public String getName() {
        // Falls back only on empty strings: a name of "" with primary email "E" returns "E". A
        // null name is returned as it is, since "".equals(null) is false.
        return  !"".equals(mName) ? mName :
                !"".equals(getPrimaryEmail()) ? getPrimaryEmail() :
                        !"".equals(getPrimaryMobile()) ? getPrimaryMobile() :
                                "";
    }

    public List<EmailData> getEmails() {
        return mEmailList;
    }

    public List<MobileData> getMobiles() {
        return mMobileList;
    }

    public HrActStatus getStatus() {
        return HrActStatus.getKey(mStatus);
    }

    public String getZipCode() {
        return mZipCode;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public HrGender getGender() {
        // When mGender is empty, this writes None's string back into it, so the getter changes
        // state and a later writeToParcel carries that value.
        if ("".equals(mGender)) {
            mGender = HrGender.None.toString();
        }

        return HrGender.getKey(mGender);
    }

    public String getPrimaryEmail() {
        return mPrimaryEmail;
    }

    public String getPrimaryMobile() {
        return mPrimaryMobile;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public boolean canEdit() {
        // Only the first platform entry counts: editing is refused when its type, lower-cased, is
        // "facebook", and a null or empty list allows it.
        if (mPlatformList != null && mPlatformList.size() > 0) {
            PlatformJson obj = mPlatformList.get(0);
            if (obj.getType().toLowerCase().equals("facebook")) {
                return false;
            }
        }

        return true;
    }

    /* constructor */
    public Member() {
        // Gson runs this constructor before filling fields, so absent keys keep id "-1", role
        // "MEMBER", Inactive status, None gender, empty lists and "" elsewhere.
        mId = "-1";
        mName = "";
        mEmailList = new ArrayList<>();
        mMobileList = new ArrayList<>();
        mPlatformList = new ArrayList<>();
        mStatus = HrActStatus.Inactive.toString();
        mZipCode = "";
        mAddress = "";
        mBirthday = "";
        mGender = HrGender.None.toString();
        mCreateTime = "";
        mUpdateTime = "";
        mPrimaryEmail = "";
        mPrimaryMobile = "";
        mSirqulRole = "MEMBER";
        mIconUrl = "";
    }
    /* constructor end */

    /* Parcelable */
    @Override
    public int describeContents() {
        return 14;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // The order here, two strings, three lists, then ten strings, must match the Parcel
        // constructor field for field.
        out.writeString(mId);
        out.writeString(mName);
        // writeList writes each element through writeValue, so each element's type is recorded and
        // its own creator rebuilds it on read.
        out.writeList(mEmailList);
        out.writeList(mMobileList);
        out.writeList(mPlatformList);
        out.writeString(mStatus);
        out.writeString(mZipCode);
        out.writeString(mAddress);
        out.writeString(mBirthday);
        out.writeString(mGender);
        out.writeString(mCreateTime);
        out.writeString(mUpdateTime);
        out.writeString(mPrimaryEmail);
        out.writeString(mPrimaryMobile);
        out.writeString(mSirqulRole);
    }

    /**
     * Android reads this public static CREATOR by name to rebuild a Member from a Parcel.
     */
    public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
        public Member createFromParcel(Parcel in) {
            return new Member(in);
        }

        public Member[] newArray(int size) {
            return new Member[size];
        }
    };

    private Member(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        // Each list is read with its element class's loader so the Parcel can load the element
        // classes it recorded; the result is an ArrayList.
        mEmailList = in.readArrayList(EmailData.class.getClassLoader());
        mMobileList = in.readArrayList(MobileData.class.getClassLoader());
        mPlatformList = in.readArrayList(PlatformJson.class.getClassLoader());
        mStatus = in.readString();
        mZipCode = in.readString();
        mAddress = in.readString();
        mBirthday = in.readString();
        mGender = in.readString();
        mCreateTime = in.readString();
        mUpdateTime = in.readString();
        mPrimaryEmail = in.readString();
        mPrimaryMobile = in.readString();
        mSirqulRole = in.readString();
    }
    /* Parcelable end */
}
