package com.teltatro.lib.network.handler;

/**
 * on New User Interface
 */
public interface AgreeUserGuideHandler extends IHrTaskHandler<Void>{

}
