/*
 * Loads hot-search results for two grids, apps and keywords, from a paged server endpoint, and
 * shows an on-disk cache while the request runs. Construction starts the first request, and each
 * later doRequest() call moves to the next page, cycling through pages 1 to 10. Results are cached
 * with Java serialization, capped at eight per group, copied into the caller-supplied lists and
 * announced through the two adapters. A loading layer covers the grids when no cached data is at
 * hand. A change-button flag decides whether a network failure raises a toast.
 */
package com.belnevio.android.teltatro.search;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.belnevio.android.teltatro.bean.SearchBean;
import com.belnevio.android.teltatro.common.SearchHotDataResult;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.net.FetchSearchHotListHandle;
import com.belnevio.android.teltatro.util.data.FileUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.util.ui.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class  SearchHotManager {
	private FrameLayout mLoadingLayer;
	private LoadingView mLoadingView;
    private  Context mContext;
    /**
     * Caller-owned lists that receive each non-empty result group; an empty group leaves their
     * previous contents in place.
     */
    private List<SearchBean> outAppHotList=null;
    private List<SearchBean> hotListApp=new ArrayList<SearchBean>();
    private List<SearchBean> outKeywordHotList=null;
    private List<SearchBean> hotListKeyword= new ArrayList<SearchBean>();
	private View emptyView; 
	private GridView gridView1;
	private GridView gridView2;
	private BaseAdapter adapter1;
	private BaseAdapter adapter2;
	private Button button ;
    /**
     * Next page to request; doRequest() uses it and then increments it.
     */
    private int mIndex = 1;
    private boolean isGetCacheFirst=true;
    private boolean isClickChangeBtn=false ;
    /**
     * When false, doRequest skips both the cache read and the loading layer.
     */
    public static boolean wattingShow=true;
    public static final String SEARCH_HOT_LIST_PATH=SystemConst.HOT_KEY_DIR+"search_hot_list";
    public static final String SEARCH_HOT_LIST_APP_PATH=SystemConst.HOT_KEY_DIR+"search_hot_list_app";
    public static final String SEARCH_HOT_LIST_KEYWORD_PATH=SystemConst.HOT_KEY_DIR+"search_hot_list_keyword";

	public SearchHotManager(Context mContext, Button button,
			GridView gridView1, GridView gridView2, BaseAdapter adapter1,
			BaseAdapter adapter2, View emptyView,LoadingView mLoadingView,FrameLayout mLoadingLayer,List<SearchBean> hotapp,List<SearchBean> hotkeyword) {
		super();
		this.mContext = mContext;
		this.button = button;
		this.gridView1 = gridView1;
		this.gridView2 = gridView2;
		this.adapter1 = adapter1;
		this.adapter2 = adapter2;
		this.emptyView = emptyView;
		 this.mLoadingLayer=mLoadingLayer;
		 this.mLoadingView=mLoadingView;
		this.outAppHotList=hotapp;
		this.outKeywordHotList=hotkeyword;
		
		doRequest();
	}
	/**
	 * Builds the page URL for the hot-search endpoint, asking for up to 16 entries on page pi.
	 */
	public static String getHotSearchWord(final int pi){
    	
    	
    	
		UrlParse up = new UrlParse();
		up.iniUrl(SystemConst.BASE_URL);
		up.appendRegion("softs.ashx");
		up.putValue("act", "104");
		up.putValue("iv", "5");
		up.putValue("pi", pi);
		up.putValue("pagesize", 16);
		
		return up.toString();
    }
		protected void doRequest()  {
		    // Wraps the page number after 10: with mIndex at 10, page 10 is requested and mIndex
		    // becomes 11; on the next call 12 > 11 resets it to 1, so page 1 follows.
		    if ((mIndex + 1) > 11) //使只显示1-10页
		        mIndex = 1;
			doRequest(getHotSearchWord(mIndex++));
		}

		protected void doRequest(String url) {
			
			// getCacheData runs only when wattingShow is true, and as a side effect it fills the
			// lists and adapters from disk; the loading layer appears only if nothing was cached.
			if(wattingShow&&!getCacheData()){
				showLoading(true);
			} 
			
			FetchDataHelper.request(url, new FetchSearchHotListHandle<SearchBean>() {

				@Override
				public void onError(int status, String msg) {  
					gridView1.setEmptyView(emptyView);
					gridView2.setEmptyView(emptyView);
					showLoading(false);
					
				    // The toast appears only for failures after the user asked for a new set, and
				    // the flag is cleared so later failures stay silent.
				    if(isClickChangeBtn){
				    	ToastUtil.showToast(mContext, "网络失败 ");
				   		setHotChangeBtnSign(false);
				    }
					
				}

				@Override
				public SearchBean parseApp(JSONObject jsonObject)
						throws JSONException {
					SearchBean bean = new SearchBean();
					bean.initDataFromJson(jsonObject);
					return bean;
				}

				@Override
				public SearchBean parseItem(JSONObject jsonObject)
						throws JSONException {
					SearchBean bean = new SearchBean();
					bean.initDataFromJson(jsonObject);
					return bean;
				}

				@Override
				public void onSuccessed(
						SearchHotDataResult<SearchBean> appResult) { 
					// mIndex was already advanced, so mIndex > 2 means page 2 or later was just
					// fetched. If that page came back empty the cycle restarts: an empty page 5
					// leaves mIndex at 6, it is reset, and page 1 is requested.
					if(mIndex>2&&appResult.list1.size()==0&&appResult.list2.size()==0){
						mIndex=1;
						doRequest();
					}else{
					
					showLoading(false);
					button.setVisibility(View.VISIBLE);
					// Only non-empty groups are written, so an empty response keeps the last good
					// cache on disk.
					if(appResult.list1.size()>0)
					saveFile(appResult.list1,SEARCH_HOT_LIST_APP_PATH);
					if(appResult.list2.size()>0)
					saveFile(appResult.list2,SEARCH_HOT_LIST_KEYWORD_PATH);
				
					hotListApp.clear();
					hotListApp.addAll(appResult.list1);
					hotListKeyword.clear();
					hotListKeyword.addAll(appResult.list2);
					  // Keeps at most eight entries per group; subList returns a view of the list,
					  // not a new one.
					  hotListApp = hotListApp.subList(0, hotListApp.size()>8?8:hotListApp.size());
					hotListKeyword = hotListKeyword.subList(
									0, hotListKeyword.size()>8?8:hotListKeyword.size());	
					outputResult();
					adapter1.notifyDataSetChanged();
					adapter2.notifyDataSetChanged();
					setHotChangeBtnSign(false);
					 
					}
				}

			});
		}	

	/**
	 * Skips empty groups so the callers' lists are never emptied by a blank response.
	 */
	private void outputResult(){
		if(hotListApp.size()>0){
			outAppHotList.clear(); 
			outAppHotList.addAll(hotListApp);
		}
		if(hotListKeyword.size()>0){
			outKeywordHotList.clear(); 
			outKeywordHotList.addAll(hotListKeyword);
		}
	}

	/**
	 * Returns true when either cache file gave at least one entry; readFile yields an empty list
	 * on any failure, so addAll never receives null.
	 */
	private  boolean getCacheData(){
	
		boolean hasCacheData=false;
		if(!isGetCacheFirst){
		
			hotListApp.clear();
			hotListKeyword.clear();
			hasCacheData=false;
		}else{
			hotListApp.clear();
			hotListKeyword.clear();
			List<SearchBean> cacheApp=readFile(SEARCH_HOT_LIST_APP_PATH) ;
			List<SearchBean> cacheKeyword=readFile(SEARCH_HOT_LIST_KEYWORD_PATH) ;
		
			hotListApp.addAll(cacheApp);
			hotListKeyword.addAll(cacheKeyword);
			if(hotListApp!=null&&hotListApp.size()>0){
				 hasCacheData=true;
				 button.setVisibility(View.VISIBLE);
				hotListApp = hotListApp.subList(0, hotListApp.size()>8?8:hotListApp.size());
			 	adapter1.notifyDataSetChanged();
			}
			if(hotListKeyword!=null&&hotListKeyword.size()>0){
				 hasCacheData=true;
				 button.setVisibility(View.VISIBLE);
				hotListKeyword = hotListKeyword.subList(
								0, hotListKeyword.size()>8?8:hotListKeyword.size());	
				adapter2.notifyDataSetChanged();
			} 
			outputResult();
			adapter1.notifyDataSetChanged();
			adapter2.notifyDataSetChanged();
		
			 
		}
		return hasCacheData;
		 	
	}

	public void setHotChangeBtnSign(final boolean isClick){
		isClickChangeBtn=isClick;
			
	}

	@SuppressWarnings("deprecation") 
	private void showLoading(boolean isShow) { 
		if (isShow) {
			// Shows the layer again only if it was hidden or emptied by an earlier hide, and adds
			// the loading view lazily because hiding removes it.
			if (mLoadingLayer.getVisibility() != View.VISIBLE
					|| mLoadingLayer.getChildCount() == 0) {
				mLoadingLayer.setVisibility(View.VISIBLE);
			
				if (mLoadingLayer.getChildCount() == 0) { 
					mLoadingLayer.addView(mLoadingView.getView());
				}
				 mLoadingView.showViewLoading();
				 setHotChangeBtnSign(false);
		


			}
	
		} else { 
			// Hiding waits 0.7 of SystemConst.SECOND and then removes every child, which is why
			// the show path re-adds the loading view.
			mLoadingLayer.postDelayed(new Runnable() {
				@Override
				public void run() {
					mLoadingLayer.removeAllViews();
					mLoadingLayer.setVisibility(View.GONE);
				}
			}, (int) (SystemConst.SECOND * 0.7));
		}
	}
 	 
 
	/**
	 * Writes the list with Java serialization, so the list and each SearchBean must be
	 * serializable or the write fails and is only logged; a null or empty list deletes the file
	 * instead.
	 */
	private void saveFile(List<SearchBean> list,String path) {

	 
		try {
			if (list != null && list.size() != 0) { 
				File searchFile = new File(path);
				if (!searchFile.exists()) { 
					FileUtil.createFile(searchFile);
				}  
				  FileOutputStream fs=null; 
				   ObjectOutputStream os =null; 
				   try{ 
				   fs = new FileOutputStream(path); 
				   os = new ObjectOutputStream(fs); 
				   os.writeObject(list); 
				   os.close();
				   }catch(Exception e){ 
					   e.printStackTrace();
				  } finally {
					   try {
						   // Closing the object stream also closes the file stream under it; the
						   // file stream is closed directly only when the object stream was never
						   // created.
						   if (os != null) os.close();
						   else if (fs != null) fs.close();
					   } catch (Exception e) {
						   e.printStackTrace();
					   }
				  }
			} else {
				FileUtil.delele(path);
			}
			 
		} catch (Exception e) {
			e.printStackTrace(); 
		}

	}
 

 
	
	/**
	 * Reads back a list written by saveFile; a missing file, a read error or a stored object that
	 * is not a List leaves the empty default list as the result.
	 */
	private List<SearchBean> readFile(String path) {
		 
		List<SearchBean> list=new ArrayList<SearchBean>();
		try {
				FileInputStream fs=null;   
				ObjectInputStream   ois=null;
				fs = new FileInputStream(path);  
				try {
				   ois = new ObjectInputStream(fs);  
				   list =((List<SearchBean>) ois.readObject()); 
				} finally {
				   if (ois != null) ois.close();
				   else fs.close();
				}
		         	   
		} catch (Exception e) {
			e.printStackTrace();
		  
		}
		   return list;
	}
 
}
