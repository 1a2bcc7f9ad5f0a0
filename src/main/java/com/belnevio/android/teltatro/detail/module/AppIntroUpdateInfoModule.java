/*
 * Builds the description and update-notes section of an app detail page from the bean it is given.
 * initView inflates the layout and fills both text views, each capped at four lines. Each view's
 * line count is recorded on its first pre-draw pass, into desLineCount and updateLineCount. When
 * update notes exist, the two blocks are reordered depending on whether the app's package is found
 * on the device; when the notes are empty, the update block is hidden. Any exception while
 * building is caught and hides the root view.
 */
package com.belnevio.android.teltatro.detail.module;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.SoftDetialBean;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.teltatro.sdk.R;

public class AppIntroUpdateInfoModule extends DetailAppModule implements View.OnClickListener {

	View mLayout;
	
	/**
	 * Set by the one-shot pre-draw listeners below; both stay 0 until the views are laid out, and
	 * updateLineCount stays 0 when there are no update notes.
	 */
	private int desLineCount = 0;
	private int updateLineCount = 0;
	
	AppIntroUpdateInfoModule(Context context, SoftDetialBean bean) {
		super(context, bean);
	}

	@SuppressWarnings("deprecation")
	public View initView() {
		try {
			
			mLayout = View.inflate(mContext, R.layout.detail_sdk_info, null);

			final RelativeLayout introlayout = (RelativeLayout) mLayout.findViewById(R.id.introlayout);
			final TextView des = (TextView) mLayout.findViewById(R.id.appIntroDes);
			// Concatenating with "" turns the Spanned from Html.fromHtml into a plain String, so
			// the HTML is reduced to text and its styling is not kept.
			des.setText("" + Html.fromHtml(mBean.getDescript()));
			des.setMaxLines(4);
			// By pre-draw time layout has run, so getLineCount is meaningful; the listener removes
			// itself so the count is taken only once, and returning true lets that frame draw.
			des.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					desLineCount = des.getLineCount();
					des.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
			});

			final RelativeLayout updateLayout = (RelativeLayout) mLayout.findViewById(R.id.updateaccountlayout);
			
			
			// A null or empty updateInfo counts as no notes and takes the else branch.
			if((!TextUtils.isEmpty(mBean.updateInfo))){
				
				updateLayout.setVisibility(View.VISIBLE);
				
				final TextView updateInfo = (TextView) mLayout.findViewById(R.id.updateinfo);
				updateInfo.setText(mContext.getString(R.string.update_info_title)+ Html.fromHtml(mBean.updateInfo));
				updateInfo.setMaxLines(4);
				
				updateInfo.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						updateLineCount = updateInfo.getLineCount();
						updateInfo.getViewTreeObserver().removeOnPreDrawListener(this);
						return true;
					}
				});
				
				
				// getAppBean returns null only when mBean is null, so the reordering below runs
				// for any non-null bean.
				AppBean ab = getAppBean(mBean);
				
				if (ab!= null) {
					
					// A non-null PackageInfo is taken to mean the package is installed.
					PackageInfo packageInfo = PackageUtil.getPackageInfo(mContext, mBean.identifier);
					
					// Installed apps show the update info first, others the description
					if (packageInfo != null) {
						
						LinearLayout content_linear = (LinearLayout)mLayout.findViewById(R.id.content_linear);
						// Both blocks are detached first so addView never gets a view that still
						// has a parent, which Android rejects; only the chosen block is added
						// back, at index 0.
						content_linear.removeView(updateLayout);
						content_linear.removeView(introlayout);
						content_linear.addView(updateLayout, 0);
					}else{
						
						LinearLayout content_linear = (LinearLayout)mLayout.findViewById(R.id.content_linear);
						content_linear.removeView(introlayout);
						content_linear.removeView(updateLayout);
						content_linear.addView(introlayout, 0);
					}
				}
			}else {
				updateLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			mLayout.setVisibility(View.GONE);
			e.printStackTrace();
		}
		return mLayout;
	}

	@Override
	public void onClick(View v) {

	}
	
	/**
	 * Copies the price, name, version and download fields of the detail bean into a new AppBean;
	 * returns null for a null bean.
	 */
	AppBean getAppBean(SoftDetialBean bean) {
		AppBean mAppBean = null;
		if (bean != null) {
			mAppBean = new AppBean();
			mAppBean.price  = bean.price;
			mAppBean.name = bean.resName;
			mAppBean.identifier = bean.identifier;
			mAppBean.versionName = bean.version;
			mAppBean.resId = bean.resId;
			mAppBean.downloadUrl = bean.downloadUrl;
			mAppBean.warn = bean.warn;
			mAppBean.versionCode = bean.versionCode;
		}
		return mAppBean;
	}
	
	@Override
	protected void finalize() {
		try {
			super.finalize();
			System.out.println("AppIntroUpdateInfoModule finalize");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
