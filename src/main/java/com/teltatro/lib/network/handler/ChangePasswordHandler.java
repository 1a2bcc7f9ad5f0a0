package com.teltatro.lib.network.handler;

/**
 * on Change Password
 */
public interface ChangePasswordHandler extends IHrTaskHandler<Boolean>{

}
