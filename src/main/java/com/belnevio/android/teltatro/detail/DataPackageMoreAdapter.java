/*
 * List adapter for the recommended data package screen. doRequest fetches the URL, turns each JSON
 * object of the returned array into a DataPackageBean and appends the collected beans to the list.
 * Binding is split into three steps. setViewContent fills the text and icon and resets the button.
 * setOnScrollIdleView loads the icon, wires the button and refreshes its state and progress.
 * setOnScrollViewContent only refreshes the state text. A button click first fetches download
 * details when a bean has no URL or a resource ID of 0, then runs the state action.
 */
package com.belnevio.android.teltatro.detail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.bean.DataPackageBean;
import com.belnevio.android.teltatro.business.DataPackageBusiness;
import com.belnevio.android.teltatro.business.DataPackageStateBusiness;
import com.belnevio.android.teltatro.common.absListViewAdapter.AbsListViewAdapter;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.detail.handle.DataPackageActionHandle;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.RemoteImage;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.teltatro.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 推荐数据包Adapter
 */
public class DataPackageMoreAdapter extends
		AbsListViewAdapter<DataPackageBean, DataPackageMoreAdapter.ViewHolder> {
	/**
	 * Collects every parsed bean; the whole list goes to appendData after a fetch parses without
	 * error.
	 */
	private List<DataPackageBean> mList = new ArrayList<DataPackageBean>();
	/**
	 * Copied into each clicked bean, replacing any identifier parsed from JSON.
	 */
	private String appIdentifier;

	public DataPackageMoreAdapter(Context context, ListView listView,
			String url, String appIdentifier) {
		super(context, listView, url);
		UiHelper.updateDataPackageProgress(listView);
		this.appIdentifier = appIdentifier;
	}

	@Override
	protected void doRequest(String url) {
		// Only onSuccess(Object) does work of its own; the other overrides pass straight through
		// to DataPackageActionHandle.
		FetchDataHelper.request(url, new DataPackageActionHandle() {
			@Override
			protected void onSuccess() {
				super.onSuccess();
			}

			@Override
			protected void onFailure(Throwable exception) {
				super.onFailure(exception);
			}

			@Override
			protected void onReceivedData(String response) {
				super.onReceivedData(response);
			}

			@Override
			protected void onSuccess(Object obj) {
				try {
					// obj must be a JSONArray; a wrong type or a bad element is caught and
					// printed, leaving the beans parsed before it in mList without calling
					// appendData.
					JSONArray json = (JSONArray) obj;
					DataPackageBean item;
					for (int i = 0, len = json.length(); i < len; i++) {
						item = new DataPackageBean();
						item.initDataFromJson(json.getJSONObject(i));
						mList.add(item);
					}
					appendData(mList, true, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after parsing, whether parsing succeeded or not.
				super.onSuccess(obj);
			}
		});
	}

	@Override
	protected void setViewContent(ViewHolder holder, DataPackageBean info,
			int position) {
		holder.nameView.setText(info.name);
		// The format string gets rslt and the size as formatted by StringUtil.formatSize.
		holder.rslt_size_View
				.setText(mContext.getString(2131297279,
						info.rslt, StringUtil.formatSize(Long
								.valueOf(info.size))));
		PandaImageHelper.load(holder.icon, RemoteImage.getListIcon(info.icon),
				2130838036);
		if (info.isRecommend) {
			holder.isRecommed.setVisibility(View.VISIBLE);
		} else {
			holder.isRecommed.setVisibility(View.GONE);
		}
		// A bean without match info shows a fixed string instead.
		if (TextUtils.isEmpty(info.matchInfo)) {
			holder.matchInfo.setText(mContext
					.getString(2131297274));
		} else {
			holder.matchInfo.setText(info.matchInfo);
		}
		// Every bind resets the button; setOnScrollIdleView then sets its state again.
		holder.stateView.resetButton();
	}

	@Override
	protected void setOnScrollIdleView(final ViewHolder holder,
			final DataPackageBean info, int position) {
		final ProgressButton pb = holder.stateView;
		PandaImageHelper.load(holder.icon, RemoteImage.getListIcon(info.icon),
				2130838036);
		holder.stateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d("resID:" + info.resId + "downloadUrl:"
						+ info.downloadUrl + "appIdentifier:"
						+ info.appIdentifier);
				// The adapter's identifier overwrites the bean's before any request, so later
				// state actions use the identifier given to this screen.
				info.appIdentifier = appIdentifier;
				// Download details are fetched first when the URL is empty or the resource ID is
				// 0; otherwise the action runs at once.
				if (TextUtils.isEmpty(info.downloadUrl) || info.resId == 0) {
					// 缺少下载地址时先向后台请求数据包下载信息
					DataPackageBusiness.requestDownloadDataPackage(
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// On a what of 0, the action runs only if the adapter's app
									// identifier is non-empty; other values show a toast.
									if (msg.what == 0) {
										if (info != null
												&& !TextUtils
														.isEmpty(appIdentifier)) {
											// The button is tagged with info.resId before the
											// action runs, just as on the direct path below.
											pb.setTag(info.resId);
											DataPackageStateBusiness
													.excuteFunciton(mContext,
															info, pb);
											UiHelper.updateDataPackageProgress(pb);
										}
									} else {
										ToastUtil
												.showToast(
														mContext,
														mContext.getString(2131297271));
									}
									super.handleMessage(msg);
								}
							}, info);
				} else {
					pb.setTag(info.resId);
					DataPackageStateBusiness.excuteFunciton(mContext, info, pb);
					UiHelper.updateDataPackageProgress(pb);
				}
			}
		});
		// Every idle bind tags the button with its bean's resource ID and redraws the state text
		// and progress for that bean.
		holder.stateView.setTag(info.resId);
		DataPackageStateBusiness.setStateText(info, pb);
		UiHelper.updateProgress(mListView, info);
	}

	@Override
	protected void setOnScrollViewContent(ViewHolder holder,
			DataPackageBean info, int position) {
		// While scrolling, only the state text is refreshed; icon loading and click wiring happen
		// in setOnScrollIdleView.
		DataPackageStateBusiness.setStateText(info, holder.stateView);
	}

	@Override
	protected View createItem() {
		return View.inflate(mContext, 2130903156, null);
	}

	@Override
	protected ViewHolder initHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		// The icon view is found through the SDK's R class; the other views are found by raw ID.
		holder.icon = (ImageView) convertView.findViewById(R.id.icon);
		holder.nameView = (TextView) convertView.findViewById(2131231123);
		holder.stateView = (ProgressButton) convertView
				.findViewById(2131230955);
		holder.rslt_size_View = (TextView) convertView
				.findViewById(2131231210);
		holder.isRecommed = (TextView) convertView
				.findViewById(2131231209);
		holder.matchInfo = (TextView) convertView
				.findViewById(2131231211);
		return holder;
	}

	/**
	 * Views of one row, found once in initHolder and reused on each bind.
	 */
	public class ViewHolder {
		public ImageView icon;
		public TextView nameView;
		public TextView rslt_size_View;
		public ProgressButton stateView;
		public TextView isRecommed;
		public TextView matchInfo;
	}
}
