/*
 * Declares the login flow's callbacks: OnLoginListener for in progress, success, failure with an
 * error code, and finish; OnLoginOutListener for logout success or failure.
 */
package com.belnevio.android.teltatro.sessionmanage;

/**
 *  登陆接口
 */
public interface ILogin {

    /**
     * 登陆
     */
    public static interface OnLoginListener {
        /**
         * 登陆成功
         */
        public void OnLoginSuccess();

        /**
         * 登陆失败
         */
        public void OnLoginFail(int errorcode);

        /**
         * 正在登陆
         */
        public void OnLogining();

        /**
         * In the login code shown, it is called right after OnLoginSuccess, and right after
         * OnLogining when a login is already in progress.
         */
        public void OnLoginFinish();

    }

    /**
     * 退出登录
     */
    public static interface OnLoginOutListener {
        /**
         * 登出成功
         */
        public void OnLoginOutSuccess();

        /**
         * 登出失败
         */
        public void OnLoginOutFail();
    }

}
