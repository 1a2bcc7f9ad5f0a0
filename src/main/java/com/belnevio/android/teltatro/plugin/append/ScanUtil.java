/*
 * Turns a scanned code string into an action. getScanUI first asks isDeamonCode whether the text
 * is a daemon connect code. If it is, the ip and port fields are filled and message 1 is posted.
 * Otherwise DownLoadUrl resolves the text, and its result code and text are posted instead. Every
 * path ends in mScanDownloadHandler, which by message code starts the daemon, offers an app
 * download, opens a link in a browser or the in-app web page, or shows the notice with a choice to
 * scan again through the scan plugin.
 */
package com.belnevio.android.teltatro.plugin.append;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.bean.ItemType;
import com.belnevio.android.teltatro.bean.PlugBean;
import com.belnevio.android.teltatro.business.DownLoadUrl;
import com.belnevio.android.teltatro.business.FocusBusiness;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.web.WebViewActivity;
import com.belnevio.android.pandaspace.plugin.framework.PluginProxyActivity;
import com.belnevio.pandaspace.download.flow.TaskHelper;

public class ScanUtil {
	private Context mContext;
	private Activity mActivity;

	/**
	 * mActivity supplies strings, the browser launch and the plugin launch; mContext is used for
	 * dialogs, layout inflation and the other starts.
	 */
	public ScanUtil(Activity activity, Context context) {
		mContext = context;
		mActivity = activity;
	}

	/**
	 * content is the raw scanned text; error is the fallback notice used when the lookup fails
	 * without text of its own.
	 */
	public void getScanUI(final String content, final String error) {
		if (isDeamonCode(content)) {
			// The empty string only keeps msg.obj non-null so the handler's null check lets case 1
			// run; ip and port were just set by isDeamonCode.
			mScanDownloadHandler.sendMessage(mScanDownloadHandler.obtainMessage(1, ""));
		} else {
			DownLoadUrl.getScanDownloadUrl(content, new DownLoadUrl.OnFinishListener() {

				@Override
				public void onFinish(int what, String name) {
					String notice = name;
					// Codes 0 and 100077 carry their own payload, so only other codes replace an
					// empty name with the caller's error text.
					if (what != 0 && what != 100077 && "".equals(notice)) {
						notice = error;
					}
					Message message = mScanDownloadHandler.obtainMessage(what, notice);
					Bundle bundle = new Bundle();
					// The scanned text travels in the bundle so that cases 100077 and 100078 can
					// open it.
					bundle.putString("app_url_key", content);
					message.setData(bundle);

					mScanDownloadHandler.sendMessage(message);
				}
			});
		}
	}

	private boolean isDeamonCode(String starCode) { // 判断是不是图心Deamon码
		boolean isCode = false;
		if (starCode.toLowerCase().startsWith("http://")) {
			// Only texts whose last character is 2 or 4 are considered; the port2 value must be
			// present but is not kept.
			if (starCode.endsWith("2") || starCode.endsWith("4")) {
				int ipTag = starCode.indexOf("?ip=");
				if (ipTag != -1) {
					String ipInfo = starCode.substring(ipTag + "?ip=".length());
					int portTag1 = ipInfo.indexOf("&port1=");
					if (portTag1 != -1) {
						ip = ipInfo.substring(0, portTag1);
						if (isIp(ip)) {
							ipInfo = ipInfo.substring(portTag1 + "&port1=".length());
							int portTag2 = ipInfo.indexOf("&port2=");
							if (portTag2 != -1) {
								port = ipInfo.substring(0, portTag2);
								isCode = true;
							}
						}
					}
				}
			}
		} else {
			// flag records the first failed check: 1 is a wrong prefix, 2 is not exactly five
			// colon-separated parts, 3 is a last part other than 2 or 4, and 4 is a bad address; 0
			// means every check passed.
			String[] info = starCode.split(":");
			int flag = 0;
			if (!starCode.toLowerCase().startsWith("pcip:")) {
				flag = 1;
			} else if (info.length != 5) {
				flag = 2;
			} else if (("2".equals(info[4]) || "4".equals(info[4]))) {
			} else {
				flag = 3;
			}

			boolean isIp = false;
			if (flag == 0) {
				isIp = isIp(info[1]);
				if (!isIp) {
					flag = 4;
				}
			}

			isCode = flag == 0 && isIp;
			if (isCode) {
				ip = info[1];
				port = info[2];
			}
		}

		return isCode;
	}

	private boolean isIp(String ipInfo) {
		boolean isIp = false;
		if (ipInfo.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
			String[] ips = ipInfo.split("\\.");
			if (Integer.parseInt(ips[0]) <= 255 && Integer.parseInt(ips[1]) <= 255
					&& Integer.parseInt(ips[2]) <= 255 && Integer.parseInt(ips[3]) <= 255) {
				isIp = true;
			}
		}
		return isIp;
	}

	/**
	 * Starting an activity from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK,
	 * so the flag is added only in that case.
	 */
	private void startActivityTwo(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Looks up the code-scan plugin by its fixed id and builds its start path from identifier,
	 * version code and type. It then launches the plugin through the proxy with the plugin id and
	 * version as extras.
	 */
	private void scan2D() {
		PlugBean plug = PluginProvider.getPlugInfoById(mContext, "com.assistant.mobile.plugin.codescan");
		String plugPath = PlugBean.getPlugStartPath(SystemConst.PLUGIN_FILE,
				plug.identifier, plug.versionCode, plug.type);
		Intent intent = new Intent();
		intent.putExtra("plugId", plug.identifier);
		intent.putExtra("plugVersion", plug.versionCode);
		PluginProxyActivity.launchPlugin(mActivity, plugPath, null, intent, true, 2);
	}

	/**
	 * Bound to the looper of the thread that builds this object; msg.obj is the notice text, and a
	 * message with a null obj does nothing.
	 */
	private Handler mScanDownloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			String content = (String) msg.obj;
			final Bundle bundle = msg.getData();
			if (content != null) {
				switch (what) {
				case 1:
					FocusBusiness.startDaemon(mContext, ip, port);
					break;
				case 0:
					// The payload is $-separated: 0 is the download URL, 1 the icon URL, 2 the
					// name, 3 the star count, and 4 and 5 are joined into the size line with a
					// fixed suffix. With fewer than six fields nothing is shown.
					final String info[] = content.split("\\$");
					if (info.length >= 6) {
						View v = View.inflate(mContext, R.layout.scan_download, null);
						ImageView iconView = (ImageView) v.findViewById(R.id.software_logo_iv);
						TextView appNameView = (TextView) v.findViewById(R.id.software_name_tv);
						LinearLayout starLayout = (LinearLayout) v.findViewById(R.id.star_ll);
						TextView sizeView = (TextView) v.findViewById(R.id.app_size);
						// Empty fields keep the layout's defaults; a non-numeric star field makes
						// parseInt throw.
						if (!"".equals(info[1])) {
							PandaImageHelper.load(iconView, info[1], R.drawable.default_icon);
						}
						if (!"".equals(info[2])) {
							appNameView.setText(info[2]);
						}
						if (!"".equals(info[3])) {
							UiHelper.composeStarViewInList(mContext, starLayout, Integer.parseInt(info[3]));
						}
						sizeView.setText(info[4] + " | " + info[5] + "\u6b21\u4e0b\u8f09");

						new SystemAlertDialog.Builder(mContext).setInverseBackgroundForced(true).setTitle(R.string.system_tip).setView(v)
								.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										try {
											// Confirming queues info[0] as a software download; a
											// failure is only printed.
											TaskHelper.addTask(mContext, info[0], ItemType.SOFT);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).setNegativeButton(R.string.btn_cancel, null).create().show();
					}
					break;

				case 100077:
					String url = null;
					if (bundle != null && bundle.containsKey("app_url_key")) {
						url = bundle.getString("app_url_key");
						// Long links are shortened for display: a 60-character URL becomes its
						// first 47 characters plus three dots, 50 in all.
						if (url.length() > 50) {
							url = url.substring(0, 47) + "...";
						}
					}

					new SystemAlertDialog.Builder(mContext).setInverseBackgroundForced(true).setTitle(R.string.system_tip)
							.setMessage(mActivity.getString(R.string.scan_view_3rd_part, url)).setPositiveButton(R.string.scan_view_confirm, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									try {
										String url = null;
										// The full URL is read again from the bundle, because the
										// dialog text showed the shortened copy.
										if (bundle != null && bundle.containsKey("app_url_key")) {
											url = bundle.getString("app_url_key");
										}
										Uri uri = Uri.parse(url);
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										mActivity.startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).create().show();
					break;
				case 100078:
					String urlM = null;
					if (bundle != null && bundle.containsKey("app_url_key")) {
						urlM = bundle.getString("app_url_key");
					}

					// Opens the scanned link in the app's own web view; NEW_TASK is already set
					// here, whatever context type startActivityTwo sees.
					Intent intent = new Intent(mContext, WebViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("URL", urlM);
					startActivityTwo(mContext, intent);
					break;
				default:
					// Any other code, including failure codes, shows the notice text and offers to
					// rescan through the code-scan plugin.
					new SystemAlertDialog.Builder(mContext).setInverseBackgroundForced(true).setTitle(R.string.system_tip).setMessage(content)
							.setPositiveButton(R.string.continue_to_scan, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									scan2D();
								}
							}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).create().show();
					break;
				}
			}
		}

	};
	/**
	 * Set only by a successful isDeamonCode and read by handler case 1.
	 */
	private String ip;
	private String port;
}
