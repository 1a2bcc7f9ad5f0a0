/*
 * Shows a list of recommended apps that arrives as the serialized intent extra "data" and keeps
 * each row's install button in step with app state changes. onCreate reads the extras and calls
 * initView, which builds a ListView in code and adds it to content_layout. The inner adapter fills
 * the rows. Its constructor registers the adapter with SystemEvent for install, uninstall,
 * app-change and upgrade events. onDestroy removes those four registrations. A row click opens
 * DetailActivity with the app's detailUrl, and a click on the row's button goes to
 * AppStateBusiness.excuteFunction.
 */
package com.belnevio.android.teltatro.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.business.AppTypeBusiness;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.teltatro.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多推荐应用列表
 */
public class MoreRecommendActivity extends NdAnalyticsActivity {

	/** 上下文对象 */
	Context mContext = null;
	/** 填充内容的View */
	LinearLayout mContentLayout;
	/** 分组中App列表 */
	List<AppBean> mAppBeans = new ArrayList<AppBean>();
	/** 分组ID */
	int mGroupActivityId;
	/** 列表适配器 */
	MoreRecommendListAdapter mAdapter;

	/**
	 * Any exception during setup is only printed, so the activity can stay open with a partly
	 * built view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			mContext = this;
			setContentView(2130903189);
			// activity ID
			mGroupActivityId = getIntent().getIntExtra("GROUPID", 0);
			// The unchecked cast replaces the empty default list; the adapter later keeps this
			// same list reference rather than a copy made here.
			mAppBeans = (List<AppBean>) getIntent().getSerializableExtra("data");
			initView();
			setIsScrollFinish(true);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Unregisters the four listeners that the adapter constructor added. Setting mAdapter to null
	 * makes a repeated call skip the removals.
	 */
	@Override
	protected void onDestroy()
	{
		if (mAdapter != null) {
			SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_INSTALL, mAdapter);
			SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNINSTALL, mAdapter);
			SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, mAdapter);
			SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UPGRADE, mAdapter);
			mAdapter = null;
		}
		super.onDestroy();
	}

	/**
	 * 设置控件数据，方法
	 */
	private void initView()
	{
		// 返回实现方法
		ActionBarUtility.initTitle(this, 2131297256, new ActionBarUtility.OnBackListener() {
			@Override
			public void onBackFinish()
			{
				finish();
			}
		});
		// content_layout must exist in the layout set in onCreate, or the addView call below
		// throws and the onCreate catch swallows it.
		mContentLayout = (LinearLayout) findViewById(R.id.content_layout);
		// 埋点
		NdWrapAnalytics.onEvent(mContext, 110106);
		// 创建CONTENT 显示内容
		LinearLayout mViews = getGuessYouLikeListView(this);
		mContentLayout.addView(mViews);
	}

	/**
	 * 返回包含猜你喜欢的应用列表的布局
	 * @param context
	 *            上下文
	 */
	private LinearLayout getGuessYouLikeListView(Context context)
	{
		// The list is built in code rather than inflated, so all of its divider and fading
		// settings are applied here.
		ListView listView = new ListView(context);
		listView.setCacheColorHint(0);
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(false);
		// 设置上下线的图片
		listView.setDivider(context.getResources().getDrawable(2130838371));
		// 去掉上下线的黑边
		listView.setVerticalFadingEdgeEnabled(false);
		// 添加ListView的布局属性：宽填充父窗体，高填充父窗体
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// Two separate but identical FILL_PARENT params objects: one for the list and one for its
		// centering wrapper.
		ViewGroup.LayoutParams listParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		listView.setLayoutParams(layoutParams);
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(listParams);
		ll.setGravity(Gravity.CENTER);
		ll.addView(listView);

		// The adapter is kept in mAdapter so that onDestroy can unregister the SystemEvent
		// listeners that this constructor registers.
		MoreRecommendListAdapter adapter = new MoreRecommendListAdapter(context, mAppBeans, listView);
		mAdapter = adapter;
		listView.setAdapter(adapter);
		return ll;
	}
	/**
	 * 填充 猜你喜欢的listview的数据，主要完成listview条目中数据的填充
	 */
	public class MoreRecommendListAdapter extends BaseAdapter implements SystemEvent.EventListener {
		Context mContext;
		List<AppBean> mList;
		/** ListView控件 */
		ListView mListView;

		/**
		 * Registration happens as soon as the adapter is constructed, so each instance must be
		 * paired with the removals in onDestroy.
		 */
		public MoreRecommendListAdapter(Context context, List<AppBean> list, ListView listView) {
			mContext = context;
			mList = list;
			mListView = listView;
			SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
			SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
			SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
			SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
		}

		/**
		 * Reads the list passed in, so a null mAppBeans throws here.
		 */
		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Uses the holder pattern: inflated rows store their ViewHolder in the view tag, and
		 * recycled rows read it back instead of repeating the findViewById calls.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if(convertView == null) {
				convertView = View.inflate(mContext, 2130903250, null);
				holder = new ViewHolder();
				holder.icon = (ImageView)convertView.findViewById(R.id.icon);
				holder.appType = (ImageView)convertView.findViewById(R.id.iv_app_type);
				holder.numberView = (TextView)convertView.findViewById(R.id.tv_number);
				holder.nameView = (TextView)convertView.findViewById(R.id.tv_name);
				holder.starLinear = (LinearLayout)convertView.findViewById(R.id.ll_star);
				holder.version_size_View = (TextView)convertView.findViewById(R.id.tv_version_size);
				holder.stateView = (ProgressButton)convertView.findViewById(R.id.btn_install);
				holder.reDemand =(TextView)convertView.findViewById(R.id.red_demand);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Both click listeners are set again on every bind and capture this position's bean;
			// otherwise a recycled row would act on the app it showed before.
			final AppBean info = mList.get(position);
			//==============设定应用的状态
			//应用按钮
			final ProgressButton pb = holder.stateView;
			//应用名称
			holder.nameView.setText(info.name);
			//应用图标
			PandaImageHelper.load(holder.icon,info.logo,2130838036);
			//监听事件，是否跳转至应用改详情页
			convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only the detail URL is passed to DetailActivity as the "URL" extra.
							String url = info.detailUrl;
							Intent intent = new Intent(mContext, DetailActivity.class);
							intent.putExtra("URL",url);
							mContext.startActivity(intent);
						}
					});
			//监听事件，是否安装
			holder.stateView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// After the state action runs, the progress display is refreshed across the
					// whole list, not only for this button.
					AppStateBusiness.excuteFunction(mContext, info, pb);
					UiHelper.updateAppProgress(mListView);
				}
			});
			// The button is reset and then tagged with this app's resId before setBtnText and
			// updateAppProgress run, so a recycled button does not keep the previous app's state.
			holder.stateView.resetButton();
			holder.stateView.setTag(info.resId);
			//按钮上显示文本
			AppStateBusiness.setBtnText(mContext, info, holder.stateView);
			UiHelper.updateAppProgress(mListView);
			//=================填充数据
			//序号
			holder.numberView.setText(mContext.getString(2131296838, info.number));

			// A speciesType of 2 forces the type icon visible with a fixed image. Each branch sets
			// the button background, so recycled rows never keep the other branch's look.
			if (info.speciesType == 2) {
				holder.appType.setVisibility(View.VISIBLE);
				holder.appType.setBackgroundResource(2130838043);
				holder.stateView.setBackgroundResource(2130838363);
			} else {
				//应用类型：是游戏，免费……
				AppTypeBusiness.showType(holder.appType,info.appType);
				holder.stateView.setBackgroundResource(2130837851);
			}
			//版本号与大小
			AppStateBusiness.setVersionSizeText(mContext, info, holder.version_size_View,12);
			//星级
			UiHelper.composeStarView(mContext,holder.starLinear,info.star,2130838442,2130838445);

			// The note is shown only for non-null, non-empty text that is not the literal string
			// "null". For example, "null" hides the view. The GONE branch keeps a recycled row
			// from showing stale text.
			if (info.reDemand != null && info.reDemand.length() !=0 && !"null".equals(info.reDemand)) {
				holder.reDemand.setVisibility(View.VISIBLE);
				holder.reDemand.setText(info.reDemand);
			} else {
				holder.reDemand.setVisibility(View.GONE);
			}
			return convertView;
		}
		/**
		 * 应用监听事件，当应用发生变化，则刷新列表以更新按钮状态
		 Intent deta:
		 deta.putExtra("packageName", packageName);
		 deta.putExtra("multiple",isMultiple);
		 */
		@Override
		public void onEvent(int event, Intent deta) {
			// Errors while handling an event are printed and otherwise ignored.
			try {
				String packageName = null;
				boolean isMultiple = false;
				// A null Intent leaves packageName null and isMultiple false, so the loop below
				// finds no match and the list is not refreshed.
				if(deta != null) {
					isMultiple = deta.getBooleanExtra("multiple", false);
					packageName = deta.getStringExtra("packageName");
				}
				// Upgrade events are also registered, but they fall outside this condition and
				// cause no refresh.
				if (event == SystemEventConst.EVENT_TYPE_INSTALL
						|| event == SystemEventConst.EVENT_TYPE_UNINSTALL
						|| event == SystemEventConst.EVENT_TYPE_APP_CHANGE) {
					if(!isMultiple){
						for(AppBean info : mList){
							// Compares the event's package with each bean's identifier and
							// refreshes once at the first match, then returns.
							if(packageName!=null && packageName.equals(info.identifier)){
								this.notifyDataSetChanged();
								return;
							}
						}
					}else{
						// A multi-package event refreshes the list without checking which packages
						// changed.
						this.notifyDataSetChanged();
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		/**
		 * listview 条目对象的引用
		 */
		public class ViewHolder {
			/** 应用图标 */
			public ImageView icon;
			/** 应用名称 */
			public TextView nameView;
			/** 安装按钮 */
			public ProgressButton stateView;
			/** 版本与大小 */
			public TextView version_size_View;
			/** 推荐说明 */
			public TextView reDemand;
			/**
			 * 序号
			 */
			public TextView numberView;
			/**
			 应用类型：游戏／免费，自定义类型，影响显示的图片
			 */
			public ImageView appType;

			/**
			 * 星级
			 */
			public LinearLayout starLinear;
		}
	}
}
