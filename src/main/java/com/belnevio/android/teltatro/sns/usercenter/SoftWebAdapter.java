package com.belnevio.android.teltatro.sns.usercenter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.common.DataResult;
import com.belnevio.android.teltatro.common.absListViewAdapter.AbsAppListViewAdapter;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.net.FetchListHandle;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.widget.ProgressButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从网络分页加载的软件列表适配器：每行显示图标、名称、版本大小和下载状态按钮；
 * 附加功能按钮默认隐藏，行布局由子类的createItem提供
 */
public abstract class SoftWebAdapter extends AbsAppListViewAdapter<InstalledSoftHolder> {

	/**
	 * @param context  上下文
	 * @param listView 初始化需要设置的listview
	 * @param url      访问的基础链接
	 */
	public SoftWebAdapter(Context context, ListView listView, String url) {
		super(context, listView, url);
	}

	/**
	 * 基础链接网络请求
	 */
	@Override
	protected void doRequest(String url) {
		FetchDataHelper.request(url, new FetchListHandle<AppBean>() {

			@Override
			public AppBean parseItem(JSONObject object) throws JSONException {
				AppBean appBean = new AppBean();
				appBean.initDataFromJson(object);
				return appBean;
			}

			@Override
			public void onSuccessed(DataResult<AppBean> result) {
				appendData(result.list, result.last, result.index);
			}

			@Override
			public void onError(int errorCode, String msg) {
				notifyRequestError(msg);
			}
		});
	}

	/** 填充view */
	@Override
	protected void setViewContent(InstalledSoftHolder holder, final AppBean bean, int position) {
		holder.name.setText(bean.name);
		AppStateBusiness.setVersionSizeText(mContext, bean, holder.versionSize, 12);
		PandaImageHelper.load(holder.icon, bean.logo, R.drawable.default_app_icon);

		// Rows are recycled, so the function button is hidden again on every bind.
		holder.function.setVisibility(View.GONE);
		holder.function.setOnClickListener(null);

		final ProgressButton pb = holder.state;
		holder.state.setVisibility(View.VISIBLE);
		holder.state.resetButton();
		holder.state.setTag(Integer.valueOf(bean.resId));
		AppStateBusiness.setBtnText(mContext, bean, holder.state);
		holder.state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppStateBusiness.excuteFunction(mContext, bean, pb);
				UiHelper.updateAppProgress(mListView);
			}
		});
	}

	/** 创建 ViewHolder 对象 */
	@Override
	protected InstalledSoftHolder initHolder(View convertView) {
		InstalledSoftHolder holder = new InstalledSoftHolder();
		holder.icon = (ImageView) convertView.findViewById(R.id.soft_icon);
		holder.name = (TextView) convertView.findViewById(R.id.soft_name);
		holder.versionSize = (TextView) convertView.findViewById(R.id.soft_version_size);
		holder.state = (ProgressButton) convertView.findViewById(R.id.soft_state);
		holder.function = (Button) convertView.findViewById(R.id.soft_function);
		return holder;
	}
}
