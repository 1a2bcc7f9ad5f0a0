package com.teltatro.qbonsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.util.CustomDialog;
import com.teltatro.qbonsdk.util.SolomoSelf;
import com.teltatro.qbonsdk.util.TransUtil;

/**
 * Opened from a push notification posted by GCMIntentService. It shows the push's "alert" text;
 * confirm opens the SDK with the push's extras, so a brand push ("CHANGE_FRAGMENT", "brand",
 * "title") lands on that brand's offers. Cancel, back or an outside touch just close it.
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		final Bundle pushExtras = extras;

		// A brand push counts as viewed once its message is shown.
		String applicationId = pushExtras.getString("applicationId");
		String brandId = pushExtras.getString("brand");
		if (!TextUtils.isEmpty(applicationId) && !TextUtils.isEmpty(brandId)) {
			SolomoSelf solomoSelf = Model.getInstance().getSolomoSelf(this, null);
			solomoSelf.pnsImpression(applicationId, brandId);
		}

		CustomDialog dialog = new CustomDialog(this);
		dialog.setTitle(getString(R.string.qbon_app_name));
		dialog.setMessage(pushExtras.getString("alert"));
		dialog.setPositive(getString(R.string.qbon_confirm_text), new CustomDialog.IDialogBack() {
			@Override
			public void onclick() {
				openQbon(pushExtras);
				finish();
			}
		});
		dialog.setNegative(getString(R.string.qbon_cancel_text), new CustomDialog.IDialogBack() {
			@Override
			public void onclick() {
				finish();
			}
		});
		dialog.setCancelListener(new CustomDialog.IDialogBack() {
			@Override
			public void onclick() {
				finish();
			}
		});
		dialog.showDialog();
	}

	/**
	 * An expired brand push ("expireTime", epoch milliseconds) opens the offer wall instead of
	 * the brand's offers.
	 */
	private void openQbon(Bundle pushExtras) {
		Bundle qbonExtras = new Bundle(pushExtras);
		if (qbonExtras.containsKey("CHANGE_FRAGMENT") && isExpired(qbonExtras.getString("expireTime"))) {
			qbonExtras.remove("CHANGE_FRAGMENT");
		}
		Intent intent = new Intent(this, QbonActivity.class);
		intent.putExtras(qbonExtras);
		startActivity(intent);
	}

	private boolean isExpired(String expireTime) {
		try {
			return TransUtil.isOutOfDate(Long.parseLong(expireTime));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
