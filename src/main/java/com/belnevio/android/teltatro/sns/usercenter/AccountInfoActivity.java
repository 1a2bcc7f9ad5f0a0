/*
 * Account screen showing the user's name, a point balance fetched through TeltatroSdk, four table
 * entries and a logout button. The balance is requested in onCreate and again after a successful
 * top-up returns through onActivityResult. Logout is refused until the balance request has
 * reported success or failure through mBalanceRequestDone. Confirmed logout goes through
 * LoginOutHelper, which reports back to this activity's OnLoginOutListener methods; success clears
 * LoginHelper.member and closes the screen. Any exception during onCreate also closes it.
 */
package com.belnevio.android.teltatro.sns.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.sessionmanage.ILogin;
import com.belnevio.android.teltatro.sessionmanage.LoginHelper;
import com.belnevio.android.teltatro.sessionmanage.LoginOutHelper;
import com.belnevio.android.teltatro.tableview.widget.UITableView;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.teltatro.lib.module.result.TradingResult;
import com.teltatro.lib.network.handler.GetUserSurplusHandler;
import com.teltatro.sdk.module.ConfValue;
import com.teltatro.sdk.TeltatroSdk;
import com.teltatro.sdk.widget.TeltatroToast;

import java.io.IOException;

/**
 * @类名: AccountInfoActivity
 * @简述：我的账户
 * @详细描述:我的账户
 * 
 */
public class AccountInfoActivity extends Activity implements ILogin.OnLoginOutListener {

	/**
	 * One SDK instance serves both the top-up screen and the balance requests.
	 */
	private TeltatroSdk mTeltatroSdk = new TeltatroSdk("YOUR_TELTATRO_APP_KEY");  //Sdk的初始化

	private Context mContext;

	private String mName;

	private UITableView mTableView;

	private TextView mTvName, mTextMoney;

	private Button mBtLoginOut;
	
	/**
	 * Set by either balance callback; until then the logout button only shows a wait toast.
	 */
	private boolean mBalanceRequestDone = false;
	
	private int tvTitleColor = 0xff555858;

	/**
	 * Stays -1 until a balance is read, so PayActivity can receive -1 as "amount".
	 */
	private int mAmount = -1;

	private final int REQUEST_SETPASSWORD_SUCCESS = 20;// 修改密码返回

	private final String CLIENT_ID = "YOUR_CLIENT_ID"; // 客户端Id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			mContext = this;
			setContentView(R.layout.usercenter_account_info);
			mName = getIntent().getStringExtra("name");
			initView();
			getUserMoney();
		} catch (Exception e) {
			e.printStackTrace();
			// Any setup failure closes the screen; for example, a null LoginHelper.member makes
			// the canEdit call in initView throw and ends up here.
			finish();
		}

	}

	private void initView() {
		mTvName = (TextView) findViewById(R.id.tv_name);
		mTextMoney = (TextView) findViewById(R.id.tv_top_number);
		mBtLoginOut = (Button) findViewById(R.id.bt_loginout);
		
		mTableView = (UITableView) findViewById(R.id.tableview);
		mTableView.addBasicItem(
				R.drawable.usercenter_icon_personal_info,
				getString(R.string.usercenter_personal_info),null,tvTitleColor);
		mTableView.addBasicItem(
				R.drawable.usercenter_icon_set_password,
				getString(R.string.usercenter_set_password_title),null,tvTitleColor,LoginHelper.member.canEdit() ? View.VISIBLE
						: View.GONE);
		mTableView.addBasicItem(
				R.drawable.usercenter_icon_mybalance,
				getString(R.string.user_budget_deposit),null,tvTitleColor);
		mTableView.addBasicItem(
				R.drawable.usercenter_icon_transaction_record,
				getString(R.string.usercenter_transaction_record),null,tvTitleColor);
		mTableView
				.setClickListener(new UITableView.ClickListener() {
					@Override
					public void onClick(int index) {
						// The indexes follow the order of the addBasicItem calls: 0 personal info,
						// 1 set password, 2 top-up, 3 transaction records.
						switch (index) {
						case 0:
							Intent i = new Intent(mContext,PersonalInfoActivity.class);
							i.putExtra("name", mName);
							startActivity(i);
							break;
						case 1:
							startActivityForResult(new Intent(mContext,SetPasswordActivity.class),REQUEST_SETPASSWORD_SUCCESS);
							break;
						case 2:
							try {
								mTeltatroSdk.prepaid(AccountInfoActivity.this, CLIENT_ID);  //Sdk的储值界面的跳转
							} catch (IOException e) {
								e.printStackTrace();
								TeltatroToast.show(mContext, "儲值失敗");
							}
							break;
						case 3:
							Intent intent3 = new Intent(mContext,PayActivity.class);
							intent3.putExtra("name", mName);
							intent3.putExtra("amount", mAmount);
							startActivity(intent3);
							break;
						}
					}
				});
		mTableView.commitNoCorner();
		setDate();
	}

	private void setDate() {
		ActionBarUtility.initTitle(this, R.string.usercenter_account);
		if (!TextUtils.isEmpty(mName)) {
			mTvName.setText(mName);
		}

		mBtLoginOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout opens only after the balance request has finished, whether it succeeded
				// or failed.
				if(mBalanceRequestDone){
					logout();
				}else{
					ToastUtil.showToast(mContext, R.string.please_wait);
				}
			}
		});
	}

	@Override
	public void OnLoginOutSuccess() {
		// Clearing the shared member also marks the user as logged out for other code that reads
		// LoginHelper.member.
		LoginHelper.member = null;
		finish();
	}

	/**
	 * A failed logout does nothing, and the screen stays open.
	 */
	@Override
	public void OnLoginOutFail() {

	}

	private void logout() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.usercenter_account_login_out_title));
		dialog.setMessage(R.string.usercenter_account_login_out_tip);
		dialog.setPositiveButton(R.string.usercenter_account_login_out_title,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passing this activity as the listener routes the result to
						// OnLoginOutSuccess or OnLoginOutFail.
						new LoginOutHelper(mContext,
								AccountInfoActivity.this).loginOut();
					}
				});
		dialog.setNegativeButton(R.string.usercenter_cancle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled screen, change nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_SETPASSWORD_SUCCESS) {							    
				// After a successful password change the account screen closes.
				finish();
			} else if (requestCode == ConfValue.REQUEST_PREPAID) { // 储值返回
				// The refresh leaves mBalanceRequestDone true from the earlier request, so logout
				// stays available while it runs.
				getUserMoney();
				TeltatroToast.show(mContext, "儲值成功");
			}
		}
	};

	private void getUserMoney() {
		try {
			 // Sdk的获取点数
			mTeltatroSdk.getUserSurplus(mContext,
					new GetUserSurplusHandler() {
				
						@Override
						public void onPreTask() {

						}

						@Override
						public void onLoading() {

						}

						@Override
						public void onFailed(String message) {
							mTextMoney.setText("讀取失敗");
							// A failure still unlocks logout.
							mBalanceRequestDone = true;
						}

						@Override
						public void onCompleted(TradingResult result) {
							// A null result or an amount of -1 counts as a read failure. An amount
							// of 120 shows as "120點". Either way, mBalanceRequestDone is set, so logout becomes
							// possible.
							if (result != null
									&& result.getAmount() != -1) {
								mAmount = result.getAmount();
								mTextMoney.setText(new StringBuilder(String
										.valueOf(mAmount)).append("點")
										.toString());
							} else {
								mTextMoney.setText("讀取失敗");
							}
							mBalanceRequestDone = true;
						}
					});
		} catch (Exception e) {
			// If starting the request throws, the error is only logged; on the first call
			// mBalanceRequestDone stays false and logout stays blocked.
			e.printStackTrace();
		}

	}
}
