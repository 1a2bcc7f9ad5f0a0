/*
 * List-result task handler with empty onPreTask and onLoading, adding onRedirect for a URL.
 */
package com.teltatro.lib.network.handler;

import java.util.ArrayList;

/**
 * on Dynamic List
 */
public abstract class DynamicListHandler<T> implements IHrTaskHandler<ArrayList<T>>{
    @Override
    public void onLoading(){}

    @Override
    public void onPreTask(){}

    public abstract void onRedirect(String url);
}
