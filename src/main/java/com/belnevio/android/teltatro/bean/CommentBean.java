/*
 * Comment record passed between Android components as a Parcelable. writeToParcel and CREATOR must
 * handle fields in the same order, because a Parcel is read back strictly in sequence.
 */
package com.belnevio.android.teltatro.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 评论BEAN
 * 
 */
public class CommentBean implements Parcelable {

    /** 评论ID */
    public int CommentID;

    /** 用户ID */
    public int UserId;

    /** 推荐星级 */
    public int star = 0;

    /** 赞次数 */
    public int UpCount;

    /** 踩次数 */
    public int DownCount;

    /** 留言的时间 */
    public int time;

    /** 发表人名称 */
    public String PosterName;

    /** 评论内容 */
    public String Content;

    /** 发表时间 */
    public String PostTime;

    /** 手机型号 */
    public String phoneModel;

    /** 系统版本 */
    public String SDKVersion;

    /** 发表人头像 */
    public String headUrl;
    
    //本地头像状态
    public int headState = -1;

    /** 星级描述 */
    public String starDescription;
    
    /** 版本名称 */
    public String versionName;
    
    /** 版本号 */
    public String versionCode;

    /**
     * Returning 0 reports that the parcel carries no special objects such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CommentBean> CREATOR = new Parcelable.Creator<CommentBean>() {

        // Reads in exactly the order that writeToParcel writes. UpCount, DownCount and headState
        // are not in the stream, so a recreated bean has 0, 0 and -1 for them.
        public CommentBean createFromParcel(Parcel in) {
            CommentBean res = new CommentBean();
            res.CommentID = in.readInt();
            res.UserId = in.readInt();
            res.star = in.readInt();
            res.time = in.readInt();
            res.PosterName = in.readString();
            res.Content = in.readString();
            res.PostTime = in.readString();
            res.phoneModel = in.readString();
            res.SDKVersion = in.readString();
            res.headUrl = in.readString();
            res.starDescription = in.readString();
            res.versionName = in.readString();
            res.versionCode = in.readString();

            return res;
        }

        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };

    /**
     * Any field added here must be read at the matching position in createFromParcel, or every
     * later value shifts into the wrong field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(CommentID);
        dest.writeInt(UserId);
        dest.writeInt(star);
        dest.writeInt(time);
        dest.writeString(PosterName);
        dest.writeString(Content);
        dest.writeString(PostTime);
        dest.writeString(phoneModel);
        dest.writeString(SDKVersion);
        dest.writeString(headUrl);
        dest.writeString(starDescription);
        dest.writeString(versionName);
        dest.writeString(versionCode);

    }

}
