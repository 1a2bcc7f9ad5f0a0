/*
 * List adapter for one app's version history, driven by AbsAppListViewAdapter. doRequest fetches
 * JSON whose "Result" has an optional "appInfo" header and an "items" array; each item becomes an
 * AppBean added through appendData. When there are items, the header views in the activity (root,
 * icon, tv_name, ll_star) are filled from the parsed header. Row binding is split three ways:
 * setViewContent sets text and background, setOnScrollIdleView wires the button and progress, and
 * setOnScrollViewContent updates only the button text while scrolling. Network and parse failures
 * both call notifyRequestError.
 */
package com.belnevio.android.teltatro.detail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.common.absListViewAdapter.AbsAppListViewAdapter;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.net.ActionHandler;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.UrlImage;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.teltatro.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 详细历史信息，列表适配器
 */
public class SoftHistoryAdapter extends AbsAppListViewAdapter<SoftHistoryAdapter.ViewHolder> implements SystemEvent.EventListener {

	public SoftHistoryAdapter(Context context, ListView listView, String url) {
		super(context, listView, url);
	}

	/**
	 * Both handler callbacks report back through the base class, either with appendData or with
	 * notifyRequestError.
	 */
	protected void doRequest(String url) {
		FetchDataHelper.request(url, new ActionHandler() {
			@Override
			protected void onFailure(Throwable error) {
				// 如果网络请求出现异常
				notifyRequestError();
			}

			// The list belongs to this handler instance; a new handler and list are created for
			// each doRequest call.
			List<AppBean> mList = new ArrayList<AppBean>();

			@Override
			public void onSuccess(Object response) {
				try {
					JSONObject jb = (JSONObject) response;
					JSONObject Result = jb.getJSONObject("Result");
					// optJSONObject leaves app unchanged when "appInfo" is absent, whereas
					// getJSONObject("Result") and getJSONArray("items") throw when missing and
					// land in the catch.
					JSONObject info = Result.optJSONObject("appInfo");
					if (info != null) {
						app = new AppInfo();
						app.identifier = info.optString("identifier");
						app.name = info.optString("name");
						app.detailUrl = info.optString("detailUrl");
						app.star = info.optInt("star");
						app.icon = info.optString("icon");
					}
					JSONArray Items = Result.getJSONArray("items");
					int arrayLength = Items.length();
					for (int i = 0; i < arrayLength; i++) {
						//单个Item的数据。反序列化到AppBean对象中
						AppBean bean = new AppBean();
						JSONObject itemJobject = Items.getJSONObject(i);
						bean.initDataFromJson(itemJobject);
						mList.add(bean);
					}
					appendData(mList, true, 0);
					// The header is shown only when at least one version came back; with zero
					// items, root keeps its layout visibility.
					if (arrayLength > 0 ) {
						// The cast requires the adapter to be built with an Activity context, as
						// SoftHistoryActivity does, because the header views live in that
						// activity.
						Activity act = (Activity) mContext;
						View v1 = act.findViewById(R.id.root);
						v1.setVisibility(View.VISIBLE);
						ImageView iv = (ImageView) act.findViewById(R.id.icon);
						PandaImageHelper.load(iv,new UrlImage( app.icon),2130838036);
						TextView tv = (TextView) act.findViewById(R.id.tv_name);
						tv.setText(app.name);
						LinearLayout starll = (LinearLayout) act.findViewById(R.id.ll_star);
						UiHelper.composeStarViewInList(mContext, starll, app.star);
					}
				} catch (Exception ex) {
					// 如果由于解析Json数据，或者下载图片出现异常，则触发异常
					// 并结束请求函数
					notifyRequestError();
					return;// error return
				}
			}
		});
	}

	/**
	 * 设置View的资源数据。<br>
	 * 该方法主要作用是为View设置数据(赋值)，文字、图片位图数据 或者触发动画都应当在这里进行<br>
	 * 
	 * <b>注意：</b>应用列表中影响列表显示行数的一些特殊控件，不应在这个方法里加载那些耗费资源的数据，这些相同特殊控件如：日历项目的日期选择部分等等
	 * 应该遵循先显示文字，在适当的情况下加载位图资源，加载完毕将其更新到指定的ViewHolder holder 中
	 * 
	 * @param holder
	 *            ViewHolder 视图数据结构
	 * @param bean
	 *            AppBean 视图相关的ListView Item联动数据
	 * @param position
	 *            int 本次缓存的资源ListView Item Index位置索引
	 */
	@Override
	protected void setViewContent(ViewHolder holder, AppBean bean, int position) {
		// The version name is formatted into a string resource for the title field.
		holder.versionView.setText(mContext.getString(2131297281, bean.versionName));
		holder.dateView.setText(bean.updateTime);
		holder.sizeView.setText(bean.size);
		// A speciesType of 2 picks a different button background, and both branches set one so
		// that recycled rows stay consistent.
		if (bean.speciesType == 2) {
			holder.stateView.setBackgroundResource(2130838363);
		}else{
			holder.stateView.setBackgroundResource(2130837851);
		}
		holder.stateView.resetButton();
	}

	/**
	 * 列表滚动闲置时，更新按钮信息数据，并提示更新进度条
	 * 
	 * @param holder
	 * @param bean
	 * @param position
	 */
	@Override
	protected void setOnScrollIdleView(ViewHolder holder, final AppBean bean, int position) {
		// Captures this row's bean and button for the click handler; the listener is set again
		// whenever the row is bound at scroll-idle time.
		final ProgressButton pb = holder.stateView;
		holder.stateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppStateBusiness.excuteFunction(mContext, bean, pb);
				UiHelper.updateAppProgress(pb);
			}
		});

		// The button is tagged with the resource id before its text and progress are refreshed, so
		// it matches this row's app.
		holder.stateView.setTag(bean.resId);
		//按钮上显示文本
		AppStateBusiness.setBtnText(mContext, bean, holder.stateView);
		UiHelper.updateAppProgress(mListView);
	}

	/**
	 * 列表处于非闲置状态填充数据。尽可能快的加载数据，联动该方法，让显示的数据向应用状态靠近即可。<br>
	 * 1、只进行文字相关的数据设置。<br>
	 * 2、根据当前应用的状态进行相关的判断，修改相关字段。<br>
	 * 
	 * <br>
	 * 本函数不可以更新图片，不可以进行I/O操作。<br>
	 * 
	 * <b>注意：</b>由于UI刷新频率较高，所以建议这里更新的数据应当与前次进行比较，如果是一样的就不用进行文字设置了。<br>
	 * 
	 * @param holder
	 * @param bean
	 * @param position
	 */
	@Override
	protected void setOnScrollViewContent(ViewHolder holder, AppBean bean, int position) {
		// Only the button text is set here, keeping scroll-time binding light.
		AppStateBusiness.setBtnText(mContext, bean, holder.stateView);
	}

	@Override
	protected View createItem() {
		return View.inflate(mContext, 2130903161, null);
	}

	@Override
	protected ViewHolder initHolder(View convertView) {
		// Rows come from createItem's layout; tv_name holds the version text here, not the app
		// name.
		ViewHolder holder = new ViewHolder();
		holder.stateView = (ProgressButton) convertView.findViewById(R.id.btn_install);// 应用按钮
		holder.versionView = (TextView) convertView.findViewById(R.id.tv_name);// 版本号
		holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);// 日期
		holder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
		return holder;
	}

	/**
	 * Header data for the app taken from "appInfo"; it is filled only when that object is present.
	 */
	class AppInfo {
		public String identifier;
		public String name;
		public String detailUrl;
		public int star;
		public String icon;
	}

	public class ViewHolder {
		public TextView dateView;
		public TextView sizeView;
		public ProgressButton stateView;
		public TextView versionView;
	}

	/**
	 * Set by the success handler and read when filling the activity header.
	 */
	protected AppInfo app;
}
