/*
 * Lets a user share an app from its detail page with another installed app. getShareContent starts
 * the flow: a background task looks up a share item for the stored type and resource id, builds
 * the share text and fetches a picture. Back on the main thread it saves the picture to a fixed
 * file, appends a fixed link to the text and calls shareToOtherApp. That method probes seven fixed
 * packages for an image ACTION_SEND handler and shows either a dialog with one row per package
 * found or a toast when none is found. Each row's click sends the text and picture URI, both kept
 * in fields, to that one package.
 */
package com.belnevio.android.teltatro.detail.module;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.bean.ShareItem;
import com.belnevio.android.teltatro.bean.SoftDetialBean;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.manage.ImageDownloader;
import com.belnevio.android.teltatro.pandaimage.BitmapFetchHelper;
import com.belnevio.android.teltatro.util.business.ShareAppUtil;
import com.belnevio.android.teltatro.util.ui.BitmapUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.WaitingView;

import java.io.File;
import java.util.List;

//用于应用详情页分享应用资源给朋友的功能类
public class ShareHelper {
	/**
	 * Used for strings, package queries, inflating the dialog and starting activities;
	 * getShareContent dereferences it without a null check.
	 */
	private Context mContext;
	/**
	 * Written by the background task and extended in onPostExecute, then read by the row click
	 * handlers, so clicks see whatever the last finished task left here.
	 */
	private String shareContent = "";// 分享内容
	private ImageDownloader mImageDownloader;
	/**
	 * Stays null unless a picture was fetched and the saved file exists; a null value is still
	 * passed as the stream extra.
	 */
	private Uri sharePicPathUri = null;// 分享的图片的path
	/**
	 * Appended unchanged to the share text, and only when a share item was found.
	 */
	private String FRIDAY_URL = "http://apps.store.example/index.php";

	/**
	 * Passed with resId to ShareAppUtil.getLinkAddr; resId is sent as its decimal string, so 42
	 * becomes "42".
	 */
	private int type = 0;
	private int resId = 0;

	public ShareHelper(Context ctx, int type, int resId) {
		this.mContext = ctx;
		this.type = type;
		this.resId = resId;
	}
	
	/**
	 * Fixes the lookup type to 1 and takes the resource id from the bean.
	 */
	ShareHelper(Context ctx, SoftDetialBean mBean) {
		this(ctx, 1, mBean.resId);
	}

	/**
	 * Must be called on the main thread, as AsyncTask.execute requires; the progress shown here is
	 * cancelled only at the end of onPostExecute.
	 */
	public void getShareContent() {
		WaitingView.showProgress(mContext);
		AsyncTask<String, Integer, Bitmap> getPicTask = new AsyncTask<String, Integer, Bitmap>() {
			// Kept on the task so onPostExecute can tell whether the lookup found anything.
			ShareItem item = null;

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap tmpBitmap = null;
				item = ShareAppUtil.getLinkAddr(type, String.valueOf(resId),
						mContext);
				if (item != null) {
					// Formats a string resource with the item's name as its argument; the link is
					// not added until onPostExecute.
					shareContent = mContext.getString(
							2131297338,
							item.getName());
					tmpBitmap = BitmapFetchHelper.getBitmapFromUrl(item
							.getLoadUrl());
				}
				return tmpBitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					UiHelper.saveBitmap(result, BitmapUtil.SHARE_PIC_FILENAME);
					// Checking that the file exists after saving means the URI is set only when
					// saving actually produced a file.
					File file = new File(BitmapUtil.SHARE_PIC_FILENAME);
					if (file.exists()) {
						sharePicPathUri = Uri.fromFile(new File(
								BitmapUtil.SHARE_PIC_FILENAME));
					}
				}
				if (item != null) {
					shareContent = shareContent + FRIDAY_URL;
				}
				// Called whatever the lookup returned, so the user always gets either the dialog
				// or the toast.
				shareToOtherApp();
				WaitingView.cancelProgress();
			}

		};
		getPicTask.execute();
	}

	/**
	 * Each flag records one probe result; the dialog opens only if at least one is true, otherwise
	 * a toast with a fixed message resource is shown.
	 */
	private void shareToOtherApp() {
		if (mContext != null) {
			boolean isHaveFacebookApp = false;
			boolean isHaveLineApp = false;
			boolean isHaveGooglePlusApp = false;
			boolean isHaveWhatsApp = false;
			boolean isHavePlurk = false;
			boolean isHaveWeibo = false;
			boolean isHaveWeChat = false;
			if (supportShare(mContext, "com.facebook.katana")) {
				isHaveFacebookApp = true;
			}
			if (supportShare(mContext, "jp.naver.line.android")) {
				isHaveLineApp = true;
			}
			if (supportShare(mContext, "com.google.android.apps.plus")) {
				isHaveGooglePlusApp = true;
			}
			if (supportShare(mContext, "com.whatsapp")) {
				isHaveWhatsApp = true;
			}
			if (supportShare(mContext, "com.plurk.android")) {
				isHavePlurk = true;
			}
			if (supportShare(mContext, "com.sina.weibo")) {
				isHaveWeibo = true;
			}
			if (supportShare(mContext, "com.tencent.mm")) {
				isHaveWeChat = true;
			}
			if (isHaveFacebookApp || isHaveLineApp || isHaveGooglePlusApp
					|| isHaveWhatsApp || isHavePlurk || isHaveWeibo
					|| isHaveWeChat) {
				shareToOtherAppDialog(isHaveFacebookApp, isHaveLineApp,
						isHaveGooglePlusApp, isHaveWhatsApp, isHavePlurk,
						isHaveWeibo, isHaveWeChat);
			} else {
				ToastUtil.showToast(
						mContext,
						2131297079);
			}
		}
	}

	/**
	 * Builds the same shape of intent the open methods send and asks PackageManager whether any
	 * activity in that package resolves it; an empty list or any exception counts as unsupported.
	 * For example, a package that is not installed yields an empty list and false.
	 */
	private boolean supportShare(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(packageName);
		intent.putExtra(Intent.EXTRA_TEXT, "");
		intent.putExtra(Intent.EXTRA_STREAM, "");
		intent.setType("image/jpeg");
		PackageManager packageManager = context.getPackageManager();
		try {
			List<ResolveInfo> apps = packageManager.queryIntentActivities(
					intent, 0);
			return !apps.isEmpty();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Logs an analytics event, inflates a fixed layout and makes the row of each unsupported
	 * package GONE, so only supported targets can be clicked.
	 */
	private void shareToOtherAppDialog(boolean facebook,
			boolean lineApp, boolean googlePlus, boolean whatsapp,
			boolean plurk, boolean weibo, boolean weChat) {
		NdWrapAnalytics.onEvent(mContext, 181033);
		View dialogView = View.inflate(mContext,
				2130903137, null);
		// A new downloader is made per dialog, and initImageLoader must run after this assignment
		// but before any download call, because it installs the provider those downloads use.
		mImageDownloader = new ImageDownloader();
		initImageLoader();
		LinearLayout facebookView = (LinearLayout) dialogView
				.findViewById(R.id.page_detail_share_facebook_layout);
		LinearLayout lineView = (LinearLayout) dialogView
				.findViewById(R.id.page_detail_share_line_layout);
		LinearLayout googlePlusView = (LinearLayout) dialogView
				.findViewById(R.id.page_detail_share_gplus_layout);
		LinearLayout whatsappView = (LinearLayout) dialogView
				.findViewById(R.id.page_detail_share_whatsapp_layout);
		LinearLayout plurkView = (LinearLayout) dialogView
				.findViewById(R.id.page_detail_share_plurk_layout);
		LinearLayout weiboView = (LinearLayout) dialogView
				.findViewById(R.id.page_detail_share_weibo_layout);
		LinearLayout weChatView = (LinearLayout) dialogView
				.findViewById(R.id.page_detail_share_wechat_layout);
		if (facebook) {
			facebookView.setVisibility(View.VISIBLE);
			ImageView facebookIcon = (ImageView) facebookView
					.findViewById(R.id.page_detail_share_facebook_image);
			// The package name is the download key; the provider set in initImageLoader turns it
			// into that package's icon.
			mImageDownloader.download("com.facebook.katana", facebookIcon);
		} else {
			facebookView.setVisibility(View.GONE);
		}
		if (weChat) {
			weChatView.setVisibility(View.VISIBLE);
			ImageView wechatIcon = (ImageView) weChatView
					.findViewById(R.id.page_detail_share_wechat_image);
			mImageDownloader.download("com.tencent.mm", wechatIcon);
		} else {
			weChatView.setVisibility(View.GONE);
		}
		if (lineApp) {
			lineView.setVisibility(View.VISIBLE);
			// Unlike the first two rows, this icon is looked up from the whole dialog view rather
			// than from its row.
			ImageView lineIcon = (ImageView) dialogView
					.findViewById(R.id.page_detail_share_line_image);
			mImageDownloader.download("jp.naver.line.android", lineIcon);
		} else {
			lineView.setVisibility(View.GONE);
		}
		if (googlePlus) {
			googlePlusView.setVisibility(View.VISIBLE);
			ImageView googlepulsIcon = (ImageView) dialogView
					.findViewById(R.id.page_detail_share_gplus_image);
			mImageDownloader.download("com.google.android.apps.plus", googlepulsIcon);
		} else {
			googlePlusView.setVisibility(View.GONE);
		}
		if (whatsapp) {
			whatsappView.setVisibility(View.VISIBLE);
			ImageView whatsappIcon = (ImageView) dialogView
					.findViewById(R.id.page_detail_share_whatsapp_image);
			mImageDownloader.download("com.whatsapp", whatsappIcon);
		} else {
			whatsappView.setVisibility(View.GONE);
		}
		if (plurk) {
			plurkView.setVisibility(View.VISIBLE);
			ImageView plurkIcon = (ImageView) dialogView
					.findViewById(R.id.page_detail_share_plurk_image);
			mImageDownloader.download("com.plurk.android", plurkIcon);
		} else {
			plurkView.setVisibility(View.GONE);
		}

		if (weibo) {
			weiboView.setVisibility(View.VISIBLE);
			ImageView weiboIcon = (ImageView) dialogView
					.findViewById(R.id.page_detail_share_weibo_image);
			mImageDownloader.download("com.sina.weibo", weiboIcon);
		} else {
			weiboView.setVisibility(View.GONE);
		}
		// Listeners are attached after show, and each captures this final dialog so it can dismiss
		// it before starting the target app.
		final SystemAlertDialog dialog = createShareDialog(dialogView);
		dialog.show();
		facebookView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Reads the fields at click time rather than when the dialog was built.
				openFacebook(shareContent, sharePicPathUri);
			}
		});
		lineView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openLine(shareContent, sharePicPathUri);
			}
		});
		googlePlusView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openGooglePlus(shareContent, sharePicPathUri);
			}
		});
		plurkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openPlurk(shareContent, sharePicPathUri);
			}
		});
		weiboView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openWeibo(shareContent, sharePicPathUri);
			}
		});
		whatsappView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openWhatSapp(shareContent, sharePicPathUri);
			}
		});
		weChatView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openWechat(shareContent, sharePicPathUri);
			}
		});

	}

	/**
	 * Supplies bitmaps by treating the key as a package name, loading that package's application
	 * icon and converting it with BitmapUtil.drawableToBitmap.
	 */
	private void initImageLoader() {
		final PackageManager mPM = mContext.getPackageManager();
		mImageDownloader.setBitmapProvider(new ImageDownloader.BitmapProvider() {

			@Override
			public Bitmap getBitmap(String url, ImageDownloader.Mode mode) {
				Drawable drawable;
				Bitmap bitmap = null;
				try {
					drawable = mPM.getApplicationIcon(url);
					bitmap = BitmapUtil.drawableToBitmap(drawable);
				} catch (PackageManager.NameNotFoundException e) {
					// When the package is not found, the result is the bitmap held by a
					// BitmapDrawable built with no image.
					BitmapDrawable bitmapDrawable = new BitmapDrawable();
					bitmap = bitmapDrawable.getBitmap();

				}
				return bitmap;

			}
		});
	}

	/**
	 * Sends ACTION_SEND to one package only; FLAG_ACTIVITY_NEW_TASK is required if mContext is not
	 * an activity.
	 */
	private void openFacebook(String content, Uri uri) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setPackage("com.facebook.katana");
		it.putExtra(Intent.EXTRA_TEXT, content);
		it.putExtra(Intent.EXTRA_STREAM, uri);
		it.setType("image/jpeg");
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(it);

	}

	/**
	 * Same intent as openFacebook, aimed at a different package; the other open methods below
	 * follow the same pattern.
	 */
	private void openLine(String content, Uri uri) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setPackage("jp.naver.line.android");
		it.putExtra(Intent.EXTRA_TEXT, content);
		it.putExtra(Intent.EXTRA_STREAM, uri);
		it.setType("image/jpeg");
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(it);
	}

	private void openGooglePlus(String content, Uri uri) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setPackage("com.google.android.apps.plus");
		it.putExtra(Intent.EXTRA_TEXT, content);
		it.putExtra(Intent.EXTRA_STREAM, uri);
		it.setType("image/jpeg");
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(it);
	}

	private void openWhatSapp(String content, Uri uri) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setPackage("com.whatsapp");
		it.putExtra(Intent.EXTRA_TEXT, content);
		it.putExtra(Intent.EXTRA_STREAM, uri);
		it.setType("image/jpeg");
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(it);
	}

	private void openWechat(String content, Uri uri) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setPackage("com.tencent.mm");
		it.putExtra(Intent.EXTRA_TEXT, content);
		it.putExtra(Intent.EXTRA_STREAM, uri);
		it.setType("image/jpeg");
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(it);
	}

	private void openWeibo(String content, Uri uri) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setPackage("com.sina.weibo");
		it.putExtra(Intent.EXTRA_TEXT, content);
		it.putExtra(Intent.EXTRA_STREAM, uri);
		it.setType("image/jpeg");
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(it);
	}

	private void openPlurk(String content, Uri uri) {
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setPackage("com.plurk.android");
		it.putExtra(Intent.EXTRA_TEXT, content);
		it.putExtra(Intent.EXTRA_STREAM, uri);
		it.setType("image/jpeg");
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(it);
	}

	/**
	 * Wraps the inflated view with a title resource and a negative button whose handler is empty,
	 * so what that button does is left to SystemAlertDialog.
	 */
	private SystemAlertDialog createShareDialog(View view) {
		return new SystemAlertDialog.Builder(mContext)
				.setView(view)
				.setTitle(2131297065)
				.setNegativeButton(2131297949,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}
}
