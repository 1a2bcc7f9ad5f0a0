/*
 * Shows category, topic and promotion tags related to the detail page's app. The constructor
 * builds the request URL from the bean's resId and pcateId. initView inflates the layout and
 * starts a SpecialTopicDataTask, passing this module as its RefreshType. refresh takes a result
 * code and a WhereEdgeInBean and stores its three lists. It then binds the category list to a grid
 * whose cells open CategoryActivity, and appends one row per topic and promotion tag to a
 * container, each row opening its tag's URL. Any exception in refresh is caught and printed.
 */
package com.belnevio.android.teltatro.detail.module;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.SoftDetialBean;
import com.belnevio.android.teltatro.bean.WhereEdgeInBean;
import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.detail.handle.RefreshType;
import com.belnevio.android.teltatro.detail.sidebar.TagsGridView;
import com.belnevio.android.teltatro.detail.task.SpecialTopicDataTask;
import com.belnevio.android.teltatro.detail.task.Task;
import com.belnevio.android.teltatro.soft.CategoryActivity;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.teltatro.sdk.R;

import java.util.List;

public class AppSpecialTopicModule extends DetailAppModule implements RefreshType{

	View mLayout;
	/**
	 * Static, so the common parameters are computed once when the class loads and shared by every
	 * instance.
	 */
	private static String BASEURL = SystemConst.BASE_URL + "/softs.ashx?"+ JSONUtil.getCommonUrlParam(283);
	private String url;
	DetailActivity detailActivity;
	List<WhereEdgeInBean.classifyItem> classifyItem ;
	List<WhereEdgeInBean.tagsItem> tagsItem ;
	List<WhereEdgeInBean.adtagsItem> adtagsItem ;
	private LinearLayout un_balancedLayout;
	
	AppSpecialTopicModule(Context context, SoftDetialBean bean) {
		super(context, bean);
		// The context must be a DetailActivity; otherwise this cast throws ClassCastException and
		// the module is never built.
		detailActivity = (DetailActivity)mContext;
		url = BASEURL + "&resId=" + String.valueOf(mBean.resId) + "&pcateId="+String.valueOf(mBean.pcateId);
	}

	
	View initView(){
		try {
			mLayout = View.inflate(mContext, R.layout.app_special_topic_view, null);
			un_balancedLayout = (LinearLayout)mLayout.findViewById(R.id.un_balancedLayout);
			requestData();
		} catch (Exception e) {
			e.printStackTrace();
			mLayout.setVisibility(View.GONE);
		}
		return mLayout;
	}
	/**
	 * 请求数据
	 */
	private void requestData() {
		// This module is passed to the task as its RefreshType; refresh below expects the result
		// as its second parameter.
		Task<WhereEdgeInBean> t = new SpecialTopicDataTask(detailActivity, url, Task.HandleType.refreshToActivity, false, this);
		Task.newTask(t);
	}

	@Override
	public void refresh(Object... params) {
		try {
			// Acts only when the first parameter equals this fixed code and a result object
			// follows; any other call is ignored. A non-Integer first parameter throws and lands
			// in the catch.
			if ((Integer)params[0] == 2013091601 && params[1] != null) {
				WhereEdgeInBean result = (WhereEdgeInBean) params[1];
				classifyItem = result.classifyItem;
				tagsItem = result.tagsItem;
				adtagsItem = result.adtagsItem;
				// With all three lists empty the section is hidden, but the steps below still run
				// and bind the empty lists.
				if(classifyItem.size() == 0 && tagsItem.size() == 0
						&& adtagsItem.size() == 0){
					
					mLayout.setVisibility(View.GONE);
				}
				TagsGridView grid = (TagsGridView) mLayout
						.findViewById(R.id.specialTopicTagViewId);
				grid.setFocusable(false);
				grid.setFocusableInTouchMode(false);
				// A new adapter is set on each call, so the grid shows the latest classifyItem
				// list.
				GridAdapter adapter = new GridAdapter(mContext, classifyItem);
				grid.setAdapter(adapter);
				LinearLayout tags_container = (LinearLayout) mLayout
						.findViewById(R.id.tags__container);
				if(tagsItem.size() != 0 ){
					
					// Rows are appended to whatever tags_container already holds; nothing here
					// removes earlier rows.
					for(int i = 0 ; i < tagsItem.size(); i++){
						
						View view =View.inflate(mContext, R.layout.detail_sdk_category_tag_item, null);
						TextView tags_tagtext = (TextView) view.findViewById(R.id.tags_tagtext);
						TextView tags_value = (TextView) view.findViewById(R.id.tags_value);
						tags_tagtext.setBackgroundResource(R.drawable.tag_tagtext_bg);
						tags_tagtext.setText("專題");
						tags_tagtext.setBackgroundColor(mContext.getResources().getColor(R.color.detail_background));
						// Copying the loop index into a final local lets the click listener look
						// up this row's tag later.
						final int temp=i;
						tags_value.setText(tagsItem.get(i).name);
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								CommonSkipPageBO bo = new CommonSkipPageBO(mContext);
								bo.startSkipByAct(tagsItem.get(temp).url.toString(),-1);
							}
						});
						tags_container.addView(view);
					}
					
				}
				if(adtagsItem.size() != 0 ){
					
					for(int i = 0 ; i < adtagsItem.size(); i++){
						
						View view =View.inflate(mContext, R.layout.detail_sdk_category_tag_item, null);
						TextView tags_tagtext = (TextView) view.findViewById(R.id.tags_tagtext);
						TextView tags_value = (TextView) view.findViewById(R.id.tags_value);
						tags_tagtext.setBackgroundResource(R.drawable.tag_tagtext_bg);
						tags_tagtext.setText("專區");
						tags_tagtext.setBackgroundColor(mContext.getResources().getColor(R.color.detail_background));
						final int temp=i;
						tags_value.setText(adtagsItem.get(i).name);
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Promotion-tag clicks log an analytics event before navigating;
								// topic-tag clicks log none.
								NdWrapAnalytics.onEvent(mContext, 181034);
								CommonSkipPageBO bo = new CommonSkipPageBO(mContext);
								bo.startSkipByAct(adtagsItem.get(temp).url.toString(),-1);
							}
						});
						
						tags_container.addView(view);
					}
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns classifyItem entries into grid cells showing each item's value text.
	 */
	class GridAdapter extends BaseAdapter{

		Context mContext;
		List<WhereEdgeInBean.classifyItem> mList;
		public GridAdapter(Context context, List<WhereEdgeInBean.classifyItem> list){
			mContext = context;
			mList = list;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView =View.inflate(mContext, R.layout.detail_sdk_category_cates_item, null);
				holder = new ViewHolder();
				holder.cates_value = (TextView) convertView.findViewById(R.id.cates_value);
		        holder.cates_content = (LinearLayout) convertView.findViewById(R.id.cates_content);
		        convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.cates_value.setText(mList.get(position).value);
			final int temp=position;
			// The listener sits on cates_content and is rebound on every call, so a recycled cell
			// opens the URL of the item now at its position.
			holder.cates_content.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NdWrapAnalytics.onEvent(mContext, 181035);
					Intent intent = new Intent(mContext, CategoryActivity.class);
					intent.putExtra("URL", mList.get(temp).url.toString());
					mContext.startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Caches a category cell's two views in the cell's tag so getView skips findViewById when a
	 * cell is reused.
	 */
	class ViewHolder {
    	TextView cates_value;
    	LinearLayout cates_content;
    }

}
