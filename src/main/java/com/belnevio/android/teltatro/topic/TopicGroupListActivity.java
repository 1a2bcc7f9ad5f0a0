/*
 * Shows one topic as an expandable list that an anonymous TopicGroupAdapter loads from the "URL"
 * intent extra, with a header view and a floating bar that both mirror the loaded topic. onCreate
 * builds the back button, header and float views before the list, because the list setup adds the
 * header view and the adapter's callbacks write into the float view and the back button. When
 * loading finishes, loadFinish stores the result in sortList, which onEvent reuses to redraw both
 * views. Listeners added in onCreate are removed in onDestroy.
 */
package com.belnevio.android.teltatro.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.SortBean;
import com.belnevio.android.teltatro.business.TopicBusiness;
import com.belnevio.android.teltatro.common.view.SpecialFloatView;
import com.belnevio.android.teltatro.common.view.SpecialHeaderView;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class TopicGroupListActivity extends NdAnalyticsActivity implements SystemEvent.EventListener {

    String mUrl;
    /**
     * Value of the "tagid" query parameter of mUrl; it is copied into each loaded sortBean so the
     * header and float views carry it.
     */
    private String tagId;
    Button mBack;
    SpecialHeaderView mHeaderView;
    SpecialFloatView mFloatView;
    LinearLayout floatView;
    TopicBusiness mTopicBusiness;
    /**
     * Last result passed to loadFinish; it stays null until a load delivers a list, and onEvent
     * skips redrawing while it is null.
     */
    TopicDataHelper.SortList sortList;
    TopicGroupAdapter mAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// The whole setup runs inside one try, so an exception stops the remaining steps (for
		// example, no event listeners get registered) and only prints the stack trace.
		try {

			super.onCreate(savedInstanceState);

			setIsScrollFinish(true);
			setContentView(R.layout.topic_group_list_layout);
			mUrl = getIntent().getStringExtra("URL");
			tagId = new UrlParse(mUrl).getValue("tagid");
			mTopicBusiness = new TopicBusiness();
			initBack();
			// Must run before initListView, which adds mHeaderView's view to the list and whose
			// adapter writes into mFloatView.
			initHeadView();
			initListView();

			NdWrapAnalytics.onEvent(this, 170031); //统计进入列表人数 
			
	        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_LIKE, this);
	        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNLIKE, this);
	        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_ONE_KEY_DOWN, this);
			SystemEvent.addListener(SystemEventConst.EVENT_TYPE_LOGIN_CHANGE, this);

		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    void initBack(){
		mBack = (Button)findViewById(R.id.btn_back);
        mBack.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	onBack();
            }});
    }
    
    void initHeadView(){
        mHeaderView = new SpecialHeaderView(this);
        mHeaderView.setBackListener(new View.OnClickListener(){
            public void onClick(View v) {
            	onBack();
            }});
        // setTopicFloatView shows and hides this layout container, not mFloatView's own view.
        floatView = (LinearLayout)findViewById(R.id.LinearLayout01);
        mFloatView = new SpecialFloatView(this);
        floatView.addView(mFloatView.getView());
        mFloatView.setBackListener(new View.OnClickListener(){
            public void onClick(View v) {
            	onBack();
            }});
    }
    
    
    void initListView(){
    	final PullToRefreshExpandableListView listView = (PullToRefreshExpandableListView)findViewById(R.id.listView1);
    	listView.setPullEnable(false);
    	listView.addHeaderView(mHeaderView.getView());
    	TopicGroupAdapter adapter = new TopicGroupAdapter(this,mUrl){
    		// A null list leaves the views untouched; a null appList is replaced by an empty list,
    		// so the header and float views always receive a non-null list.
    		protected void loadFinish(TopicDataHelper.SortList list){
        		sortList = list;
        		if(sortList != null){
        			if(sortList.appList == null){
        				sortList.appList = new ArrayList<AppBean>();
        			}
        		}else{
        			return;
        		}
        		sortList.sortBean.setTagId(tagId);
        		// setHeadViewData reads sortList.mediaBean, so sortList has to be assigned above
        		// before this call.
        		setHeadViewData(sortList.sortBean, sortList.appList);
        		mFloatView.setContent(sortList.sortBean, sortList.appList);
    		}
    		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount){
    			super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    			LogUtil.d("firstVisibleItem="+firstVisibleItem);
    			// The threshold is the number of list headers, or 1 when there are none. With one
    			// header, the float bar appears and the back button hides once firstVisibleItem
    			// reaches 1, i.e. when the header has scrolled out; they swap back when it
    			// returns.
    			int postion = 1;
    			int headerLen = listView.getHeaderViewsCount();
    			if(headerLen > 0){
    				postion = headerLen;
    			}
    			if(firstVisibleItem >= postion){
    				setTopicFloatView(View.VISIBLE);
    				mBack.setVisibility(View.GONE);
    			}else{
    				setTopicFloatView(View.GONE);
    				mBack.setVisibility(View.VISIBLE);
    			}
    		}    		
    	};
    	adapter.setListView(listView);    	
    	mAdapter = adapter;
    }

    private void onBack(){
    	finish();
    }
    void setTopicFloatView(int visible){
    	floatView.setVisibility(visible);
    }
    
    
    void setHeadViewData(SortBean bean, List<AppBean> pList){
    	// Unlike updateStatusView, this also passes the topic's mediaBean, which comes from the
    	// cached sortList rather than from the arguments.
    	mHeaderView.setContent(bean, sortList.mediaBean, pList);
    }

    
    /**
     * Redraws both views without the mediaBean; a null bean is ignored, and each view is skipped
     * if it was never created.
     */
    public void updateStatusView(SortBean bean, List<AppBean> pList) {
		if (null != bean) {
            if (null != mHeaderView) {
                mHeaderView.setContent(bean, pList);
            }
            if (null != mFloatView) {
                mFloatView.setContent(bean, pList);
            }
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_LIKE, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNLIKE, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_ONE_KEY_DOWN, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_LOGIN_CHANGE, this);
        // The null check covers an onCreate that failed before initListView assigned the adapter.
        if (mAdapter != null) {
            mAdapter.unregisterSystemEvent();
        }
    }

    public void onEvent(int eventType, Intent data) {
    	LogUtil.d("TopicActivity", "eventType="+eventType);
        // Login-change events are registered too, but they reach only the log line; the three
        // listed events redraw from the cached data.
        if (eventType == SystemEventConst.EVENT_TYPE_LIKE || eventType == SystemEventConst.EVENT_TYPE_UNLIKE || eventType == SystemEventConst.EVENT_TYPE_ONE_KEY_DOWN) {
            if (sortList != null) {
                updateStatusView(sortList.sortBean, sortList.appList);
            }
        }
    }
}
