/*
 * Holds a MemberResult supplied by the caller instead of parsing, and reports whether the status
 * is NotLogin.
 */
package com.teltatro.lib.module.adapter;

import com.teltatro.lib.module.config.HrHttpStatus;
import com.teltatro.lib.module.result.MemberResult;

public class GetLoginTokenAdapter extends AbsResBaseAdapter<MemberResult> {
    public boolean isNotLogin() {
        return getStatus().equals(HrHttpStatus.NotLogin);
    }

    public void setMember(MemberResult result) {
        setData(result);
    }
}
