/*
 * Sends the original and new password in a JSON body, with app key and login token as headers. The
 * two password fields also carry Gson annotations naming them with the same keys used in the body.
 */
package com.teltatro.lib.module.request.member;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.teltatro.lib.module.options.ContentType;
import com.teltatro.lib.module.request.AbsReqMemberBase;

public class ChangePasswordRequest extends AbsReqMemberBase {
    private static final String REQ_KEY_ORI = "originalPassword";
    private static final String REQ_KEY_NEW = "newPassword";
    /**
     * Defaults to an empty string, so a password never set is sent as "".
     */
    @Expose
    @SerializedName(REQ_KEY_ORI)
    private String mOriginalPassword = "";
    @Expose
    @SerializedName(REQ_KEY_NEW)
    private String mNewPassword = "";

    public ChangePasswordRequest(String key, String token) {
        setKey(key);
        setToken(token);
    }

    public void setOriginalPassword(String oriPassword) {
        mOriginalPassword = oriPassword;
    }

    public void setNewPassword(String newPassword) {
        mNewPassword = newPassword;
    }

    @Override
    public boolean checkAuthData() {
        if ("".equals(getKey())) {
            throw new ExceptionInInitializerError("No Teltatro APPKEY");
        } else if ("".equals(getToken())) {
            throw new ExceptionInInitializerError("No Login Token");
        }
        return true;
    }

    @Override
    public void build() {
        // An empty key or token throws out of build before any header or body field is added.
        if (checkAuthData()) {
            putHeaderData("Appkey", getKey());
            putHeaderData("AUTHORIZATION", getToken());
        }

        setContentType(ContentType.Json);
        putBodyData(REQ_KEY_ORI, mOriginalPassword);
        putBodyData(REQ_KEY_NEW, mNewPassword);
    }
}
