/*
 * Shows the main list of offers with an advertising banner, a side list for sorting and category
 * filtering, and a keyword search. init resolves the shared solomoSelf, the GPS manager, the
 * search parameters and the image loader. Once solomoSelf reports it is ready, the callback in
 * onCreate builds the banner, the side list and the list manager, then checks the app version.
 * Every list fetch goes through listManager after sort, category or location changes are written
 * into offerParams. Searches from the popup or a banner work on a clone of offerParams and open
 * OfferFliterSearchFragment, so this page's own criteria stay as they were.
 */
package com.teltatro.qbonsdk.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.adapter.OfferAdapter;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.data.OfferParams;
import com.teltatro.qbonsdk.popup.NoInternetPopup;
import com.teltatro.qbonsdk.popup.SearchPopup;
import com.teltatro.qbonsdk.solomo.SolomoUtil;
import com.teltatro.qbonsdk.solomo.data.Banner;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;
import com.teltatro.qbonsdk.solomo.data.Offer;
import com.teltatro.qbonsdk.solomo.data.VersionInfo;
import com.teltatro.qbonsdk.solomo.trans.CategoryParser;
import com.teltatro.qbonsdk.solomo.trans.ParserTool;
import com.teltatro.qbonsdk.solomo.trans.VersionParser;
import com.teltatro.qbonsdk.util.ApiHandler;
import com.teltatro.qbonsdk.util.AppInfoUtil;
import com.teltatro.qbonsdk.util.BannerUtil;
import com.teltatro.qbonsdk.util.CustomDialog;
import com.teltatro.qbonsdk.util.FliterSortUtil;
import com.teltatro.qbonsdk.util.GpsManager;
import com.teltatro.qbonsdk.util.OfferControlUtil;
import com.teltatro.qbonsdk.util.OfferListManager;
import com.teltatro.qbonsdk.util.SolomoSelf;
import com.teltatro.qbonsdk.util.ViewUtil;
import com.teltatro.qbonsdk.view.item.OfferItem;
import com.teltatro.qbonsdk.view.layout.OfferListLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 優惠列表頁
 * 
 */
public class OfferListFragment extends BaseFragment {
	// 頁面及清單控制
	private OfferListLayout offerLayout;
	/**
	 * Owns the list adapter and all offer fetching; it stays null until the solomo init callback
	 * in onCreate has run, so onPageVisible, topClick and onDestroyView depend on that callback
	 * having finished.
	 */
	private OfferListManager listManager;
	/**
	 * Drives the side sort and category list; whether its list view is visible decides whether the
	 * menu bar is shown (see checkSortViewSetMenuState).
	 */
	private FliterSortUtil sortUtil;
	/**
	 * Downloads the banner data and runs its rotation; startBanner and stopBanner follow page
	 * visibility.
	 */
	private BannerUtil bannerUtil;
	// 全域變數
	private SolomoSelf solomoSelf;
	/**
	 * Replaced in init, where any previous manager is stopped first; onRefresh and refreshHandler
	 * read the location from it.
	 */
	private GpsManager gpsManager;
	private SearchPopup popup; // 關鍵字搜尋
	/**
	 * Search criteria for this list; sort field, categories and location are written here right
	 * before each refreshOfferData call, without being passed again.
	 */
	private OfferParams offerParams; // 清單搜尋依據
	private ArrayList<Offer> offerList = new ArrayList<Offer>();
	/**
	 * Created lazily on the first connection failure and reused afterwards; isNoInternetShowing
	 * reports false while it is null.
	 */
	private NoInternetPopup noInternetPopup; // 沒網路狀態時的 Popup
	private ImageLoader imageLoader;
	// 給 Pagelist 更新用
	private static final int REFRESH_WAIT_TIME = 3*1000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// solomo 初始化完成後設定頁面
		Model.getInstance().initSolomoWithSelf(solomoSelf, new Model.SolomoSelfInitListener() {

			// Order matters here: checkAppVersion runs after setBannerUtil and
			// setListManagerWithRefreshListview because its success handler reads both bannerUtil
			// and listManager.
			@Override
			public void call() {
				// 下載廣告表頭之後初始化排序清單
				setBannerUtil();
				// 初始化 list 相關物件
				setSortUtil();
				setListManagerWithRefreshListview();
				// 檢查版本，版本有效後檢查是否開啟 gps
				checkAppVersion();
				// fragment 資料
				HashMap<String, Object> map = getFragmantData();
				// 要從 OfferList 切到特商優惠列表
				if (map.get("CHANGE_FRAGMENT") != null && map.get("CHANGE_FRAGMENT").equals("FRAGMENT_TRADE_MARK_OFFER_LIST")) {
					// When the fragment data carries CHANGE_FRAGMENT set to
					// FRAGMENT_TRADE_MARK_OFFER_LIST, the same data map is forwarded and this page
					// is replaced at once, after the list fetch and the version check have already
					// started.
					TradeMarkOfferListFragment fragment = new TradeMarkOfferListFragment();
					fragment.setFragmentData(map);
					fragmentState.onChangeWithAnimation(OfferListFragment.this, fragment);
				}
			}

		});
	}

	// 設定左狀選單功能
	private void setSortUtil() {
		// Needs offerLayout to exist already, because it binds the layout's sortView; each sort or
		// category choice below writes into offerParams and refetches with true.
		sortUtil = new FliterSortUtil(this, offerLayout.sortView);
		sortUtil.initSortView();
		sortUtil.setSortArrayForOfferlist();
		sortUtil.setFliterSortCallback(new FliterSortUtil.FliterSortCallback() {

			@Override
			public void sortByField(String keyword) {
				offerParams.setSortField(keyword);
				listManager.refreshOfferData(true); // 重取清單
				// needRefresh is cleared right after this fetch so that onPageVisible does not
				// fetch a second time for the same criteria.
				offerParams.setNeedRefresh(false);
				checkSortViewSetMenuState();
			}

			@Override
			public void sortByCategory(ArrayList<String> keyword) {
				offerParams.setCategoryIds(keyword);
				listManager.refreshOfferData(true); // 重取清單
				offerParams.setNeedRefresh(false);
				checkSortViewSetMenuState();
			}

			@Override
			public void showProgress(boolean isShow) {
				if (isShow) {
					showProgressBar();
				} else {
					dismissProgressBar();
				}
			}

			@Override
			public void getCategory(long categoryId) {
				// Categories are requested with 0L and the current GPS location; getcallback
				// either passes the parsed items to sortUtil or reports the failure and closes the
				// side list.
				solomoSelf.getCategories(0L, gpsManager.getLocation(), getcallback());
			}

			@Override
			public void rightClick() {
				checkSortViewSetMenuState();
			}

			@Override
			public void leftClick() {
				checkSortViewSetMenuState();
			}
		});
	}
	
	// 設定及下載廣告版位資料
	private void setBannerUtil() {
		// The banner download starts immediately; if it comes back empty, a later successful
		// checkAppVersion asks for it again.
		bannerUtil = new BannerUtil(solomoSelf, this, offerLayout.bannerView, imageLoader);
		bannerUtil.getBanner();
		bannerUtil.setBannerListener(new BannerUtil.BannerListener() {
			
			@Override
			public void onClick(Banner banner) {
				// Only three banner types act on a click: BANNER_URL opens the URL in
				// CustomWebFragment with an empty title, and BANNER_CATEGORY and BANNER_KEYWORD
				// open a filtered search; any other type does nothing.
				String type = banner.getBannerType();
				if(type.equals(BannerUtil.BANNER_URL)) { // 廣告版點擊後開啟頁面
					String url = banner.getBannerUrl();
					// A banner with an empty or null URL ignores the click.
					if(!TextUtils.isEmpty(url)) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("storeinfo_webview_title", "");
						map.put("storeinfo_webview_url", url);
						CustomWebFragment controller = new CustomWebFragment();
						controller.setFragmentData(map);
						fragmentState.onChangeWithAnimation(OfferListFragment.this, controller);
					}
				} else if(type.equals(BannerUtil.BANNER_CATEGORY) || type.equals(BannerUtil.BANNER_KEYWORD)) { // 廣告版點擊後的動作是搜尋
					// A clone is used so the search page's criteria never change this list's
					// offerParams.
					OfferParams bannerParams = offerParams.clone();
					bannerParams.setBannerSearch(true);
					// The range comes from Const.OFFER_SEARCH_RANGE in kilometres and is converted
					// to miles by SolomoUtil.kmToMile.
					bannerParams.setSearchRange(SolomoUtil.kmToMile(Const.OFFER_SEARCH_RANGE));
					bannerParams.setBannerKeyword(banner.getKeyword());
					bannerParams.setNeedRefresh(true); // 將搜尋條件帶入後需要重取資料
					OfferFliterSearchFragment nextFragment = new OfferFliterSearchFragment();
					
					if(type.equals(BannerUtil.BANNER_CATEGORY)) {
						ArrayList<String> categoryId = new ArrayList<>();
						try {
							// A comma-separated id string such as "12,34" becomes ["12", "34"]
							// with no trimming, so "12, 34" would give " 34"; if the split throws,
							// the stack trace is printed and the search runs with an empty
							// category list.
							String[] categorys = banner.getCategoryId().split(",");
							for(String id : categorys) {
								categoryId.add(id);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						bannerParams.setCategoryIds(categoryId); // 設定搜尋分類
					} else if(type.equals(BannerUtil.BANNER_KEYWORD)) {
						bannerParams.setKeyword(banner.getKeyword()); // 設定搜尋關鍵字
					}
					
					// Stored under offer_params, the same key initOfferParams reads, so the next
					// page picks up these criteria.
					nextFragment.getFragmantData().put("offer_params", bannerParams);
					fragmentState.onChange(OfferListFragment.this, nextFragment);
				}
			}
		});
	}
	
	// 確認 Gps 是否開啟，沒有的話讓使用者開啟
	private void checkGps() {
		// Only shows a message asking the user to turn GPS on; nothing waits for the answer.
		if (!gpsManager.isOpen(context)) {
			AppInfoUtil.showDisableGpsMessage(getActivity());
		}
	}

	// 關閉沒網路 popup
	private void closeNoInternetPopup() {
		if (noInternetPopup != null) {
			noInternetPopup.cancel();
		}
	}

	// 開啟沒網路 popup 通知使用者
	private void openNoInternetPopup() {
		// The callbacks are attached once: "try again" reruns checkAppVersion, and cancel backs
		// out of the hosting activity.
		if (noInternetPopup == null) {
			noInternetPopup = new NoInternetPopup(getActivity());
			noInternetPopup.setNoInternetCallback(new NoInternetPopup.NoInternetCallback() {

				@Override
				public void onClickTryAgain() {
					checkAppVersion();
				}

				@Override
				public void onCancelClick() {
					getActivity().onBackPressed();
				}
			});
		}
		// Shown on every call, including when an existing popup is reused.
		noInternetPopup.showDialog();
	}
	
	/**
	 * Update status values: "0" means valid, "1" means an update is recommended but can be
	 * postponed; any other value shows the dialog without the "next time" button, so the user can
	 * only update now.
	 */
	private static final String APP_UPDATE_RECOMMAND = "1"; // 建議更新狀態
	private static final String APP_VAILD = "0";	// 版本有效，不需更新

	// 檢查版本狀態
	private void checkAppVersion() {
		// The version check is also the connectivity probe: a connection failure opens the
		// no-internet popup, an API failure goes straight to the GPS check, and success may show
		// an update dialog.
		showProgressBar();
		solomoSelf.checkVersion(AppInfoUtil.getSDKVersion(), new ApiHandler(getActivity(), this) {

			@Override
			public void onSuccess(String result) {
				dismissProgressBar();
				closeNoInternetPopup(); // 重新取得 result 的話要將前次狀態關閉
				
				// A successful reply shows the network works, so a banner or offer list that is
				// still empty, such as after an earlier failed attempt, is fetched again here.
				if(bannerUtil.isBannerEmpty()) {
					bannerUtil.getBanner();
				}
				
				if (listManager.isOfferEmpty()) {
					listManager.refreshOfferData(true);
				}
				
				VersionParser response = ParserTool.parse(new VersionParser(), result);
				
				final VersionInfo info = response.getParserObject().getItems();
				if (info.getUpdateStatus().equals(APP_VAILD)) { // 版本有效不需更新
					checkGps();
				} else { // 強制使用者更新，或者下次登入更新
					CustomDialog dialog = new CustomDialog(getActivity());
					// Not cancelable, so the dialog can only be closed through one of its buttons.
					dialog.setCancelable(false);
					dialog.setTitle(String.format(getActivity().getString(R.string.qbon_update_version), info.getAppVersion()));
					dialog.setMessage(info.getDetails());
					if (info.getUpdateStatus().equals(APP_UPDATE_RECOMMAND)) { // 下次再說的選項
						dialog.setPositive(getActivity().getString(R.string.qbon_update_next_time), new CustomDialog.IDialogBack() {

							@Override
							public void onclick() {
								checkGps();
							}
						});
					}

					dialog.setNegative(getActivity().getString(R.string.qbon_update_right_now), new CustomDialog.IDialogBack() {

						@Override
						public void onclick() {
							try {
								// Opens the update URL in an external viewer and then closes all
								// SDK fragments; if parsing or starting the intent throws, the
								// stack trace is printed and the fragments stay open.
								Intent ie = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl()));
								startActivity(ie);
								fragmentState.onFragmentAllClose();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					dialog.showDialog();
				}
			}

			@Override
			public void onConnectFail(String apiName, String exception) {
				dismissProgressBar();
				// The popup's "try again" button calls this method again, so the cycle repeats
				// until a call succeeds or the user cancels.
				openNoInternetPopup();
			}

			@Override
			public void onFail(BaseResponse response) {
				dismissProgressBar();
				// An API-level failure does not block the page: it goes on to the GPS check as if
				// the version were valid.
				checkGps();
			}
		});
	}

	// list 控制相關
	private void setListManagerWithRefreshListview() {
		// 建構子
		listManager = new OfferListManager(getActivity(), this, offerParams, offerList, solomoSelf, true);
		// 傳入所需的參數
		listManager.setParams(offerLayout.offerListView, new OfferListManager.StatusBack() {

			// StatusBack routes the manager's progress, message and empty-state events to this
			// fragment's progress bar, simple dialog and emptyView; showFastButton does nothing on
			// this page.
			@Override
			public void onShowProgress() {
				showProgressBar();
			}

			@Override
			public void onDismissProgress() {
				dismissProgressBar();
			}

			@Override
			public void showDialog(String message) {
				showSimpleDialog(message);
			}

			@Override
			public void onShowEmpty(boolean isShow) {
				if (isShow) {
					offerLayout.emptyView.setVisibility(View.VISIBLE);
				} else {
					offerLayout.emptyView.setVisibility(View.GONE);
				}
			}

			@Override
			public void showFastButton(boolean show) {
			}
		});
		// set imageloader
		listManager.getAdapter().setImageLoader(imageLoader);
		// 設定點擊事件
		listManager.setAdapterListener(new OfferAdapter.OfferAdapterListener() {
			@Override
			public void onItemClick(Object object) {
				// A tap on the item and a tap on its detail go through the same
				// onOfferClickWithOfferList handling.
				OfferControlUtil.onOfferClickWithOfferList(context, solomoSelf, (Offer) object, OfferListFragment.this, fragmentState);
			}

			@Override
			public void onOfferDetailClick(Offer offer) {
				OfferControlUtil.onOfferClickWithOfferList(context, solomoSelf, offer, OfferListFragment.this, fragmentState);
			}

			@Override
			public void onAddWalletClick(Offer offer) {
				// The offer's adapter position is used to find its list cell, which is passed
				// along so the wallet action can work on that row's view.
				int wantedPosition = listManager.getOfferPosition(offer);
				View wantedView = ViewUtil.getListviewCell(offerLayout.offerListView, wantedPosition);
				offer.setWalletSource("3");
				OfferControlUtil.clickAddWalletWithOfferList(offer, OfferListFragment.this, fragmentState, getActivity(), solomoSelf, gpsManager, true, offerLayout, wantedView);
			}

			@Override
			public void onLongClick(Offer offer) {
			}
			
		});
		// 如果 cache 還沒過期直接 set adapter
		// 如果過期才重取資料
		if (!AppInfoUtil.isOutCacheTime(getActivity())) {
			// While the cache time has not expired, saved offers are restored and no fetch is
			// made; a fetch still happens when the cache is stale or the restore leaves the
			// adapter list null or empty.
			listManager.restoreTempOffer(context);
			if (listManager.getAdapter().getList() != null && listManager.getAdapter().getList().size() != 0) {
				return;
			}
		}
		listManager.refreshOfferData(true);
	}

	private void initOfferParams() {
		// Any exception while reading offer_params, including a value of the wrong type, is
		// printed and treated as no value.
		try {
			offerParams = (OfferParams) getFragmantData().get("offer_params");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (offerParams == null) {
			// Without passed-in params, default params are used, then initCity and setNearLocation
			// run on the default location.
			offerParams = model.getDefaultOfferParams();
			model.initCity();
			model.setNearLocation(offerParams.getLocation(), offerParams);
		}
	}

	@Override
	protected void setListener() {
		// The close area shuts every SDK fragment, not just this page.
		offerLayout.closeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fragmentState.onFragmentAllClose();
			}
		});
		
		offerLayout.searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The side list is closed first and the menu state synced, so the menu bar is back
				// before the search popup opens.
				sortUtil.backClick();
				checkSortViewSetMenuState();
				showSearchPopup();
			}
		});
		// 下拉更新
		offerLayout.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh stops the spinner at once when there is no internet or GPS is
				// off; otherwise the spinner keeps running until refreshHandler's fetch finishes.
				if (!AppInfoUtil.isInternetConnection(getActivity())) {
					showSimpleDialog(getString(R.string.qbon_connect_fail));
					offerLayout.refreshLayout.setRefreshing(false);
				} else if (!gpsManager.isOpen(context)) {
					AppInfoUtil.showDisableGpsMessage(getActivity());
					offerLayout.refreshLayout.setRefreshing(false);
				} else {
					// 更新時去詢問 gps
					gpsManager.initLocationProvider(context);
					// Gives the location provider REFRESH_WAIT_TIME, 3*1000 = 3000 ms, before
					// refreshHandler reads the location and refetches.
					refreshHandler.sendEmptyMessageDelayed(0, REFRESH_WAIT_TIME);
				}
			}
		});
		// 改變頁面更新顏色
		offerLayout.refreshLayout.setColorSchemeColors(Color.parseColor(Const.COLOR_YELLOW_1), Color.parseColor(Const.COLOR_ORANGE_BASE_ON), Color.parseColor(Const.COLOR_BLUE_1), Color.parseColor(Const.COLOR_GREEN_BLUE));
	}

	// 檢查 menu 狀態
	private void checkSortViewSetMenuState() {
		// The menu bar and its height spacer are hidden while the side list is open and shown
		// again when it closes.
		if (sortUtil.isListviewVisible()) {
			offerLayout.menuLayout.setVisibility(View.GONE);
			offerLayout.menuHeightLayout.setVisibility(View.GONE);
		} else {
			offerLayout.menuLayout.setVisibility(View.VISIBLE);
			offerLayout.menuHeightLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns a new handler on each call; it is used for the category request from the side list.
	 */
	private ApiHandler getcallback() {
		return new ApiHandler(getActivity(), this) {

			@Override
			public void onSuccess(String result) {
				dismissProgressBar();
				CategoryParser parser = ParserTool.parse(new CategoryParser(), result);
				sortUtil.setCategoryData(parser.getParserObject().getItems());
				checkSortViewSetMenuState();
			}

			@Override
			public void onFail(BaseResponse response) {
				dismissProgressBar();
				showSimpleDialog(response.getMessage());
				// On failure the side list is closed, since it has no categories to show.
				sortUtil.backClick();
				checkSortViewSetMenuState();
			}
		};
	}

	// 顯示搜尋關鍵字列表
	private void showSearchPopup() {
		// The popup is built once and reused; the keyword is reset to "" each time it opens.
		if (popup == null) {
			popup = new SearchPopup(getActivity());
			popup.setCallback(getPopupCallback());
		}
		popup.setKeyword("");
		popup.showDialog();
	}

	private SearchPopup.PopupCallback getPopupCallback() {
		return new SearchPopup.PopupCallback() {

			@Override
			public void onSearchClick(String keyword) {
				OfferParams bundleOfferParams = offerParams.clone();
				// The keyword is trimmed, so "  pizza " is searched as "pizza".
				bundleOfferParams.setKeyword(keyword.trim());
				bundleOfferParams.setNeedRefresh(true); // 將搜尋條件帶入後需要重取資料
				OfferFliterSearchFragment nextFragment = new OfferFliterSearchFragment();
				nextFragment.getFragmantData().put("offer_params", bundleOfferParams);
				fragmentState.onChange(OfferListFragment.this, nextFragment);
			}

			@Override
			public void onClose() {
			}
		};
	}

	// 等待定位後更新清單
	private Handler refreshHandler = new Handler() {

		// Runs REFRESH_WAIT_TIME after a pull-to-refresh: it copies the latest GPS location into
		// offerParams, refetches, and stops the spinner only when the fetch finishes.
		// onDestroyView removes pending messages with what 0, so this does not run after the view
		// is gone.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			offerParams.setLocation(gpsManager.getLocation());
			listManager.refreshOfferData(true, new OfferListManager.IRefreshState() {

				@Override
				public void onFinish() {
					listManager.setUpdateDone(false);
					offerLayout.refreshLayout.setRefreshing(false);
				}
			});
		}
	};

	@Override
	public ViewGroup getLayout() {
		return offerLayout;
	}

	@Override
	protected void setLayout() {
		// getLayout returns this instance, and setMenuLayout wires the shared menu bar into it.
		offerLayout = new OfferListLayout(getActivity());
		ViewUtil.setMenuLayout(this, offerLayout.menuLayout);
	}

	@Override
	protected void init() {
		// Any previous GPS manager is stopped and dropped before a new one is fetched, so repeated
		// init does not leave two managers running.
		model.setCurrentMenu(INDEX_OFFERLIST);
		if (gpsManager != null) {
			gpsManager.stop();
			gpsManager = null;
		}
		
		solomoSelf = Model.getInstance().getSolomoSelf(context, solomoSelf);
		gpsManager = model.getGpsManager(context);
		initOfferParams();
		imageLoader = model.getImageLoader(context, R.drawable.qbon_img_list);
	}

	@Override
	protected void onPageVisible() {
		// A refetch happens when needRefresh is set or the list is empty, otherwise only when the
		// cache time has run out; setSelectionFromTop and startBanner run every time the page is
		// shown.
		model.setCurrentMenu(INDEX_OFFERLIST);
		model.getImageLoader(context, R.drawable.qbon_img_list);
		// 檢查是否需要重新更新清單資料
		listManager.getAdapter().setImageLoader(imageLoader);
		
		if (offerParams.getNeedRefresh() || listManager.getAdapter().getList().size() == 0) {
			listManager.setUpdateDone(false);
			listManager.refreshOfferData(true);
		} else {
			// 如果 cache 過久則重新更新
			if (AppInfoUtil.isOutCacheTime(getActivity())) {
				listManager.setUpdateDone(false);
				listManager.refreshOfferData(true);
			}
		}
		listManager.setSelectionFromTop();
		
		bannerUtil.startBanner();
	}

	@Override
	protected void onPageInVisible() {
		// Clearing needRefresh means returning to this page will not refetch unless something sets
		// the flag again or the cache expires.
		offerParams.setNeedRefresh(false);
		bannerUtil.stopBanner();
	}

	// 被最外層 callback onclick 時
	public void topClick() {
		listManager.setListViewToTop();
	}

	// 被最外層判斷 popup 狀態用
	public boolean isNoInternetShowing() {
		if (noInternetPopup == null) {
			return false;
		} else {
			return noInternetPopup.isShowing();
		}
	}
	
	/**
	 * Returns whatever sortUtil.backClick reports, after syncing the menu bar with the side list's
	 * new state.
	 */
	public boolean backClick() {
		boolean isBack = sortUtil.backClick();
		checkSortViewSetMenuState();
		return isBack;
	}

	@Override
	public void onDestroyView() {
		// Pending refresh messages are removed first so refreshHandler cannot touch listManager or
		// offerLayout after teardown. Item images are then unbound, the item set cleared, adapter
		// drawables recycled and the manager destroyed; any exception is printed and
		// super.onDestroyView still runs.
		refreshHandler.removeMessages(0);
		try {
			HashSet<OfferItem> items = listManager.getAdapter().getOfferItem();
			for(OfferItem item : items) {
				unbindImageBitmap(item.offerImage);
				unbindImageBitmap(item.unUseWalletImage);
				unbindDrawables(item);
				item.removeAllViews();
			}
			items.clear();
			for(Drawable drawable : listManager.getAdapter().getListDrawable()) {
				ViewUtil.recycle(drawable);
			}
			listManager.destroy();
			offerLayout = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The search popup is dropped so a new one is built the next time it is opened.
		popup = null;
		super.onDestroyView();
	}
}
