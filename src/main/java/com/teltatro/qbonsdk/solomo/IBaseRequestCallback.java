package com.teltatro.qbonsdk.solomo;

/**
 * Result of one request run by ApiConnection, delivered on the UI thread. The two methods are
 * those of BaseRequest.RequestCallBack, so the two names are one callback type.
 */
public interface IBaseRequestCallback extends BaseRequest.RequestCallBack {
}
