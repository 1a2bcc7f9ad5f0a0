/*
 * Tracks one like or unlike choice as a small state machine and converts it to and from
 * LikeProvider.LikeInfo status values. like and unlike toggle the state, setLikeInfo writes it
 * out, and setHobby reads a stored status back.
 */
package com.belnevio.android.teltatro.bean;

import com.belnevio.android.teltatro.provider.LikeProvider;

/**
 * 喜欢与不喜欢实体类
 * 
 */
public class LikeUnlikeBean {

    /** 不喜欢 */
    public static int HOBBY_UNLIKE = 0;

    /** 喜欢 */
    public static int HOBBY_LIKE = 1;

    /** 取消喜欢 */
    public static int HOBBY_CANCEL_LIKE = 2;

    /** 取消不喜欢 */
    public static int HOBBY_CANCEL_UNLIKE = 3;

    /** 为空 */
    public static int HOBBY_NONE = 4;

    private int mHobby = HOBBY_NONE;

    public LikeUnlikeBean() {
    }

    /**
     * 喜好
     * 
     * @return
     */
    public int getHobby() {
        return mHobby;
    }

    /**
     * 喜欢
     * 
     * @return
     */
    public int like() {
        // Pressing like twice goes from LIKE to CANCEL_LIKE; from UNLIKE or any cancel state it
        // goes straight to LIKE.
        if (mHobby == HOBBY_LIKE) {
            mHobby = HOBBY_CANCEL_LIKE;
        } else {
            mHobby = HOBBY_LIKE;
        }
        return mHobby;
    }

    /**
     * 不喜欢
     * 
     * @return
     */
    public int unlike() {
        // Mirrors like: a repeated unlike gives CANCEL_UNLIKE, and every other state goes to
        // UNLIKE.
        if (mHobby == HOBBY_UNLIKE) {
            mHobby = HOBBY_CANCEL_UNLIKE;
        } else {
            mHobby = HOBBY_UNLIKE;
        }
        return mHobby;
    }

    /**
     * 喜好设置
     * 
     * @param info
     */
    public void setLikeInfo(LikeProvider.LikeInfo info) {
        // Both cancel states and NONE map to STATUS_NONE, so after a round trip through setHobby
        // the bean ends at HOBBY_NONE.
        if (mHobby == HOBBY_UNLIKE) {
            info.status = LikeProvider.LikeInfo.STATUS_UNLIKE;
        } else if (mHobby == HOBBY_LIKE) {
            info.status = LikeProvider.LikeInfo.STATUS_LIKE;
        } else if (mHobby == HOBBY_CANCEL_UNLIKE || mHobby == HOBBY_CANCEL_LIKE
                || mHobby == HOBBY_NONE) {
            info.status = LikeProvider.LikeInfo.STATUS_NONE;
        }
    }

    /**
     * 设置喜欢与不喜欢的值
     * @param status 喜欢与不喜欢状态
     */
    public void setHobby(int status) {
        // Any status other than like or unlike, including unknown values, becomes HOBBY_NONE.
        if (status == LikeProvider.LikeInfo.STATUS_LIKE) {
            mHobby = HOBBY_LIKE;
        } else if (status == LikeProvider.LikeInfo.STATUS_UNLIKE) {
            mHobby = HOBBY_UNLIKE;
        } else {
            mHobby = HOBBY_NONE;
        }
    }

}
