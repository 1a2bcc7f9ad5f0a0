/*
 * Holds the context and detail bean that each detail module is built with; subclasses read
 * mContext and mBean directly.
 */
package com.belnevio.android.teltatro.detail.module;

import android.content.Context;

import com.belnevio.android.teltatro.bean.SoftDetialBean;

/**
 * Detail应用详情页面中的逻辑模块抽象基类
 */
public abstract class DetailAppModule {
	
	Context mContext;
	SoftDetialBean mBean;
	
	DetailAppModule(Context context, SoftDetialBean bean) {
		mContext = context;
		mBean = bean;
	}
	
}
