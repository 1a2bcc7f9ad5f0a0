package com.belnevio.android.teltatro.detail.handle;

/**
 * Empty abstract RefreshType base that leaves refresh to subclasses.
 */
public abstract class SuccessThenRefresh implements RefreshType {

}
