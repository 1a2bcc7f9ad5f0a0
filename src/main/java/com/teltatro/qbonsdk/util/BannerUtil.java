/*
 * Loads banner data through SolomoSelf, shows each banner as an image page in the BannerView
 * pager, and advances the pages automatically. getBanner's success callback builds the adapter,
 * wires the arrow and page listeners, and starts the rotation driven by bannerHandler, which
 * reposts message 1 every 4000 ms until stopBanner removes it. The banners list is shared: it is
 * replaced on load and read by index when a page is selected, so page positions must match list
 * indices.
 */
package com.teltatro.qbonsdk.util;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.teltatro.qbonsdk.adapter.ViewPagerAdapter;
import com.teltatro.qbonsdk.debug.Hlog;
import com.teltatro.qbonsdk.fragment.BaseFragment;
import com.teltatro.qbonsdk.solomo.data.Banner;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;
import com.teltatro.qbonsdk.solomo.trans.BannerParser;
import com.teltatro.qbonsdk.solomo.trans.ParserTool;
import com.teltatro.qbonsdk.view.BannerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BannerUtil {
	
	public interface BannerListener{
		public void onClick(Banner banner);
	}

	/**
	 * Values compared with the banner's type; a banner of type BANNER_NOTHING gets no click
	 * callback.
	 */
	public static final String BANNER_NOTHING = "1";
	public static final String BANNER_URL = "2";
	public static final String BANNER_CATEGORY = "3";
	public static final String BANNER_KEYWORD = "4";
	
	/**
	 * Read at click time, so it may be set before or after the banners load; while null, clicks
	 * are ignored.
	 */
	BannerListener listener;
	
	private BaseFragment fragment;
	private SolomoSelf solomoSelf;
	private BannerView bannerView;
	private ImageLoader imageLoader;
	private ViewPagerAdapter bannerAdapter;
	private ArrayList<Banner> banners = new ArrayList<Banner>();
	private static final int LEFT_ARROW = 0;
	private static final int RIGHT_ARROW = 1;

	public BannerUtil(SolomoSelf solomoSelf, BaseFragment fragment,BannerView bannerView,ImageLoader imgLoader) {
		this.bannerView = bannerView;
		this.solomoSelf = solomoSelf;
		this.fragment = fragment;
		this.imageLoader = imgLoader;
	}
	
	/**
	 * 是否Banner为空
	 * 
	 * @return
	 */
	public boolean isBannerEmpty() {
		
		boolean empty = true;

		// The null test covers a load whose parser returned no item list.
		if ((banners == null || banners.size() == 0)) {
			empty = true;
		} else {
			empty = false;
		}
		
		return empty;
	}
	
	/**
	 * 取得banner
	 */
	public void getBanner() {
		solomoSelf.getBannerList(new ApiHandler(fragment.getActivity(), fragment) {
			@Override
			public void onSuccess(String response) {

				BannerParser bannerParser = ParserTool.parse(new BannerParser(), response); // 解析Json字串
				banners = bannerParser.getParserObject().getItems(); // Json物件
				bannerView.bannerPager.setAdapter(getBannerAdapter(banners));// 設置Banner轉換器
				if (banners.size() > 1) // 大於1才能轉換banner
					bannerView.rightLayout.setVisibility(View.VISIBLE);
				bannerView.bannerPager.setOnPageChangeListener(getPageChangeListener());// 設置顯示目前方法
				bannerView.leftLayout.setOnClickListener(getArrowListener(LEFT_ARROW)); // 設置左鍵功能
				bannerView.rightLayout.setOnClickListener(getArrowListener(RIGHT_ARROW));// 設置右鍵功能
				// Starts auto-rotation once loaded. Any pending message 1, such as one queued by
				// startBanner, is replaced so that only one cycle runs.
				bannerHandler.removeMessages(1);
				bannerHandler.sendEmptyMessageDelayed(1, 4000);
			}

			// Error replies leave the banners and pager as they were.
			@Override
			public void onFail(BaseResponse base) {
			}

			// Overrides the base dialog, so a failed banner request is only logged.
			@Override
			public void onConnectFail(String message, String detail) {
				Hlog.v("banner exception ::" + detail);
			}
		});
	}
	
	/**
	 * 設置banner左右箭頭功能
	 * 
	 * @param type
	 *            左/右
	 * @return
	 */
	private View.OnClickListener getArrowListener(final int type) {
		// Moves one page from the current one with animation; once a page has been selected, the
		// page-change listener hides the arrow that points past either end.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int bannerPosition = 0;
				switch (type) {
				case LEFT_ARROW:
					bannerPosition = bannerView.bannerPager.getCurrentItem() - 1;
					break;
				case RIGHT_ARROW:
					bannerPosition = bannerView.bannerPager.getCurrentItem() + 1;
					break;
				}
				bannerView.bannerPager.setCurrentItem(bannerPosition, true);
			}
		};
		return listener;
	}

	/**
	 * 設置Pager shift event
	 * 
	 * @return 顯示目前方法
	 */
	private ViewPager.OnPageChangeListener getPageChangeListener() {
		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Reports the selection through offerImpression, using the banner at the same
				// index in banners.
				solomoSelf.offerImpression(banners.get(position).getB());// Offer
																			// show
				int bannerCount = bannerView.bannerPager.getAdapter().getCount(); // 取得banner數量
				// 第一張隱藏左鍵，最後一張隱藏右鍵，其他全顯示
				if (position == 0) {
					bannerView.leftLayout.setVisibility(View.GONE);
					bannerView.rightLayout.setVisibility(View.VISIBLE);
				} else if ((position == bannerCount - 1)) {
					bannerView.leftLayout.setVisibility(View.VISIBLE);
					bannerView.rightLayout.setVisibility(View.GONE);
				} else {
					bannerView.leftLayout.setVisibility(View.VISIBLE);
					bannerView.rightLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		};
		return listener;
	}
	
	private ViewPagerAdapter getBannerAdapter(ArrayList<Banner> bannerArray) {
		ArrayList<View> viewArray = new ArrayList<View>();
		// One ImageView is added per banner even when it has no image URL, keeping page indices
		// equal to list indices.
		for (Banner banner : bannerArray) {
			ImageView image = new ImageView(fragment.getActivity());
			if(!TextUtils.isEmpty((banner.getOriImage()))){
				imageLoader.displayImage(banner.getOriImage(), image);// banner 連結
			}
			// The tag carries the banner so the click handler can read it back from the clicked
			// view.
			image.setTag(banner);
			viewArray.add(image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null){
						Banner banner = (Banner)v.getTag();
						if(!banner.getBannerType().equals(BANNER_NOTHING)){
							listener.onClick((Banner) v.getTag());
						}
					}
				}
			});
		}
		bannerAdapter = new ViewPagerAdapter(viewArray);
		return bannerAdapter;
	}
	
	/**
	 * Each message moves one page forward with wraparound, then posts the next one 4000 ms later:
	 * with 3 banners, item 2 goes to 0 and item 0 goes to 1.
	 */
	private Handler bannerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Before an adapter is set, getAdapter() is null and the exception is caught, but the
			// next message is still posted below, so the loop keeps running.
			try {
				int amount = bannerView.bannerPager.getAdapter().getCount(); // 取得Banner張數
				int currentItem = bannerView.bannerPager.getCurrentItem(); // 取得目前狀態
				if (currentItem == amount - 1) {
					currentItem = 0;
				} else {
					currentItem++;
				}
				bannerView.bannerPager.setCurrentItem(currentItem, true); // 設置目前Banner
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			bannerHandler.sendEmptyMessageDelayed(1, 4000);
		};
	};

	/**
	 * 設置banner監聽
	 * @param listener
	 */
	public void setBannerListener(BannerListener listener){
		this.listener = listener;
	}
	
	/***
	 * 啟動banner切換
	 */
	public void startBanner(){
		// Queues message 1 after 4000 ms; each handled message queues the next, so rotation
		// continues until stopBanner.
		bannerHandler.sendEmptyMessageDelayed(1, 4000);
	}
	
	/**
	 * 停止swith banner
	 */
	public void stopBanner(){
		// Removes every pending message 1, which ends the loop because the handler only reposts
		// while handling one.
		bannerHandler.removeMessages(1);
	}
}
