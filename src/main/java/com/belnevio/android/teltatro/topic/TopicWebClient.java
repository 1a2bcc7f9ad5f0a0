/*
 * Intercepts link loads in a topic WebView and turns action-coded URLs into app behaviour: opening
 * links externally, logging in and reloading, downloading, opening app details or starting
 * MultimediaUtility's head-image view. Each URL is parsed and given the common parameters, and
 * ServerAction yields an action plus a secondary sAct that together select the branch. The WebView
 * and its original URL are remembered on each call, so the login callback and onEvent can reload
 * the page later.
 */
package com.belnevio.android.teltatro.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.util.MultimediaUtility;
import com.belnevio.android.teltatro.data.ServerAction;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.web.BaseWebClient;

public class TopicWebClient extends BaseWebClient implements SystemEvent.EventListener {

    public TopicWebClient(Context context) {
        super(context);
    }
 private String mOrginUrl;
private WebView mWebView;
    @Override
    protected boolean doShouldOverrideUrlLoading(final WebView view, String url) {
		mWebView = view;
        UrlParse parse = new UrlParse();
        
        parse.iniUrl(url);
        UrlManager.setCommonUrlParam(parse);
        LogUtil.d("SoftWebClient","Action URL 是："+ parse.toString());
        
        // Captured before branching because the login callback runs later and reloads this page,
        // not the clicked URL.
        mOrginUrl = view.getOriginalUrl();
		final int action = ServerAction.getActionFromUrl(parse);
		final int sAct = ServerAction.getSActFromUrl(parse);
		switch (action) {
		case -1:
			// Passes the raw url, so the common parameters added above are not included, unlike
			// the sAct 6 branch.
			viewOutside(url);
			break;
		case 2:
			NdWrapAnalytics.onEvent(mContext, 150152);//统计点"登录"的用户数
			SessionBusiness.getInstance().login(new SessionBusiness.AbsOnLoginListener(){
				public void OnLoginSuccess(){//登录后，重新刷新页面
					// The page is reloaded after login only when sAct is 2; other login links only
					// log in.
					if(2 == sAct){
						UrlParse originParse = new UrlParse();
						originParse.iniUrl(mOrginUrl);
						view.loadUrl(originParse.toString());
					}
				}
			});
			break;
		case 207:
			NdWrapAnalytics.onEvent(mContext, 150151);
			doDownload(parse);
			break;
		case 226: // 查看应用详情
			startDetail(parse.toString());
			break;
		case 777:// 获取yuer头像
			getHeadImage(url);
			break;
		default:
			// For any other action, sAct 1 loads the parameterised URL in this WebView, 6 opens it
			// outside, and any other value does nothing.
			switch (sAct) {
			case 1:
				view.loadUrl(parse.toString());
				break;
			case 6: {
				viewOutside(parse.toString());
				break;
			}
			default:
				break;
			}
			break;
		}
        
        // Every branch ends here with true, including the unrecognised action and sAct
        // combinations that do nothing.
        return true;
    }
    
    private void viewOutside(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(i);
		} catch (Exception e) {
			// Reached, for example, when no app can handle the Intent; the user gets a toast
			// instead.
			Toast.makeText(mContext,
					R.string.error_web_do_nothing, Toast.LENGTH_SHORT)
					.show();
		}
    }

    private void doDownload(UrlParse parse) {
        AppStateBusiness.download(mContext, parse, false);
    }

    private void startDetail(String url) {
        if(SoftUtil.getActivityName().equals("com.belnevio.android.teltatro.topic.TopicArticleActivity")){
        	NdWrapAnalytics.onEvent(mContext, 200041);//统计从专题内页进入到app详情
        	LogUtil.d("UserAction","点击了文章內頁綁定APP詳情");
        }
        Intent intentDetail = new Intent(mContext, DetailActivity.class);
        // Needed when mContext is not an Activity, since starting an activity from such a context
        // requires a new task.
        intentDetail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentDetail.putExtra("URL", url);
        mContext.startActivity(intentDetail);
    }
    private void getHeadImage(String url){
		// mContext must be an Activity for the cast below. onEvent removes this listener after the
		// first head-image change, so each request leads to one reload.
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_YUER_HEAD_CHANGED, this);
		MultimediaUtility.URL_YUER_HEAD_IMAGE = url;
		MultimediaUtility.initView((Activity)mContext);
	}
    
	public void onEvent(int eventType, Intent data) {
		if(eventType == SystemEventConst.EVENT_TYPE_YUER_HEAD_CHANGED){
			mWebView.reload();
			SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_YUER_HEAD_CHANGED, this);
		}
	}
}
