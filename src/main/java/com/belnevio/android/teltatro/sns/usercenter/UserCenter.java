package com.belnevio.android.teltatro.sns.usercenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;

/**
 * 我的 首页顶部的用户中心：未登录时提示登录，已登录时显示账户名并进入我的账户(AccountInfoActivity)
 */
public class UserCenter implements SystemEvent.EventListener {

	private Context mContext;
	private View mView;
	private TextView mTvName;
	private Button mBtAction;

	/**
	 * Registers for login changes here; the owner must call unregisterEvent when done.
	 */
	public UserCenter(Context context) {
		mContext = context;
		mView = View.inflate(mContext, R.layout.sns_user_center, null);
		mTvName = (TextView) mView.findViewById(R.id.tv_user_name);
		mBtAction = (Button) mView.findViewById(R.id.bt_user_action);
		mBtAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAction();
			}
		});
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_LOGIN_CHANGE, this);
	}

	/**
	 * Returns the same view each time, refreshed to the current login state.
	 */
	public View getView() {
		refresh();
		return mView;
	}

	private void refresh() {
		if (SessionBusiness.getInstance().isLogined()) {
			mTvName.setText(SessionBusiness.getInstance().getUserAccount());
			mBtAction.setText(R.string.usercenter_account);
		} else {
			mTvName.setText(R.string.usercenter_not_login);
			mBtAction.setText(R.string.usercenter_login);
		}
	}

	private void onAction() {
		if (SessionBusiness.getInstance().isLogined()) {
			Intent intent = new Intent(mContext, AccountInfoActivity.class);
			intent.putExtra("name", SessionBusiness.getInstance().getUserAccount());
			mContext.startActivity(intent);
		} else {
			// The login change event refreshes the view once the sign-in ends.
			SessionBusiness.getInstance().login(null);
		}
	}

	@Override
	public void onEvent(int type, Intent data) {
		if (type == SystemEventConst.EVENT_TYPE_LOGIN_CHANGE) {
			refresh();
		}
	}

	/**
	 * 取消事件监听
	 */
	public void unregisterEvent() {
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_LOGIN_CHANGE, this);
	}
}
