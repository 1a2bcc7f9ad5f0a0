/*
 * Boolean task handler that adds one extra callback, onNonAgreeUserGuider.
 */
package com.teltatro.lib.network.handler;

public abstract class FbLoginHandler implements IHrTaskHandler<Boolean>{

    public abstract void onNonAgreeUserGuider();
}
