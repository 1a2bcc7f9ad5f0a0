/*
 * Fills the information sidebar of an app detail screen from a SoftDetialBean and handles clicks
 * on its rows. initDetailSidebarData stores the context and the layout, but rebinds views only
 * when a different bean instance arrives. Any exception thrown while binding is caught and
 * ignored. The data package, history version and developer rows start other activities with extras
 * taken from the same bean. The SidebarListener callbacks only log, and touches on the content
 * while the sidebar is opening are not consumed.
 */
package com.belnevio.android.teltatro.detail.sidebar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.SoftDetialBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.detail.DataPackageMoreActivity;
import com.belnevio.android.teltatro.detail.DeveloperMoreActivity;
import com.belnevio.android.teltatro.detail.SoftHistoryActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;

import java.net.URLEncoder;

public class DetailSidebarManager implements View.OnClickListener, SlidingLayout.SidebarListener {
    private LinearLayout content_all_linearLayout;
    private LinearLayout update_lineaLayout;
    private LinearLayout content_lineaLayout;
    private Button detail_content_closeBtn;
    private TextView detail_update_content;
    private TextView detail_app_detail;
    private TextView detail_sys_content;
    private TextView detail_update_author;
    private RelativeLayout datapackage_rellayout;
    private RelativeLayout history_rellayout;
    private RelativeLayout develop_rellayout;
    private Context mContext;
    private SoftDetialBean mBean;
    private AppBean mAppBean;
    private SlidingLayout mSlidignLayout = null;

    public DetailSidebarManager() {

    }

    public void initDetailSidebarData(Activity context, SlidingLayout slidingLayout,
        SoftDetialBean bean, AppBean appBean) {
        this.mContext = context;
        this.mSlidignLayout = slidingLayout;
        // Beans are compared by reference. Passing the same instance again keeps the earlier
        // views, and in that case appBean is not updated either.
        if (mBean != bean) {
            mBean = bean;
            mAppBean = appBean;
            try {
                initDetailsViewListenerAndDate();
            } catch (Exception e) {
            }
        }
    }

    private void initDetailsViewListenerAndDate() {
        content_all_linearLayout = (LinearLayout) mSlidignLayout
            .findViewById(R.id.content_all_linearLayout);
        update_lineaLayout = (LinearLayout) mSlidignLayout
            .findViewById(R.id.detail_update_linearLayout);
        content_lineaLayout = (LinearLayout) mSlidignLayout
            .findViewById(R.id.detail_describ_linearLayout);
        detail_content_closeBtn = (Button) mSlidignLayout.findViewById(R.id.detail_content_closeBtn);
        detail_update_content = (TextView) mSlidignLayout.findViewById(R.id.detail_update_content);
        detail_app_detail = (TextView) mSlidignLayout.findViewById(R.id.detail_app_detail);
        detail_sys_content = (TextView) mSlidignLayout.findViewById(R.id.detail_sys_content);
        detail_update_author = (TextView) mSlidignLayout.findViewById(R.id.detail_update_author);
        datapackage_rellayout = (RelativeLayout) mSlidignLayout
            .findViewById(R.id.datapackage_rellayout);
        history_rellayout = (RelativeLayout) mSlidignLayout
            .findViewById(R.id.history_version_rellayout);
        develop_rellayout = (RelativeLayout) mSlidignLayout
            .findViewById(R.id.developer_rellayout);
        // An empty author hides both the developer row and the author line. The developer list
        // request built by getMoreAppUrl depends on the author.
        if (TextUtils.isEmpty(mBean.author)) {
            develop_rellayout.setVisibility(View.GONE);
            detail_update_author.setVisibility(View.GONE);
        } 
        // The data package row shows only for an app that has data packages.
        datapackage_rellayout.setVisibility(mBean.packageBean != null && mBean.packageBean.hasPackage ? View.VISIBLE : View.GONE);

        // 更新内容
        detail_update_content.setText(Html.fromHtml(mBean.updateInfo == null ? "" : mBean.updateInfo));
        detail_app_detail.setText(Html.fromHtml(mBean.descript));
        // 系统要求
        detail_sys_content.setText(mContext
            .getString(R.string.app_detail_sys_content, mBean.fwRequest));
        detail_update_author.setText(mContext
            .getString(R.string.app_detail_update_author, mBean.author));
        datapackage_rellayout.setOnClickListener(this);
        history_rellayout.setOnClickListener(this);
        develop_rellayout.setOnClickListener(this);
        // 侧边栏关闭按钮事件绑定
        detail_content_closeBtn.setOnClickListener(this);
        if (mAppBean != null) {
            // Button states 3 and 5 keep the layout order from the XML. Any other state moves the
            // description section to index 1 and the update section to index 2 of the outer
            // layout. Each view is removed first because a child that still has a parent cannot be
            // added again.
            int currentState = AppStateBusiness.getBtnState(mContext, mAppBean);
            // The update section is hidden when there is no update text; the button state is then
            // not used.
            if (TextUtils.isEmpty(mBean.updateInfo)) {
                update_lineaLayout.setVisibility(View.GONE);
            } else {
                if (currentState != 3 && currentState != 5) {
                    content_all_linearLayout.removeView(update_lineaLayout);
                    content_all_linearLayout.removeView(content_lineaLayout);
                    content_all_linearLayout.addView(content_lineaLayout, 1);
                    content_all_linearLayout.addView(update_lineaLayout, 2);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        Intent mIntent;
        // Every branch except the data package row also records an analytics event.
        switch (v.getId()) {
        case R.id.detail_content_closeBtn:
            // 侧边栏关闭按钮
            NdWrapAnalytics.onEvent(mContext, 181024);
            mSlidignLayout.closeSidebar();
            break;
        case R.id.datapackage_rellayout:
            // 数据包
            mIntent = new Intent(mContext, DataPackageMoreActivity.class);
            mIntent.putExtra("packageName", mBean.identifier);
            mIntent.putExtra("vCode", mBean.versionCode);
            mIntent.putExtra("vName", mBean.version);
            mIntent.putExtra("URL",
                operateTheUrl(mBean.packageBean.dataPackageList));
            mIntent.putExtra("appIdentifier", mBean.identifier);
            mContext.startActivity(mIntent);
            break;
        case R.id.history_version_rellayout:
            // 历史版本
            NdWrapAnalytics.onEvent(mContext, 181018);
            mIntent = new Intent(mContext, SoftHistoryActivity.class);
            mIntent.putExtra("packageName", mBean.identifier);
            mIntent.putExtra("vCode", mBean.versionCode);
            mIntent.putExtra("vName", mBean.version);
            mContext.startActivity(mIntent);
            break;
        case R.id.developer_rellayout:
            // 开发者更多软件
            NdWrapAnalytics.onEvent(mContext, 181019);
            mIntent = new Intent(mContext, DeveloperMoreActivity.class);
            mIntent.putExtra("URL", getMoreAppUrl());
            mIntent.putExtra("TITLE", mBean.author);
            mContext.startActivity(mIntent);
            break;
        default:
            break;
        }
    }

    /**
     * Returns null for null input; otherwise it returns the string that UrlParse builds from the
     * given address.
     */
    private String operateTheUrl(String url) {
        UrlParse urlParse = null;
        if (url != null)
            urlParse = new UrlParse(url);
        return urlParse == null ? null : urlParse.toString();
    }
    
    @Override
    public void onSidebarOpened() {
        LogUtil.i("DetailSidebarManager", "onSidebarOpened()::opened....");    
    }
    
    @Override
    public void onSidebarClosed() {
        LogUtil.i("DetailSidebarManager", "onSidebarClosed()::closed....");        
    }

    @Override
    public boolean onContentTouchedWhenOpening() {
        // Returning false leaves touches on the content unconsumed while the sidebar is opening.
        return false;
    }

	@Override
	public void onSidebarOpening() {
		LogUtil.i("DetailSidebarManager", "onSidebarOpening()::opening....");
	}
	
	
	/**
	 * Builds the developer list address from SystemConst.BASE_URL plus the path
	 * soft/phone/list.aspx. The query parameters come from the bean and SystemVal, with fixed act,
	 * mt and iv values. The author is encoded with the one-argument URLEncoder.encode, which uses
	 * the platform default charset.
	 */
	String getMoreAppUrl() {
		UrlParse urlParse = new UrlParse();
		String url  = SystemConst.BASE_URL;
		urlParse.iniUrl(url);
		urlParse.appendRegion("soft/phone/").appendRegion("list.aspx");
		urlParse.putValue("act", "237");
		urlParse.putValue("mt", "4");
        urlParse.putValue("osv", SystemVal.firmwareVersion);
		urlParse.putValue("cid",  ""+mBean.cid);
		urlParse.putValue("author",  URLEncoder.encode(mBean.author));
		urlParse.putValue("iv", String.valueOf(7));
		urlParse.putValue("authorid", mBean.authorID);
		urlParse.putValue("resId", String.valueOf(mBean.resId));
		// The full request address is written to the log at error level on every call.
		LogUtil.e("DetailSidebarManager", urlParse.toString());
		return urlParse.toString();
	}

}
