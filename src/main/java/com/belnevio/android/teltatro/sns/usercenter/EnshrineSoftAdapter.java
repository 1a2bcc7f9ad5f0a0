/*
 * List adapter for favourite apps, built on SoftWebAdapter. Each row replaces its state view with
 * a remove button. Tapping it sends an EnshrineBusiness request of type 2 for that app's resId; on
 * success the bean is dropped from mBeanList, the list is refreshed and EVENT_TYPE_COLLECT is
 * fired. Tapping a row opens DetailActivity with the bean's detailUrl. Install and app-change
 * events clear the AppStateBusiness cache and redraw the rows.
 */
package com.belnevio.android.teltatro.sns.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.business.EnshrineBusiness;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.WaitingView;

public class EnshrineSoftAdapter extends SoftWebAdapter implements SystemEvent.EventListener {
	/**
	 * One EnshrineBusiness is reused for every removal; doAction resets its resId and request type
	 * before each request.
	 */
	EnshrineBusiness mEnshrineBusiness = new EnshrineBusiness(0);
	
	public EnshrineSoftAdapter(Context context, ListView listView, String url) {
		super(context, listView, url);
	}

	@Override
	protected void setViewContent(InstalledSoftHolder holder, final AppBean bean, int position) {
		super.setViewContent(holder, bean, position);

		// Rows show the remove action in place of the install state.
		holder.function.setText(R.string.softmanager_enshrine_remove);
		holder.function.setVisibility(View.VISIBLE);
		holder.state.setVisibility(View.GONE);

		holder.function.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doAction(bean);
			}
		});
	}

	@Override
	protected View createItem() {
		return View.inflate(mContext, R.layout.softmange_softview_other, null);
	}
	
	public void doAction(final AppBean bean) {
		mEnshrineBusiness.resetResId(bean.resId);
		mEnshrineBusiness.setRequestType(2);
		
		WaitingView.showProgress(mContext);
		// The handler is created here, so its message is handled on the thread that called
		// doAction.
		mEnshrineBusiness.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				WaitingView.cancelProgress();
				// what 0 means success; any other value shows a failure tip and leaves the list
				// unchanged.
				if(msg.what != 0) {
					showTip(R.string.detail_faveorite_failure);
				} else {
					showTip(R.string.usercenter_remove_enshrine_done);
					// Removal matches the bean by equals, so only that entry is dropped before the
					// redraw.
					mBeanList.remove(bean);
					notifyDataSetChanged();
					
					// Lets other listeners know the favourites changed.
					SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_COLLECT);
				}
			}
		});
	}
	
	void showTip(int resId) {
		ToastUtil.showToast(mContext, resId);
	}
	
	@Override
	protected void onDataItemClick(View v, int position) {
		// getItem comes from SoftWebAdapter and gives the AppBean at this row.
		AppBean bean = getItem(position);
		String detailUrl = bean.detailUrl;
		Intent intent = new Intent(mContext, DetailActivity.class);
		intent.putExtra("URL", detailUrl);
		mContext.startActivity(intent);
	}

	// 安装卸载事件
	@Override
	public void onEvent(int eventType, Intent event) {
		// Other event types are ignored; clearing the cache before the redraw makes rows re-read
		// the app state.
		if (eventType == SystemEventConst.EVENT_TYPE_INSTALL 
				|| eventType == SystemEventConst.EVENT_TYPE_APP_CHANGE) {
			AppStateBusiness.clearCache();
			this.notifyDataSetChanged();
		}
	}
}
