/*
 * Shows offer search results for one keyword, with a sort and category filter bar, driven by a
 * shared OfferParams taken from the fragment's data under "offer_params". init reads that object
 * along with the GPS manager and image loader, and setLayout builds the view; onCreate relies on
 * both having run. onCreate wires an OfferListManager to the list view, asks Model to ready the
 * SolomoSelf and loads the first page once it is ready, then hooks up the filter bar. Every change
 * to the search (sort, category, new keyword, or the page reappearing with needRefresh set) writes
 * into offerParams, calls refreshOfferData(true), and then clears needRefresh.
 */
package com.teltatro.qbonsdk.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.adapter.OfferAdapter;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.data.OfferParams;
import com.teltatro.qbonsdk.popup.SearchPopup;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;
import com.teltatro.qbonsdk.solomo.data.Offer;
import com.teltatro.qbonsdk.solomo.trans.CategoryParser;
import com.teltatro.qbonsdk.solomo.trans.ParserTool;
import com.teltatro.qbonsdk.util.ApiHandler;
import com.teltatro.qbonsdk.util.FliterSortUtil;
import com.teltatro.qbonsdk.util.GpsManager;
import com.teltatro.qbonsdk.util.OfferControlUtil;
import com.teltatro.qbonsdk.util.OfferFliterListManager;
import com.teltatro.qbonsdk.util.OfferListManager;
import com.teltatro.qbonsdk.util.SolomoSelf;
import com.teltatro.qbonsdk.util.ViewUtil;
import com.teltatro.qbonsdk.view.item.OfferItem;
import com.teltatro.qbonsdk.view.layout.OfferFliterSearchLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;

public class OfferFliterSearchFragment extends BaseFragment {
	protected OfferFliterSearchLayout fliterSearchLayout;
	protected GpsManager gpsManager;
	protected ArrayList<Offer> offerList = new ArrayList<Offer>();
	protected OfferParams offerParams;
	protected OfferListManager listManager;
	protected ImageLoader imageLoader;
	protected SolomoSelf solomoSelf;
	
	/**
	 * Builds the filter bar on the search view. A sort or category choice is stored in offerParams
	 * and reloads the list; clearing needRefresh afterwards stops onPageVisible from loading a
	 * second time. A category request uses 0L and the current GPS location, and its answer arrives
	 * in getcallback.
	 */
	protected void OfferFliterSearchBranch() {
		sortUtil = new FliterSortUtil(this, fliterSearchLayout.searchView);
		sortUtil.initSortView();
		sortUtil.setFliterSortCallback(new FliterSortUtil.FliterSortCallback() {
			@Override
			public void sortByField(String sort) {
				offerParams.setSortField(sort);
				listManager.refreshOfferData(true);
				offerParams.setNeedRefresh(false);
			}

			@Override
			public void sortByCategory(ArrayList<String> categoryIds) {
				offerParams.setCategoryIds(categoryIds);
				listManager.refreshOfferData(true);
				offerParams.setNeedRefresh(false);
			}

			@Override
			public void showProgress(boolean isShow) {
				if(isShow) {
					showProgressBar();
				}else {
					dismissProgressBar();
				}
			}

			@Override
			public void getCategory(long optionId) {
				solomoSelf.getCategories(0L, gpsManager.getLocation(), OfferFliterSearchFragment.this.getcallback());
			}

			@Override
			public void rightClick() {
			}

			@Override
			public void leftClick() {
			}
		});
		// Syncs the search text and close icon with the keyword passed in.
		refreshLayout();
		// The fast button scrolls the list back to its first row.
		fliterSearchLayout.fastImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listManager.setListViewToTop();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initSolomoWithSelf, because the init listener uses listManager.
		setListManager();
		Model.getInstance().initSolomoWithSelf(solomoSelf, new Model.SolomoSelfInitListener() {
			@Override
			public void call() {
				// The first load happens only once solomoSelf is ready, so no request goes out
				// with an unready client.
				listManager.refreshOfferData(true);
				listManager.setPreloadCount(Const.OFFER_FLITER_SEARCH_PRELOAD_COUNT);
				offerParams.setNeedRefresh(false);
			}
		});
		
		OfferFliterSearchBranch();
		
	}
	
	
	
	/**
	 * GONE rather than INVISIBLE, so the hidden button takes no layout space.
	 */
	protected void showFastButtonWithState(boolean isShow) {
		if(isShow) {
			fliterSearchLayout.fastImage.setVisibility(View.VISIBLE);
		}else {
			fliterSearchLayout.fastImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Gives the manager the same offerList and offerParams objects the fragment holds, so changes
	 * made here reach its next request; subclasses may override this to supply another manager.
	 */
	protected OfferListManager getOfferListManager() {
		return new OfferFliterListManager(getActivity(), this, offerParams, offerList, solomoSelf, false);
	}

	private void setListManager() {
		listManager = getOfferListManager();
		// Relays the manager's progress, dialog and fast-button signals to the fragment; the
		// empty-state signal is not acted on.
		listManager.setParams(fliterSearchLayout.offerListView, new OfferListManager.StatusBack() {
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
			}

			@Override
			public void showFastButton(boolean isShow) {
				showFastButtonWithState(isShow);
			}
		});

		listManager.getAdapter().setImageLoader(imageLoader);
		listManager.setAdapterListener(new OfferAdapter.OfferAdapterListener() {
			@Override
			public void onItemClick(Object item) {
				clickOffer((Offer)item);
			}

			@Override
			public void onAddWalletClick(Offer item) {
				// Looks up the offer's row view in the list so OfferControlUtil gets the cell
				// belonging to that offer.
				int position = listManager.getOfferPosition(item);
				View v = ViewUtil.getListviewCell(fliterSearchLayout.offerListView, position);
				clickOfferToAddWallet(item, v);
			}

			@Override
			public void onLongClick(Offer item) {
			}

			@Override
			public void onOfferDetailClick(Offer item) {
				clickOffer(item);
			}
		});

	}

	protected void clickOfferToAddWallet(Offer offer, View v) {
		OfferControlUtil.clickAddWalletWithFliterOfferList(offer, this, fragmentState, getActivity(), solomoSelf, gpsManager, true, fliterSearchLayout, v);
	}
	
	protected void clickOffer(Offer offer) {
		OfferControlUtil.onOfferClickWithFliterOfferList(context, solomoSelf, offer, this, fragmentState);
	}

	@Override
	public ViewGroup getLayout() {
		return fliterSearchLayout;
	}

	@Override
	protected void setLayout() {
		fliterSearchLayout = new OfferFliterSearchLayout(context);
		// The menu is attached and then hidden together with its height spacer.
		ViewUtil.setMenuLayout(this, fliterSearchLayout.menuLayout, false);
		fliterSearchLayout.menuLayout.setVisibility(View.GONE);
		fliterSearchLayout.menuHeightLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Skipped while offerParams is null. The close icon shows only for a non-empty keyword: ""
	 * hides it, while any typed text shows it.
	 */
	private void refreshLayout() {
		if(offerParams != null) {
			
			fliterSearchLayout.searchText.setText(offerParams.getKeyword());
			if(offerParams.getKeyword().length() == 0) {
				fliterSearchLayout.closeImage.setVisibility(View.GONE);
			}else {
				fliterSearchLayout.closeImage.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Built lazily once and reused for each search; onDestroyView clears it so a later view gets a
	 * new popup.
	 */
	private SearchPopup popup;
	private void showSearchPopup(String keyword) {
		if(popup == null) {
			popup = new SearchPopup(getActivity());
			popup.setCallback(getPopupCallback());
			
		}
		popup.setKeyword(keyword);
		popup.showDialog();
	}
	
	private FliterSortUtil sortUtil;
	
	
	private SearchPopup.PopupCallback getPopupCallback() {
		return new SearchPopup.PopupCallback() {
			@Override
			public void onSearchClick(String keyword) {
				// A new keyword resets the sort to the first entry and clears the categories, so
				// earlier filters do not narrow the new search.
				listManager.setUpdateDone(false);
				offerParams.setKeyword(keyword);
				offerParams.setSortField(Const.FLITER_SEARCH_SORTS[0]);
				offerParams.setCategoryIds(new ArrayList<String>());
				refreshLayout();
				listManager.refreshOfferData(true);
				offerParams.setNeedRefresh(false);
			}

			@Override
			public void onClose() {
			}
		};
	}
	
	protected void setListener() {
		// The close icon opens the popup with an empty keyword, while tapping the search bar opens
		// it with the current keyword for editing.
		fliterSearchLayout.closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSearchPopup("");
			}
		});
		fliterSearchLayout.searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showSearchPopup(offerParams.getKeyword());
			}
		});

		// 클릭시 뒤돌아가기
		fliterSearchLayout.backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fragmentState.onBack();
			}
		});

		// The no-result link pops the back stack down to OfferListFragment.
		fliterSearchLayout.emptyView.noResultClickText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentState.onClearStack(OfferListFragment.class.getName());
			}
		});
	}

	

	protected void init() {
		try {
			// A failure here skips the rest of the try block, so a missing "offer_params" also
			// leaves gpsManager and imageLoader unset; the exception is only printed.
			offerParams = (OfferParams) getFragmantData().get("offer_params");
			offerParams.setSortField(Const.FLITER_SEARCH_SORTS[0]);
			gpsManager = model.getGpsManager(context);
			imageLoader = model.getImageLoader(context, R.drawable.qbon_img_list);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try block, so solomoSelf is fetched even when the lines above fail.
		solomoSelf = Model.getInstance().getSolomoSelf(context, solomoSelf);
	}
	
	
	
	
	/**
	 * Both outcomes dismiss the progress bar. On success the category response is parsed and its
	 * items fill the filter bar; on failure the server message is shown.
	 */
	public ApiHandler getcallback() {
		return new ApiHandler(getActivity(), this) {
			@Override
			public void onSuccess(String result) {
				dismissProgressBar();
				CategoryParser parser = ParserTool.parse(new CategoryParser(), result);
				sortUtil.setCategoryData(parser.getParserObject().getItems());
			}

			@Override
			public void onFail(BaseResponse response) {
				dismissProgressBar();
				showSimpleDialog(response.getMessage());
			}
		};
	}
	
	protected void onPageVisible() {
		// When needRefresh is set, the old rows are cleared and the adapter is notified before
		// reloading, so stale offers are not shown while the new request runs.
		if (offerParams.getNeedRefresh()) {
			offerList.clear();
			listManager.getAdapter().notifyDataSetChanged();
			listManager.setOfferParams(offerParams);
			listManager.setUpdateDone(false);
			listManager.refreshOfferData(true);
		}
		// Runs on every visit to restore the list position, and hands the adapter a freshly
		// fetched image loader.
		listManager.setSelectionFromTop();
		imageLoader = model.getImageLoader(context, R.drawable.qbon_img_list);
		listManager.getAdapter().setImageLoader(imageLoader);
	}

	protected void onPageInVisible() {
		// Leaving the page drops any pending refresh request.
		offerParams.setNeedRefresh(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		popup = null;
		// Releases each item's bitmaps and child views, then empties the adapter's item set so
		// those items are not reused.
		HashSet<OfferItem> items = listManager.getAdapter().getOfferItem();
		for(OfferItem item : items) {
			unbindImageBitmap(item.offerImage);
			unbindImageBitmap(item.unUseWalletImage);
			unbindDrawables(item);
			item.removeAllViews();
			
		}
		items.clear();
		for(Drawable d : listManager.getAdapter().getListDrawable()) {
			ViewUtil.recycle(d);
		}
		// Destroys the manager only after the adapter's views and drawables are released.
		listManager.destroy();
	}
	
    /**
     * Lets the host ask whether the filter bar's list is open, for example before handling back.
     */
    public boolean isListviewShowing() {
    	return sortUtil.isListviewVisible();
    }

	/**
	 * Passes back to the filter bar first, then resyncs the search text with offerParams.
	 */
	public void backClick() {
		sortUtil.backClick();
		refreshLayout();
	}
}
