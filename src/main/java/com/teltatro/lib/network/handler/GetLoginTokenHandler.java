/*
 * Task handler yielding a MemberResult, with an extra onNotLogin callback.
 */
package com.teltatro.lib.network.handler;

import com.teltatro.lib.module.result.MemberResult;

public abstract class GetLoginTokenHandler implements IHrTaskHandler<MemberResult>{

    public abstract void onNotLogin();
}
