/*
 * Pages offers from SolomoSelf into a ListView. setParams attaches the adapter and scroll helper;
 * reaching the end of the list calls refreshOfferData(false), which requests the next page from
 * offset offerList.size(), parses it and appends it. StatusBack tells the host about progress, the
 * fast button and the empty state. setParams must run before any refresh, because callback is used
 * without a null check. For the default unfiltered list, a first page is cached through Model and
 * restored when a later response leaves the list empty.
 */
package com.teltatro.qbonsdk.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltatro.qbonsdk.adapter.OfferAdapter;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.data.OfferParams;
import com.teltatro.qbonsdk.fragment.BaseFragment;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;
import com.teltatro.qbonsdk.solomo.data.Offer;
import com.teltatro.qbonsdk.solomo.data.OfferListResponse;
import com.teltatro.qbonsdk.solomo.trans.OfferParser;
import com.teltatro.qbonsdk.solomo.trans.ParserTool;

import java.util.ArrayList;

public class OfferListManager {
	Activity activity;
	OfferParams offerParams;
	ListView listView;
	ArrayList<Offer> offerList;
	OfferAdapter offerAdapter;
	StatusBack callback;
	SolomoSelf solomo;
	BaseFragment baseFragment;
	ListScrollUpdateUtil scrollUpdateUtil;
	/**
	 * Enables the cache in saveTempOffer and restoreTempOffer; OfferFliterListManager passes it
	 * through.
	 */
	boolean isOfferList=false;

	public OfferListManager(Activity activity,BaseFragment baseFragment,OfferParams offerParams,ArrayList<Offer> offerList,SolomoSelf solomo,boolean isOfferList){
		this.activity = activity;
		this.baseFragment=baseFragment;
		this.offerParams = offerParams;
		this.offerList = offerList;
		this.solomo=solomo;
		this.isOfferList=isOfferList;
		scrollUpdateUtil = new ListScrollUpdateUtil(activity);
	}
	
	/**
	 * Uses Offer.equals and gives -1 when the offer is not in the list.
	 */
	public int getOfferPosition(Offer offer){
		return  offerList.indexOf(offer);
	}
	
	public void setPreloadCount(int count){
		scrollUpdateUtil.setPreloadCount(count);
	}

	/**
	 * A null argument keeps the current params.
	 */
	public void setOfferParams(OfferParams offerParams) {
		if(offerParams!=null)
			this.offerParams = offerParams;
	}
	
	/**
	 * Created lazily over the same offerList object, so adding to offerList changes what the
	 * adapter holds.
	 */
	public OfferAdapter getAdapter(){
		if(offerAdapter==null){
			offerAdapter = new OfferAdapter(activity,offerList);
		}
		return offerAdapter;
	}
	
	public void setListViewToTop(){
		scrollUpdateUtil.setListViewToTop();
	}

	/**
	 * Also makes the scroll helper call back here: onRefresh loads the next page, and fast-button
	 * changes are forwarded to back.
	 */
	public void setParams(ListView listView, final StatusBack back) {
		this.listView = listView;
		this.callback = back;
		offerAdapter = getAdapter();
		listView.setAdapter(offerAdapter);
		scrollUpdateUtil.setParams(listView);
		scrollUpdateUtil.setChangeListener(new ListScrollUpdateUtil.ScrollListener() {

			@Override
			public void onRefresh() {
				refreshOfferData(false);
			}

			@Override
			public void onShowFastButton(boolean isShow) {
				if(callback!=null){
					callback.showFastButton(isShow);
				}
			}
		});
	}

	public void setAdapterListener(OfferAdapter.OfferAdapterListener listener) {
		offerAdapter.setAdapterListener(listener);
	}

	public void refreshOfferData(final boolean isRefresh) {
		refreshOfferData(isRefresh,null);
	}

	/**
	 * Three modes. With isRefresh and a refreshState, start is 0 and the old items stay until the
	 * response arrives. With isRefresh alone, the list is cleared now and full-screen progress is
	 * shown, so start is also 0. Otherwise a footer progress item is shown and start is the
	 * current size, for example 20 loaded items gives start 20.
	 */
	public void refreshOfferData(final boolean isRefresh,final OfferListManager.IRefreshState refreshState) {
		if (isRefresh&&refreshState!=null) {
			offerParams.setStart(0);
		}else if (isRefresh) {
			offerList.clear();
			callback.onShowProgress();
			offerParams.setStart(offerList.size());
		} else {

			scrollUpdateUtil.showProgressItem();
			offerParams.setStart(offerList.size());
		}
		requestOffer(new ApiHandler(activity,baseFragment) {

			@Override
			public void onSuccess(String result) {
				callback.onDismissProgress();
				if(offerList!=null){
					if(isRefresh&&refreshState!=null){
						// In the refreshState mode the old items are dropped only here, after a
						// successful response.
						offerList.clear();
					}
					OfferParser parser = ParserTool.parse(new OfferParser(), result);
					OfferListResponse response = parser.getParserObject();

					refreshOfferDataBack( isRefresh);
					final ArrayList<Offer> requestOfferList = response.getData();
					
					// An empty page marks paging as done, so further scrolling stops asking for
					// more.
					if(requestOfferList.size() ==0){
						scrollUpdateUtil.setUpdateDone(true);
					}
					
					// Runs before the append, so the empty-list check in saveTempOffer holds only
					// for the first page after a clear.
					saveTempOffer(activity, requestOfferList);
					for(Offer offer:requestOfferList){
						offerList.add(offer);
					}
					if(offerAdapter!=null){
						offerAdapter.setList(offerList);
					}
					if(refreshState!=null){
						refreshState.onFinish();
					}
					
					// Runs after the append, so it takes effect only when the list is still empty,
					// meaning the server returned nothing. The cached offers then replace
					// offerList with a new list object.
					restoreTempOffer(activity);
					
					checkEmptyViewShowState();
				}
			}

			@Override
			public void onFail(BaseResponse response) {
				callback.onDismissProgress();
				if(refreshState!=null){
					refreshState.onFinish();
				}
				checkEmptyViewShowState();
				refreshOfferDataBack( isRefresh);
			}

			@Override
			public void onConnectFail( String code,String exception) {
				callback.onDismissProgress();
				if(refreshState!=null){
					refreshState.onFinish();
				}
				checkEmptyViewShowState();
				refreshOfferDataBack(isRefresh);
			}

		});
	}

	/**
	 * Uses the same conditions as saveTempOffer. A parse failure is printed and leaves the list
	 * untouched.
	 */
	public void restoreTempOffer(Context context){
		if(isOfferList && offerList!=null && offerList.size()==0 && offerParams.getSortField().equals("1") && offerParams.getCategoryIds().size()==0){
			try {
				String tempOfferStr=Model.getInstance().getTempOfferString(context);
				ArrayList<Offer> data=new Gson().fromJson(tempOfferStr, new TypeToken<ArrayList<Offer>>() {}.getType());
				offerList=data;
				offerAdapter.setList(offerList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stores the page as JSON through Model, together with the save time in milliseconds under
	 * "qbon_offerlist_time".
	 */
	public void saveTempOffer(Context context,ArrayList<Offer> offers){
		if(isOfferList && offerList!=null && offerList.size()==0 && offerParams.getSortField().equals("1") && offerParams.getCategoryIds().size()==0){
			try {
				String tempStr=new Gson().toJson(offers);
				Model.getInstance().setOfferArray(context,tempStr);
				SpInfo spInfo=new SpInfo(context);
				spInfo.putLong("qbon_offerlist_time", System.currentTimeMillis());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void requestOffer(ApiHandler apiHandler){
		solomo.getOfferList(offerParams, apiHandler);
	}
	
	/**
	 * Shows the given offers through the adapter without replacing offerList; getAdapter or
	 * setParams must have run first.
	 */
	public void setTempData(ArrayList<Offer> offerArray){
		offerAdapter.setList(offerArray);
		offerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Does nothing when the list is null; otherwise it shows the empty view only when the list has
	 * no items.
	 */
	private void checkEmptyViewShowState() {
		if (offerList == null)
			return;
		if (offerList.size() == 0 && callback!=null) {
			callback.onShowEmpty(true);
		} else {
			callback.onShowEmpty(false);
		}
	}

	public boolean isOfferEmpty() {
		return offerList == null || offerList.size() == 0;
	}

	/**
	 * Hides whichever indicator refreshOfferData showed and clears the helper's request flag so
	 * the next scroll can trigger a load. On success it runs before the new items are appended.
	 */
	private void refreshOfferDataBack(boolean isRefresh) {
		if (isRefresh) {
			callback.onDismissProgress();
		} else {
			scrollUpdateUtil.dismissProgressItem();
		}
		scrollUpdateUtil.setRequest(false);
	}

	public void setUpdateDone(boolean isUpdateDone) {
		scrollUpdateUtil.setUpdateDone(isUpdateDone);
	}

	public void setSelectionFromTop() {
		scrollUpdateUtil.setSelectionFromTop();
	}

	public interface StatusBack {
		public void onShowProgress();

		public void showDialog(String s);
		
		public void showFastButton(boolean isShow);

		public void onDismissProgress();

		public void onShowEmpty(boolean isEmpty);
	}
	
	public interface IRefreshState{
		public void onFinish();
	}

	/**
	 * Clears the list and notifies the adapter so the ListView shows nothing, then drops the
	 * references. Afterwards any refresh would fail on the null params and list.
	 */
	public void destroy() {
		offerParams = null;
		listView = null;
		if (offerList != null) {
			offerList.clear();
			offerAdapter.notifyDataSetChanged();
			offerAdapter = null;
			offerList = null;
		}
		baseFragment=null;
	}
}
