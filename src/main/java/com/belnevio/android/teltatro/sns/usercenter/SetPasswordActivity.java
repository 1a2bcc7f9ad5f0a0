package com.belnevio.android.teltatro.sns.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.sessionmanage.LoginBusniess;
import com.belnevio.android.teltatro.sessionmanage.LoginHelper;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.teltatro.lib.network.handler.ChangePasswordHandler;

/**
 * @类名: SetPasswordActivity
 * @简述：修改密码
 * @详细描述: 输入原密码和两次新密码，通过SDK的会员接口修改。成功后返回RESULT_OK，并结束本地登录状态（SDK已清除登录信息，需用新密码重新登录）
 */
public class SetPasswordActivity extends Activity {

	private EditText mEtOldPassword, mEtNewPassword, mEtConfirmPassword;

	private Button mBtSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_set_password);
		ActionBarUtility.initTitle(this, R.string.usercenter_set_password_title);
		mEtOldPassword = (EditText) findViewById(R.id.et_old_password);
		mEtNewPassword = (EditText) findViewById(R.id.et_new_password);
		mEtConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
		mBtSubmit = (Button) findViewById(R.id.bt_submit);
		mBtSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String oldPassword = mEtOldPassword.getText().toString();
		String newPassword = mEtNewPassword.getText().toString();
		String confirmPassword = mEtConfirmPassword.getText().toString();
		if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)) {
			ToastUtil.showToast(this, R.string.usercenter_set_password_empty);
			return;
		}
		if (!newPassword.equals(confirmPassword)) {
			ToastUtil.showToast(this, R.string.usercenter_set_password_not_match);
			return;
		}
		// The member API carries the signed-in token; the task itself runs the request off the
		// main thread and reports back on it.
		LoginHelper.getTeltatroSdkInstance().getClient().getMember(this)
				.changePassword(this, oldPassword, newPassword)
				.executeTask(new ChangePasswordHandler() {

					@Override
					public void onPreTask() {
						mBtSubmit.setEnabled(false);
						WaitingView.showProgress(SetPasswordActivity.this);
					}

					@Override
					public void onLoading() {

					}

					@Override
					public void onCompleted(Boolean result) {
						WaitingView.cancelProgress();
						ToastUtil.showToast(SetPasswordActivity.this, R.string.usercenter_set_password_success);
						// The SDK has dropped the stored login, so the app's session ends too.
						LoginBusniess.logout(SetPasswordActivity.this);
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailed(String message) {
						WaitingView.cancelProgress();
						mBtSubmit.setEnabled(true);
						if (TextUtils.isEmpty(message)) {
							ToastUtil.showToast(SetPasswordActivity.this, R.string.usercenter_set_password_fail);
						} else {
							ToastUtil.showToast(SetPasswordActivity.this, message);
						}
					}
				});
	}
}
