/*
 * Shows one app list loaded from the guess-you-like URL in an ad-capable list view, under a title
 * bar. Back returns to a group inside a MainActivity parent, or otherwise finishes the activity.
 */
package com.belnevio.android.teltatro.focus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsWithSidebarActivity;
import com.belnevio.android.teltatro.activity.common.AdListView;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.main.MainActivity;
import com.teltatro.sdk.R;

public class GuessYouLikeActivity extends NdAnalyticsWithSidebarActivity{
	
	LinearLayout mContentLayout;
	
	Context mContext;
	
	/**
	 * Read from the "GROUPID" extra, defaulting to 0. A value of 0 makes onBack finish instead of
	 * returning to the group.
	 */
	int mGroupActivityId;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		// If any step after super.onCreate throws, the error is only printed and the screen keeps
		// whatever had been set up.
		try {
			super.onCreate(savedInstanceState);
			mContext = this;
			setContentView(R.layout.guess_you_like);
			mGroupActivityId = getIntent().getIntExtra("GROUPID",0);
			initView();
			setIsScrollFinish(true);
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	private void onBack() {
		Activity parent = getParent();
		// Back goes through MainActivity.back only when the parent is a MainActivity and a group
		// id was given. In every other case the activity finishes.
		if(parent instanceof MainActivity && mGroupActivityId != 0) {
			MainActivity activity = (MainActivity)parent;
			activity.back(mGroupActivityId,R.string.focus_recomend,true);
		} else {
		   finish();
		}
	}
	
	private void initView() {
		ActionBarUtility.initTitle(this, R.string.focus_recomend_editer, new ActionBarUtility.OnBackListener() {
			
			@Override
			public void onBackFinish() {
				onBack();
			}
		});
		mContentLayout = (LinearLayout)findViewById(R.id.content);
		NdWrapAnalytics.onEvent(mContext, 110106);
		String adUrl = UrlManager.getAdUrl(14);
		String guessYouLikeUrl = UrlManager.getGuessYouLikeStr(1);
		// Builds the list with no rank numbers, no filter and group id 39.
		LinearLayout mViews = getGuessYouLikeListView(this, adUrl, guessYouLikeUrl,false,39,false);
		
		mContentLayout.addView(mViews);
		
	}
	
	private LinearLayout getGuessYouLikeListView(Context ctx, String adUrl, String url, boolean isShowRank, int groupActivityId, boolean isFilter) {
		// The list is built with the ad URL and group id, then wrapped in a full-size centred
		// layout. adapter.request starts loading the rows.
		ListView listView =  new AdListView(ctx, adUrl, groupActivityId, isShowRank);
		LinearLayout ll = new LinearLayout(ctx);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ll.setGravity(Gravity.CENTER);
		ll.addView(listView);
		GuessYouLikeAdapter adapter = new GuessYouLikeAdapter(ctx,listView, url);
		adapter.setShowRank(isShowRank);
		adapter.setFilter(isFilter);
		adapter.request();
		return ll;
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		// Logs an event each time the activity comes back from being stopped.
		NdWrapAnalytics.onEvent(this, 190023);
	}
	
}
