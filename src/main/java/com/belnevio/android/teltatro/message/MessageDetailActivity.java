/*
 * Shows one message whose address comes from the "URL" extra, normalized through UrlParse, then
 * fetched and parsed into a MessageBean while a loading view covers the screen. On success it
 * fills in the title, time, an HTML body in a WebView, one row per recommended app and an optional
 * link. While the activity lives it listens for install, uninstall and app-change events and
 * refreshes the download button of the row whose app matches the event's package. Opening the
 * screen also marks the message read through MessageBusiness when a positive ID is passed, and
 * cancels a notification by a fixed id. The listeners added in onCreate are removed in onDestroy,
 * so the two lists must stay paired.
 */
package com.belnevio.android.teltatro.message;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.net.FetchBeanHandler;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.teltatro.sdk.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends NdAnalyticsActivity implements
        SystemEvent.EventListener {

    private WebView webview;
    /**
     * Null until a request succeeds; setContent and updateState do nothing while it is null, so
     * app events that arrive before the load finishes are ignored.
     */
    private MessageBean mBean;
    private FrameLayout mFrameLayout; // 主布局文件
    private LoadingView mLoadView; // 加载等待View
    private LinearLayout mContentlayout;
    /**
     * Overwritten in onCreate with the UrlParse output, which is the address actually requested
     * and retried.
     */
    private String mUrl = "";
    private Context mContext;
    /**
     * Message id from the "ID" extra; it defaults to 0 when absent, which skips the read-count
     * update.
     */
    int id = 0;
    /**
     * Holds one inflated row per AppBean; updateState finds the buttons inside it by their resId
     * tag.
     */
    private LinearLayout mLinearList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception thrown during setup is only printed, so the activity stays open with
        // whatever views were built before it.
        try {
            super.onCreate(savedInstanceState);
            mContext = this;
            setContentView(R.layout.activity_message_detail);

            UrlParse urlParse;
            // The raw extra is passed through iniUrl and toString, and the result replaces it
            // before initViews uses it.
            mUrl = getIntent().getStringExtra("URL");
            urlParse = new UrlParse();
            urlParse.iniUrl(mUrl);
            mUrl = urlParse.toString();

            id = getIntent().getIntExtra("ID", 0);

            // initViews starts the request, so mUrl has to be set before this call.
            initViews();

            SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
            SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
            SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);

            NdWrapAnalytics.onEvent(mContext, 150544);

            // The intent default of 0 and any negative id skip updateNum.
            if (id > 0) {
                MessageBusiness.getInstance().updateNum(this, id);
            }
            
            cancelNotification();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Cancels a notification by its fixed id; whatever posts that notification has to use the same
     * id for this to remove it.
     */
    private void cancelNotification() {
        NotificationManager notification = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notification.cancel(2131297213);
    }

    @Override
    protected void onDestroy() {
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
        super.onDestroy();
    }

    /**
     * Back while a WaitingView is showing only dismisses it and consumes the key, so a second Back
     * is needed to finish; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && WaitingView.isShow()) {
            WaitingView.cancelProgress();
            result = true;
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = true;
        }else {
            result  = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private void initActionBar() {
        ActionBarUtility.initTitle(this, R.string.app_name,
                new ActionBarUtility.OnBackListener() {

                    @Override
                    public void onBackFinish() {
                        MessageDetailActivity.this.finish();
                    }
                });
    }

    /**
     * The views have to be looked up before requestData runs, because its callbacks use
     * mFrameLayout, mLoadView and, through setContent, webview and mLinearList.
     */
    private void initViews() {
        initActionBar();
        mFrameLayout = (FrameLayout) findViewById(R.id.detail_fl);
        mContentlayout = (LinearLayout)findViewById(R.id.comment_reply_ll);
        mLinearList = (LinearLayout)findViewById(R.id.message_list);
        webview = (WebView)findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();  
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // The loading view sits on top of the frame layout until onSuccess removes it.
        mLoadView = new LoadingView(this);
        mFrameLayout.addView(mLoadView.getView());
        requestData(mUrl);
    }

    /**
     * Inflates one recommended-app row and appends it to mLayout. The download button is tagged
     * with resId so updateState can find it later, and the row itself is tagged with the app's
     * identifier, the value event package names are compared against.
     */
    private void addListViewItem(LinearLayout mLayout, AppBean ap){
        View convertView = View.inflate(this, R.layout.list_recommend_item, null);
        ImageView iconView = ((ImageView) convertView.findViewById(R.id.icon));
        TextView numberView = (TextView) convertView.findViewById(R.id.app_number_txt);
        TextView nameView = (TextView) convertView.findViewById(R.id.app_name_txt);
        LinearLayout starLinear = (LinearLayout) convertView.findViewById(R.id.app_star_ll);
        TextView version_size_View = (TextView) convertView.findViewById(R.id.app_version_size_txt);
        ProgressButton stateView = (ProgressButton)convertView.findViewById(R.id.download_btn);

        // Final copies let the anonymous click listeners below capture the bean and the button.
        final AppBean info = ap;
        final ProgressButton pb = stateView;
        
        loadImage(iconView, ap.logo);
        nameView.setText(info.name);
        numberView.setText(getString(R.string.fmt_app_number, info.number));      
        version_size_View.setText(getString(R.string.fmt_app_version_size,
                StringUtil.limitStr(info.versionName, 12),
                info.size));

        UiHelper.composeStarView(this, starLinear, info.star,
                R.drawable.icon_bar_star_yellow, R.drawable.icon_bar_star_gray);
        // The button is reset before it is tagged and its text set, the same order updateState
        // repeats when an app's state changes.
        pb.resetButton();
        pb.setTag(info.resId);

        AppStateBusiness.setBtnText(this, info, pb);
        pb.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A button click runs the app action for its current state and then refreshes the
                // shown progress at once.
                AppStateBusiness.excuteFunction(mContext, info, pb);
                UiHelper.updateAppProgress(pb);
            }
        });
        UiHelper.updateAppProgress(pb);

        convertView.setTag(info.identifier);

        // Tapping anywhere else on the row opens DetailActivity with the app's detailUrl.
        convertView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                final String url = info.detailUrl;
                final Intent intent =
                        new Intent(mContext, DetailActivity.class);
                intent.putExtra("URL", url);
                mContext.startActivity(intent);
            }
        });

        mLayout.addView(convertView);
    }
    
    void loadImage(ImageView view, String url) {
        PandaImageHelper.load(view, url, R.drawable.app_default_icon);
    }
    
    /**
     * Scans mBean's app list for the first AppBean whose identifier equals packagename; with three
     * apps where the second matches, the loop stops at index 1. The matching button is then found
     * by its resId tag, reset, re-tagged and given fresh text and progress. No match or no button
     * leaves the rows unchanged, and any exception is only printed.
     */
    private void updateState(LinearLayout mLayout, String packagename) {
        try {
            if (mBean != null) {
                List<AppBean> apList = mBean == null ? null : mBean.mAppList;
                if (apList != null) {
                    AppBean matchedApp = null;
                    final int size = apList.size();
                    for (int i = 0; i < size; i++) {
                        AppBean app = apList.get(i);
                        // Calling equals on packagename tolerates a null identifier; onEvent only
                        // calls this with a non-empty package name.
                        if (packagename.equals(app.identifier)) {
                            matchedApp = app;
                            break;
                        }
                    }
                    if (matchedApp != null) {
                        ProgressButton stateView = (ProgressButton)mLayout.findViewWithTag(matchedApp.resId);
                        if (stateView != null) {
                            stateView.resetButton();
                            // resetButton comes before the tag is set again, matching the order in
                            // addListViewItem.
                            stateView.setTag(matchedApp.resId);
                            AppStateBusiness.setBtnText(mContext, matchedApp, stateView);
                            UiHelper.updateAppProgress(stateView);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the content area from mBean and hides each optional part when its data is missing: the
     * WebView when content is empty, the app list when null or empty, and the more-detail row when
     * targetUrl is empty.
     */
    private void setContent(){
        if (mBean != null) {
            mContentlayout.setVisibility(View.VISIBLE);
            ImageView mIcon = (ImageView)findViewById(R.id.icon);
            TextView mTitle = (TextView)findViewById(R.id.title);
            TextView mTime = (TextView)findViewById(R.id.message_time);
            LinearLayout detailLayout = (LinearLayout)findViewById(R.id.more_detail);
            loadImage(mIcon, mBean.iconUrl);
            mTitle.setText(StringUtil.nullToString(mBean.title));
            mTime.setText(StringUtil.nullToString(mBean.time));
            if (!TextUtils.isEmpty(mBean.content)) {
                webview.setVisibility(View.VISIBLE);
                // The content goes through Html.fromHtml and toString, and that string is loaded
                // as text/html in UTF-8 with null base and history URLs.
                webview.loadDataWithBaseURL(null, Html.fromHtml(mBean.content).toString(), "text/html",
                        "UTF-8", null);
            }else {
                webview.setVisibility(View.GONE);
            }
            List<AppBean> alist = mBean.mAppList;
            if (alist != null && alist.size() > 0) {
                mLinearList.setVisibility(View.VISIBLE);
                final int count = alist.size();
                // Rows are appended in list order below anything already in mLinearList.
                for (int i = 0; i < count; i++) {
                    addListViewItem(mLinearList, alist.get(i));
                }
            }else {
                mLinearList.setVisibility(View.GONE);
            }
            
            if (!TextUtils.isEmpty(mBean.targetUrl)) {
                detailLayout.setVisibility(View.VISIBLE);
                detailLayout.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The link is opened through CommonSkipPageBO, reading mBean.targetUrl at
                        // click time, with -1 as the second argument.
                        final CommonSkipPageBO bo = new CommonSkipPageBO(mContext);
                        final String data = mBean.targetUrl;
                        bo.startSkipByAct(data, -1);
                    }
                });
            }else {
                detailLayout.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Shows the loading state and fetches url; parseData turns the JSON into a MessageBean,
     * onSuccess stores it, removes the loading view and fills the screen, and onFailed turns the
     * loading view into a failure notice whose click calls this method again with the same url.
     */
    private void requestData(final String url) {
        mLoadView.showViewLoading();
        FetchDataHelper.request(url,
                new FetchBeanHandler<MessageBean>() {
                    protected MessageBean parseData(JSONObject data) throws JSONException {
                        MessageBean bean = new MessageBean();
                        bean.initDatailFromJson(data);
                        return bean;
                    };

                    protected void onSuccess(MessageBean bean) {
                        mBean = bean;
                        mFrameLayout.removeView(mLoadView.getView());
                        setContent();
                    }

                    protected void onFailed(int failType, Throwable ex) {
                        // Any WaitingView is dismissed before the failure notice is shown.
                        WaitingView.cancelProgress();
                        mLoadView.showLoadFailed(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestData(url);
                            }
                        });
                        mLoadView.setLoadingText(getString(R.string.txt_load_failed));
                    }
                });
    };
    
    /**
     * Reads the "packageName" extra and, for the three registered event types with a non-empty
     * name, refreshes that app's row; events with no data or no package name change nothing.
     */
    @Override
    public void onEvent(int eventType, Intent data) {
        String packageName = null;
        try {
            if (data != null) {
                data.getBooleanExtra("multiple", false);
                packageName = data.getStringExtra("packageName");
            }
            if (eventType == SystemEventConst.EVENT_TYPE_INSTALL
                    || eventType == SystemEventConst.EVENT_TYPE_UNINSTALL
                    || eventType == SystemEventConst.EVENT_TYPE_APP_CHANGE) {
                if (!TextUtils.isEmpty(packageName)) {
                    updateState(mLinearList, packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
