/*
 * Listens for package removals that are not part of a replace, and only while the
 * KEY_CLEANUNINSTALLRESIDUE preference, default true, is on. It looks up the removed package's
 * recorded external-storage paths in the residue database and totals the size of those that still
 * exist. A nonzero total prompts a non-cancelable dialog, and a "yes" deletes the paths on an
 * AsyncTask. The task ends with a toast giving the app name and size, or a failure message. The
 * mContext stored in onReceive is used later by both the dialog and the task.
 */
package com.belnevio.android.teltatro.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.Formatter;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.provider.ResuideDateProvider;
import com.belnevio.android.teltatro.util.data.FileUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class CleanBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Read once when the class loads. Database paths are appended directly to it, with no
	 * separator added.
	 */
	private static final String AbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();

	private Context mContext;

	/**
	 * 残留信息数据类
	 */
	public class ResidueData {

		private ArrayList<String> residuePaths = new ArrayList<String>();

		private String appName;

		private long residueSzie;

		/**
		 * Reads the cursor from its current position to the end. appName comes from the first row,
		 * and only paths that exist on disk are kept and sized. For example, two rows where only
		 * one 2 MB path exists give a size of 2 MB and one path.
		 */
		public ResidueData(Context context, Cursor cursor) {
			while (cursor.moveToNext()) {
				String dataPath = AbsolutePath + cursor.getString(cursor.getColumnIndex("path"));
				if (appName == null) {
					appName = cursor.getString(cursor.getColumnIndex("label"));
				}

				File file = new File(dataPath);
				if (file.exists()) {
					residueSzie += FileUtil.getSize(file);

					residuePaths.add(dataPath);
				}
			}
		}

		public String getAppName() {
			return appName;
		}

		public ArrayList<String> getResiduePaths() {
			return residuePaths;
		}

		public long getResidueSzie() {
			return residueSzie;
		}
	}

	@Override
	public void onReceive(Context mContext, Intent intent) {
		if (PreferenceUtil.getBoolean(mContext, "KEY_CLEANUNINSTALLRESIDUE", true)) {

			this.mContext = mContext;

			String acting = intent.getAction();
			String intentData = intent.getDataString();

			// 卸载操作
			if (acting.endsWith(Intent.ACTION_PACKAGE_REMOVED)
					&& (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false))) {

				// Strips the "package:" prefix from the data string, so "package:com.x" becomes
				// "com.x".
				String packageName = intentData.substring("package:".length());

				// The app's own removal is ignored.
				if (!mContext.getPackageName().equals(packageName)) {
					final ResidueData residueData = findResidue(packageName);
					// A null result means the database was unavailable or had no rows; a zero size
					// means no recorded file remains, and in both cases no dialog appears.
					if (null != residueData && residueData.getResidueSzie() > 0) {
						// 清理残留文件
						showInstallDialg(residueData);
					}
				}
			}
		}
	}

	// 选择是否清理残留信息
	private void showInstallDialg(final ResidueData residueData) {
		// Not cancelable, so the user must answer yes or no.
		SystemAlertDialog.Builder alertDialog = new SystemAlertDialog.Builder(mContext).setInverseBackgroundForced(true).setCancelable(
				false);
		alertDialog.setTitle(R.string.dialog_title_clean_residue).setMessage(
				mContext.getString(R.string.dialog_message_clean_residue, residueData.getAppName(), Formatter
						.formatFileSize(mContext, residueData.getResidueSzie())));

		alertDialog.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();

				DeleteResidueFile(residueData);
			}
		});

		alertDialog.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	// 删除sdCard残留信息
	private void DeleteResidueFile(final ResidueData residueData) {
		// Stops at the first failed deletion and leaves the remaining paths untouched. Paths
		// already gone are skipped, and the success toast reports the size measured at lookup
		// time.
		new AsyncTask<String, String, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				boolean isSuccess = true;

				File file;
				ArrayList<String> residuePaths = residueData.getResiduePaths();

				for (String residuePath : residuePaths) {
					file = new File(residuePath);

					if (file.exists()) {

						if (file.isDirectory()) {
							// 删除残留的文件
							if (!FileUtil.deleteDirectory(residuePath)) {
								isSuccess = false;
								break;
							}
						} else {
							if (!FileUtil.delFile(residuePath)) {
								isSuccess = false;
								break;
							}
						}
					}
				}

				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				if (isSuccess) {
					ToastUtil.showToast(mContext, mContext.getString(R.string.cleandata_toast_complete,
							residueData.getAppName(),
							Formatter.formatFileSize(mContext, residueData.getResidueSzie())));
				} else {
					ToastUtil.showToast(mContext, R.string.cleandata_toast_faile);
				}

				super.onPostExecute(isSuccess);
			}
		}.execute();
	}

	// 查找cardPath残留信息
	private ResidueData findResidue(String packageName) {
		// Uses a bound parameter for the package name. ResidueData reads every row in its
		// constructor, so closing the cursor and database afterwards loses nothing.
		ResuideDateProvider provider = new ResuideDateProvider(mContext);
		SQLiteDatabase database = provider.getResidueDataBase();
		if (null == database) {
			return null;
		}

		Cursor cursor = database.rawQuery("select * FROM sdcard_path WHERE pkg = ?", new String[] { packageName });
		ResidueData residueData = null;
		if (null != cursor && cursor.getCount() > 0) {
			residueData = new ResidueData(mContext, cursor);
		}

		if (null != cursor) {
			cursor.close();
		}
		database.close();

		return residueData;
	}
}
