package com.belnevio.android.teltatro.activity.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshListView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.common.view.AdTopicView;
import com.belnevio.android.teltatro.common.view.AdViewFlipperView;

/**
 * 带广告头部的列表。
 * The header is added when the list is made, before any adapter is set: an ad banner
 * (AdViewFlipperView) from an ad url, or the two topic ads of an ad place (AdTopicView). The list
 * fills its parent. The adapter is set by the caller.
 */
public class AdListView extends PullToRefreshListView {

	private Context mContext;
	private int mActivityId;
	private boolean mIsTab;
	private boolean mIsMedia;
	private AdViewFlipperView mAdView;
	private View mHeadView;

	/**
	 * 广告横幅头部
	 * 
	 * @param ctx
	 * @param adUrl 广告请求地址
	 * @param activityID 活动组id
	 * @param isShowRank 列表是否显示排名（由适配器显示）
	 */
	public AdListView(Context ctx, String adUrl, int activityID, boolean isShowRank) {
		this(ctx, activityID, false, false, adUrl);
	}

	/**
	 * 广告横幅头部，可带标签栏
	 * 
	 * @param ctx
	 * @param adUrl 广告请求地址
	 * @param activityID 活动组id
	 * @param isShowRank 列表是否显示排名（由适配器显示）
	 * @param isTab 是否显示标签栏
	 */
	public AdListView(Context ctx, String adUrl, int activityID, boolean isShowRank, boolean isTab) {
		this(ctx, activityID, isTab, false, adUrl);
	}

	/**
	 * 广告横幅头部，可带标签栏，可为自媒体广告
	 * 
	 * @param ctx
	 * @param activityID 活动组id
	 * @param isTab 是否显示标签栏
	 * @param isMedia 是否为自媒体广告
	 * @param adUrl 广告请求地址
	 */
	public AdListView(Context ctx, int activityID, boolean isTab, boolean isMedia, String adUrl) {
		super(ctx, null);
		init(ctx);
		mActivityId = activityID;
		mIsTab = isTab;
		mIsMedia = isMedia;
		mAdView = new AdViewFlipperView(ctx, adUrl, activityID, isTab, isMedia);
		addHead(mAdView.getHeadView());
	}

	/**
	 * 广告位的专题头部
	 * 
	 * @param ctx
	 * @param url 请求地址
	 * @param activityID 活动组id
	 * @param placeId 广告位
	 */
	public AdListView(Context ctx, String url, int activityID, int placeId) {
		super(ctx, null);
		init(ctx);
		mActivityId = activityID;
		addHead(new AdTopicView(ctx, this, url, activityID, placeId).getHeadView());
	}

	private void init(Context ctx) {
		mContext = ctx;
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void addHead(View headView) {
		mHeadView = headView;
		addHeaderView(headView);
	}

	/**
	 * 自媒体排序改变后，用新地址重建广告横幅头部
	 * 
	 * @param adUrl 新的广告请求地址
	 */
	public void orderChanged(String adUrl) {
		mAdView.stopAutoFlowTimer();
		removeHeaderView(mHeadView);
		if (mContext instanceof NdAnalyticsActivity) {
			((NdAnalyticsActivity) mContext).removeIgnorView(mHeadView);
		}
		mAdView = new AdViewFlipperView(mContext, adUrl, mActivityId, mIsTab, mIsMedia);
		addHead(mAdView.getHeadView());
	}
}
