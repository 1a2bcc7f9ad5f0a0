/*
 * Shows a two-page pager of software and game categories, each page built only when
 * CustomPagerAdapter asks for it. getView creates a SortCol2Adapter, and getCategoryView wraps an
 * AdListView for that page in a centered LinearLayout and points item clicks at CategoryActivity.
 * onPause stores the pager's current view, and the back key is kept from the superclass.
 * showSexDialog opens CategoryActivity for a SortBean only after the user ticks the dialog's
 * checkbox.
 */
package com.belnevio.android.teltatro.soft;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.LazyViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsWithSidebarActivity;
import com.belnevio.android.teltatro.activity.common.AdListView;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.bean.SortBean;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.viewpager.CustomPagerAdapter;

public class SoftActivity extends NdAnalyticsWithSidebarActivity {
	
	Context mContext;
	
	LayoutInflater mImflater;
	
	protected SortCol2Adapter softAdapter;
	
	protected SortCol2Adapter gameAdapter;
	
	private int[] titleResIds;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the inner adapter and dialog listeners can use the activity as their Context.
        mContext = this;
		mImflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
        setContentView(R.layout.materiallist_layout);
        initPager();
        initActionBar();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stores the current page view through CustomPagerAdapter, under the same numeric id that
		// getCategoryView passes to AdListView.
		LazyViewPager viewpager = (LazyViewPager) findViewById(R.id.viewpager);
		if (viewpager != null) {
			CustomPagerAdapter.setPerView(2131231494, viewpager.getCurrentView());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key presses are not passed to the superclass, so the Activity's own back handling
		// on key-down is skipped; other keys go through unchanged.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	private void initPager() {
		// The two titles define the page count and order; getView's positions 0 and 1 must match
		// them.
		titleResIds = new int[] {
				R.string.pager_soft,
				R.string.pager_game,
		};
		PagerAdapter pagerAdapter = initAdapter();
		CustomPagerAdapter.initFixedViewFlow(
				this, titleResIds, pagerAdapter, 0);
	}
	
	private PagerAdapter initAdapter() {
		PagerAdapter ada =  new CustomPagerAdapter(titleResIds) {
			@Override
			public View getView(int position) {
				View mViews = null;
				switch(position){
				case 0:
					NdWrapAnalytics.onEvent(mContext, 110202);
					softAdapter = new SortCol2Adapter(mContext, 
							UrlManager.getSoftSortUrl(), 0);
					mViews = getCategoryView(UrlManager.getSoftSortUrl(),
							34, 0,  softAdapter);
					break;
				case 1:
					NdWrapAnalytics.onEvent(mContext, 110302);
					gameAdapter = new SortCol2Adapter(mContext, 
							UrlManager.getGameSortUrl(), 1);
					mViews = getCategoryView(UrlManager.getGameSortUrl(),
							35, 1, gameAdapter);
					break;
				}
				return mViews;
			}
		};
		return ada;
	}
	private void initActionBar() {
		ActionBarUtility.initMainTitle(this, 2131296849);
		ActionBarUtility.initManageBtn(this);
	}
	/**
	 * Builds an AdListView from the url, a fixed numeric id and placedId, and puts it in a
	 * full-size centered LinearLayout. It then binds the given adapter to it and sets item clicks
	 * to open CategoryActivity.
	 */
	View getCategoryView(String url, int placedId, int code, SortCol2Adapter appAdapter) {
		AdListView listView  = new AdListView(this, url, 2131231494, placedId);
		LinearLayout ll = new LinearLayout(getApplicationContext());
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		ll.setGravity(Gravity.CENTER);
		ll.addView(listView);
		appAdapter.setListView(listView);
		appAdapter.setOnItemClickClass(CategoryActivity.class, -1, 2131296864);
		return ll;
	}
	
	/**
	 * Opens CategoryActivity with the bean's url and name as "URL" and "TITLE" only if the
	 * checkbox is ticked when OK is pressed; Cancel dismisses the dialog.
	 */
	public void showSexDialog(final SortBean bean)
	{
		View dialogView = mImflater.inflate(R.layout.custom_dialog, null, false);
		final CheckBox boxAgree = (CheckBox) dialogView.findViewById(R.id.dialog_box);
		Dialog dialog = new SystemAlertDialog.Builder(this)
			.setTitle(R.string.confirm_exitcategory).setView(dialogView)
			.setPositiveButton(getString(R.string.ok), 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (boxAgree.isChecked()) 
							{
								String url = bean.getUrl();
								String title = bean.getName();
								Intent intent = new Intent(mContext, CategoryActivity.class);
								intent.putExtra("URL", url);
								intent.putExtra("TITLE", title);
								startActivity(intent);
							}
						}
					})
			.setNegativeButton(getString(R.string.cancel), 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
		dialog.show();
	}
}
