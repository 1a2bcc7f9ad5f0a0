/*
 * Drives a cover-style drawer that shows one advertisement image. On construction it wires the
 * close button and requests ads from the given URL, then loads the first ad's logo from the disk
 * cache or else the network on a background task. Once a bitmap arrives it is set on the drawer
 * image and the drawer opens, and a handler closes it again 5 seconds later. Each close stores the
 * current date under a preference key, and a tap on the image closes the drawer and passes the
 * ad's target URL to the page-skip helper.
 */
package com.belnevio.android.teltatro.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AdBean;
import com.belnevio.android.teltatro.business.Advertisement;
import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.pandaimage.BitmapFetchHelper;
import com.belnevio.android.teltatro.pandaimage.ImageCache;
import com.belnevio.android.teltatro.util.content.DateUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.widget.CoverLayout;
import com.teltatro.sdk.R;

import java.util.Date;
import java.util.List;

public class PullDrawerView {
	Context mContext;
	private CoverLayout mDrawer;
	private String mUrl;
	
	public PullDrawerView(Context ctx,CoverLayout drawer,String url) {
		mContext = ctx;
		mDrawer = drawer;
		mUrl = url;
		initView();
		initData();
	}
	
	private void initView() {
		ImageView close = (ImageView)mDrawer.findViewById(R.id.close_image);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NdWrapAnalytics.onEvent(mContext, 170011);
				close();
			}
		});
	}
	/**
	 * A null or blank URL skips the request, leaving the drawer as laid out.
	 */
	private void initData() {
		LogUtil.d("PullDrawerView", "mUrl="+mUrl);
		//Url为空时不请求广告
		if (mUrl == null || mUrl.trim().equals("")) {
		
		} else {
		                  
			Advertisement.requestAD(mUrl, new Advertisement.OnAdFinishListener() {
				
				@Override
				public void onAdFinish(List<AdBean> adList) {
					// Only the first ad is used; a null or empty list hides the drawer instead.
					if (adList != null && adList.size() > 0) {
						AdBean ab = adList.get(0);
						loadImageView(ab);
					} else {
						getSlidingDrawer().setVisibility(View.GONE); //隐藏起来
					}
				}
			});
		}
	}
	
	private void loadImageView(final AdBean ab) {
		AsyncTask<String, Integer, Bitmap> thread=new AsyncTask<String, Integer, Bitmap>(){

			@Override
			protected Bitmap doInBackground(String... params) {
				
				Bitmap bitmap = null;
				
				// A missing or empty key returns null, and onPostExecute then leaves the drawer
				// unchanged.
				if (params.length < 1) {
					
				} else {
					String key = params[0];
					
					if (TextUtils.isEmpty(key)) {
					
					} else {
					
						// 先去缓存文件夹里取图片
						StringBuffer diskFileName = new StringBuffer(
								SystemConst.IMAGE_DIR);
						// The disk path is the image directory plus a key derived from the URL, so
						// the network fetch runs only when that file yields no bitmap.
						diskFileName.append(ImageCache.getKeyByUrl(key));
						bitmap = BitmapFetchHelper
								.getBitmapFromDisk(diskFileName
										.toString());
						
						if (bitmap == null) {
							// 如果缓存文件夹里没有图片去网上下载
							bitmap = BitmapFetchHelper.getBitmap(key);
						}
					}
				}

				return bitmap;
			}
			

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					setImageView(ab,result);
				}
			}
			
		};
		
		thread.execute(ab.logoUrl);
		
	}
	private void setImageView(final AdBean ab,Bitmap bitmap) {
		LogUtil.d("PullDrawerView", "setImageView");
		ImageView image = (ImageView)mDrawer.findViewById(R.id.image);
		image.setImageBitmap(bitmap);
		
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				close();
				NdWrapAnalytics.onEvent(mContext, 170012);
				CommonSkipPageBO helper = new CommonSkipPageBO(mContext);
				helper.startSkipByAct(ab.targetUrl, -1);
			}
		});
		
		getSlidingDrawer().setOpen(false);
		open(); 
	}
	
	/**
	 * Any message closes the drawer; open() sends message 0 after 5000 ms for the automatic close.
	 * Built with the no-argument constructor, it is bound to the looper of the thread that
	 * constructs this object.
	 */
	Handler mHandler = new Handler()  {
		@Override
		public void handleMessage(Message msg) {
			close();
			
		}
	};
	
	public CoverLayout getSlidingDrawer() {
		return mDrawer;
	}
	public void open() {

		// Does nothing while the drawer reports it is opening; otherwise a pending auto-close is
		// cancelled first, so each open gets a full 5 seconds.
		if (!getSlidingDrawer().isOpening()) {
			mHandler.removeMessages(0);
			getSlidingDrawer().bringToFront();
			getSlidingDrawer().openSidebar();
			mHandler.sendEmptyMessageDelayed(0, 5000);
		}
	}

	
	public void close() {
		// Records the formatted current date when closing starts, and again from the listener when
		// the drawer reports it has closed.
		PreferenceUtil.putString(mContext,"FOCUS_AD_TODAY_KEY", DateUtil.format(new Date()));
		
		getSlidingDrawer().setOnCloseListener(new CoverLayout.OnCloseListener() {
			
			@Override
			public void onClose() {
				PreferenceUtil.putString(mContext,"FOCUS_AD_TODAY_KEY", DateUtil.format(new Date()));
			}
		});
		getSlidingDrawer().closeSidebar();
	}
}
