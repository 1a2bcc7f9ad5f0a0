package com.belnevio.android.teltatro.bean;

/**
 * Url描述
 */
public class URLItem {
}
