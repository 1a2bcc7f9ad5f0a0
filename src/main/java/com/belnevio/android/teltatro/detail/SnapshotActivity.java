/*
 * Full-screen, sensor-rotated pager of screenshots loaded from the "URL_LIST" extra, opened at
 * index "idx" with a LinePageIndicator kept in sync. Each page is an ImageView whose touch
 * listener finishes the activity on a tap, and larger drags are left to the pager. When the
 * activity was opened with "isFromAPP" set, a change to landscape records an analytics event.
 */
package com.belnevio.android.teltatro.detail;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.UrlImage;
import com.belnevio.android.teltatro.viewpager.LinePageIndicator;
import com.teltatro.sdk.R;

import java.util.List;

public class SnapshotActivity extends NdAnalyticsActivity 
{
	private ViewPager viewPager = null;
	private boolean isFromApp;
	
	private LinePageIndicator mIndicator;
	private List<String> mUrlList = null;
	
	private int mTouchSlop;
	private Context  mContext;
	/**
	 * 生命周期函数，加载页面各组件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			setContentView(2130903357);
			mContext = this;
			//隐藏状态栏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			isFromApp = getIntent().getBooleanExtra("isFromAPP", false);
			mUrlList = getIntent().getStringArrayListExtra("URL_LIST");
			// With no URLs, setup stops here, leaving the pager without an adapter and the
			// indicator unbound.
			if(mUrlList == null || mUrlList.isEmpty()) {
				return;
			}
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			int idx = getIntent().getIntExtra("idx", 0);
			viewPager.setAdapter(new ImageAdapter());
			viewPager.setCurrentItem(idx);

			mIndicator = (LinePageIndicator)findViewById(R.id.ld);
			// More than 7 screenshots (8 or more) switch the indicator to a line width of 24.
			if(mUrlList.size()>7) {
				mIndicator.setLineWidth(24);
			}
			mIndicator.setViewPager(viewPager);
			mIndicator.setCurrentItem(idx);
			
			// Read after the adapter is set, but the touch listeners read it only when touched, so
			// the value is in place by then.
			mTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig); 
		// Only a landscape change counts, and only for pages opened with isFromAPP true.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && isFromApp) {
			NdWrapAnalytics.onEvent(mContext,181005);
			
		}
	}
	
	/**
	 * 图片适配器，返回组件和用来显示图片的控件ImageView
	 */
	class ImageAdapter extends PagerAdapter {
		
		public int getCount() {
			return mUrlList.size();
		}
		
		/**
		 * A null container returns null. The position check means a page is loaded and attached
		 * only for an index inside the list.
		 */
		public Object instantiateItem(View container, int position) {
			if (container == null) {
				return null;
			}
			ImageView imageView = new ImageView(SnapshotActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
			if (mUrlList.size() > position) {
				String url = mUrlList.get(position).toString();
				//加载截图
				PandaImageHelper.load(imageView,new UrlImage(url),2130838037, false, true);
				((ViewPager) container).addView(imageView);
				imageView.setOnTouchListener( new View.OnTouchListener() {
					private float startX;

					private float startY;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Coordinates are read on every event. DOWN records the start point and
						// returns true so that the matching UP is delivered.
						float endX = event.getX();

						float endY = event.getY();

						switch (event.getAction()) {

						case MotionEvent.ACTION_DOWN:
							startX = endX;

							startY = endY;
							return true;

						case MotionEvent.ACTION_UP:
							// The squared distance is compared with the squared slop, so no square
							// root is needed. With slop 16, a move of (10, 10) gives 200 < 256 and
							// closes the screen; a move of (12, 12) gives 288 and does not.
							if(Math.abs(startX-endX)*Math.abs(startX-endX)+Math.abs(startY-endY)*Math.abs(startY-endY)<mTouchSlop*mTouchSlop) {
								finish();
							}
							return true;
						}
						return false;
					}
				});
				return imageView;
			}
			return imageView;
		}

		/**
		 * Each page's key object is the ImageView itself, so this is an identity check.
		 */
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void destroyItem(View container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}
	}

}
