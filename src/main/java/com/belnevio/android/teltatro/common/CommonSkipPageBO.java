/*
 * Turns jump-protocol URLs into Android screen changes. Each entry point parses the URL with
 * UrlParse and takes a code from ServerAction: the act value, or the sact value when act reads -1.
 * It then switches on that code. getCommonSkipInent and getIntentSkipFromAct_102 only build and
 * return an Intent, while startSkipByAct and the int overload of startSkipFromAct_102 also launch
 * it, share, log in or download. Unmatched act codes fall through to the sact-based handler, and
 * unmatched sact codes open a web view. skipInWeb lets a WebView decide whether a URL is handled
 * here, and all Intents and analytics events use the Context given to the constructor.
 */
package com.belnevio.android.teltatro.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.data.ServerAction;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.focus.GuessYouLikeActivity;
import com.belnevio.android.teltatro.focus.NecessaryActivity;
import com.belnevio.android.teltatro.gameserver.GameActivity;
import com.belnevio.android.teltatro.media.MediaActivity;
import com.belnevio.android.teltatro.message.MessageDetailActivity;
import com.belnevio.android.teltatro.sessionmanage.LoginHelper;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.sns.appward.AppRewardMainActivity;
import com.belnevio.android.teltatro.soft.CategoryActivity;
import com.belnevio.android.teltatro.soft.TopicActivity;
import com.belnevio.android.teltatro.topic.TopicArticleActivity;
import com.belnevio.android.teltatro.topic.TopicGroupListActivity;
import com.belnevio.android.teltatro.util.business.ShareAppUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.web.CommonWebViewActivity;
import com.belnevio.android.teltatro.web.WebViewActivity;

import java.net.URLDecoder;

/**
 * 切换到相应的Activity。从Activity跳转,data 为URL 类<br>
 * 功能简述:页面切换业务公共类
 */
public class CommonSkipPageBO {
    /**
     * Log tag, read only by the LogUtil calls in startSkipFromAct_102 and skipInWeb.
     */
    private String tag = CommonSkipPageBO.class.getSimpleName();

    /**
     * Context behind every Intent, analytics event, share call and toast in this class; it is set
     * once by the constructor and never replaced.
     */
    private Context mContext = null;

    public CommonSkipPageBO(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * Builds the Intent for a URL without starting it. The listed cases mirror the Intent-building
     * cases of startSkipByAct. Any other code goes to getIntentSkipFromAct_102, which parses the
     * URL again and switches on sact alone, so the result can be null on that path.
     */
    public Intent getCommonSkipInent(String url) {
        UrlParse uriParse = new UrlParse(url);
        int sAct = -1;
        if (ServerAction.getActionFromUrl(uriParse) == -1) {
            sAct = ServerAction.getSActFromUrl(uriParse);
        } else {
            sAct = ServerAction.getActionFromUrl(uriParse);
        }
        Intent intent = null;
        switch (sAct) {
            // Only a type of "1" opens TopicGroupListActivity; "0", any other value, or a missing
            // type opens TopicActivity.
            case 228: { // 活动页面
                String type = uriParse.getValue("type");
                if ("0".equals(type)) {
                    intent = new Intent(mContext, TopicActivity.class);
                } else if ("1".equals(type)) {
                    intent = new Intent(mContext, TopicGroupListActivity.class);
                } else {
                    intent = new Intent(mContext, TopicActivity.class);
                }
                intent.putExtra("URL", uriParse.toString());
            }
                break;
            case 214: { // 分类导航页面
                intent = new Intent(mContext, CategoryActivity.class);
                intent.putExtra("URL", uriParse.toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
                break;
            case 277: { // 任务详情页
                intent = new Intent(mContext, AppRewardMainActivity.class);
                // Unlike the neighbouring cases, this one passes the raw url string rather than
                // uriParse.toString().
                intent.putExtra("URL", url);
            }
                break;
            case 281: { // 活动详情页
                intent = new Intent(mContext, TopicArticleActivity.class);
                intent.putExtra("URL", uriParse.toString());
            }
                break;
            case 282: {// 分类详情页
                intent = new Intent(mContext, CategoryActivity.class);
                intent.putExtra("URL", uriParse.toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
                break;
            // Compared with case 34 in getIntentSkipFromAct_102, this path reports event 190031
            // instead of 150506 and also adds FLAG_ACTIVITY_NEW_TASK.
            case 34: {
                NdWrapAnalytics.onEvent(mContext, 190031);
                // 跳转到任务页
                intent = new Intent(mContext, AppRewardMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
                break;
            default:
                intent = getIntentSkipFromAct_102(url);
                break;
        }
        return intent;
    }

    /**
     * Maps a sact code to an Intent without starting it and ignores the act value. Case 14 leaves
     * the Intent null when the identifier is empty or the Play Store package is missing, so a
     * caller must check before launching. Any unlisted sact, including -1, gets a WebViewActivity
     * Intent carrying the URL and a TYPE extra of 5.
     */
    public Intent getIntentSkipFromAct_102(String url) {
        UrlParse uriParse = new UrlParse(url);

        int sAct = ServerAction.getSActFromUrl(uriParse);
        Intent intent = null;
        switch (sAct) {
            case 34: {
                NdWrapAnalytics.onEvent(mContext, 150506);
                // 跳转到任务页
                intent = new Intent(mContext, AppRewardMainActivity.class);
            }
                break;
            case 2: {
                intent = new Intent(mContext, WebViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("URL", uriParse.toString());
            }
                break;
            case 9: {
                intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("URL", uriParse.toString());
            }
                break;
            case 14: {
                String googleplay_packageName = "com.android.vending";
                boolean hasInstall = PackageUtil.hasInstalled(mContext, googleplay_packageName);
                String identifier = uriParse.getValue("identifier");
                if (!TextUtils.isEmpty(identifier)) {
                    if (hasInstall) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + identifier));
                        intent.setPackage("com.android.vending");
                    }
                }
            }
                break;
            case 8: {
                // 通过外部浏览器打开
                clearUrlParamIfNessary(uriParse);
                Uri uri = Uri.parse(uriParse.toStringWithoutParam());
                // 外部浏览器
                intent = new Intent(Intent.ACTION_VIEW, uri);
            }
                break;
            case 140: {
                NdWrapAnalytics.onEvent(mContext, 110106);
                intent = new Intent(mContext, GuessYouLikeActivity.class);
            }
                break;
            case 150: {
                NdWrapAnalytics.onEvent(mContext, 110102);
                intent = new Intent(mContext, NecessaryActivity.class);
            }
                break;
            case 160: {
                NdWrapAnalytics.onEvent(mContext, 170013);
                intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("URL", UrlManager.getTopicsUrl());
            }
                break;
            case 227: {
                NdWrapAnalytics.onEvent(mContext, 190030);
                intent = new Intent(mContext, GameActivity.class);
            }
                break;
            case 435: {
                NdWrapAnalytics.onEvent(mContext, 180001);
                intent = new Intent(mContext, MediaActivity.class);
            }
                break;
            default: // 其它跳转都使用webView跳转
            {
                intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("URL", uriParse.toString());
                intent.putExtra("TYPE", 5);
            }
                break;

        }
        return intent;
    }

    /**
     * 内容分享
     * 
     * @param parse
     * @param url
     */
    private void share(UrlParse parse, final String url) {
        // For sact 2, the content, picurl and title parameters are URL-decoded, and type and
        // typewith are parsed as ints that default to 0 when absent. Types 1, 3, 4 and 5 share at
        // once; any other type shares only from the login success callback. Every other sact
        // shares the whole URL and always needs a session. A non-numeric type or typewith throws
        // NumberFormatException; the catch below swallows it, and nothing is shared.
        try {
            int value = ServerAction.getSActFromUrl(parse);
            if (value == 2) {
                String content = parse.getValue("content");
                if (content != null) {
                    content = URLDecoder.decode(content);
                }

                String picurl = parse.getValue("picurl");
                if (picurl != null) {
                    picurl = URLDecoder.decode(picurl);
                }

                final String type = parse.getValue("type");
                int val = 0;
                if (type != null) {
                    val = Integer.valueOf(parse.getValue("type"));
                }

                final String typewith = parse.getValue("typewith");
                String title = parse.getValue("title");
                int nTypeWith = 0;
                if (typewith != null) {
                    nTypeWith = Integer.valueOf(parse.getValue("typewith"));
                }

                if (title != null) {
                    title = URLDecoder.decode(title);
                }
                // These final copies let the anonymous login listener below capture the decoded
                // values.
                final String tempContent = content;
                final String tempPicurl = picurl;
                final String tempTitle = title;
                final int tempVal = val;
                final int tempTypeWith = nTypeWith;
                // 类型1、3、4、5无需登录即可分享
                if (SessionBusiness.getInstance().isLogined() || tempVal == 1 || tempVal == 3 || tempVal == 4
                    || tempVal == 5) {
                    ShareAppUtil.share(mContext, tempContent, tempPicurl, tempVal, tempTypeWith, tempTitle);
                } else {
                    SessionBusiness.getInstance().login(new SessionBusiness.AbsOnLoginListener() {
                        @Override
                        public void OnLoginSuccess() {
                            ShareAppUtil.share(mContext, tempContent, tempPicurl, tempVal, tempTypeWith, tempTitle);
                        }
                    });
                }
            } else {
                if (SessionBusiness.getInstance().isLogined()) {
                    NdWrapAnalytics.onEvent(mContext,140305);
                    ShareAppUtil.share(url, mContext);
                } else {
                    SessionBusiness.getInstance().login(new SessionBusiness.AbsOnLoginListener() {
                        @Override
                        public void OnLoginSuccess() {
                            NdWrapAnalytics.onEvent(mContext,140305);
                            ShareAppUtil.share(url, mContext);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a Context that is not an
     * Activity, so the flag is added only in that case. With an Activity context, the Intent's own
     * flags are left as they are.
     */
    private void startActivity(Context context, Intent intent) {

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * 根据跳转协议中的act进行相应的页面切换
     * 
     * @param url
     */
    public void startSkipByAct(String url) {
        // Passes -1 as groupId; the two-argument overload never reads that parameter.
        startSkipByAct(url, -1);
    }

    /**
     * 根据跳转协议中的act进行相应的页面切换
     * 
     * @param url
     * @param groupId
     */

    public void startSkipByAct(final String url, int groupId) {
        // Dispatches on act, or on sact when act reads -1, and starts the result itself. A null or
        // empty URL returns at once with no effect.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        UrlParse uriParse = new UrlParse(url);
        int sAct = -1;
        if (ServerAction.getActionFromUrl(uriParse) == -1) {
            sAct = ServerAction.getSActFromUrl(uriParse);
        } else {
            sAct = ServerAction.getActionFromUrl(uriParse);
        }

        Intent intent = null;
        switch (sAct) {
            case 20: { // 消息通知
                intent = new Intent(mContext, MessageDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("URL", uriParse.toString());
                startActivity(mContext, intent);
            }
                break;
            case 34: { // 任务页
                NdWrapAnalytics.onEvent(mContext, 190031);
                intent = new Intent(mContext, AppRewardMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mContext, intent);
            }
                break;
            // Act 102 and every unmatched code both go to startSkipFromAct_102, which reads sact
            // again from the same parsed URL.
            case 102:
                startSkipFromAct_102(uriParse, url);
                break;
            case 105: // 内容分享
                share(uriParse, url);
                break;
            case 226: { // 应用详情页
                Log.i("Detail", "commskip");
                intent = new Intent(mContext, DetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("URL", uriParse.toString());
                startActivity(mContext, intent);
            }
                break;
            // These codes are accepted and do nothing; no screen opens.
            case 315:
            case 317:
            case 326:
            case 415:
            case 428:
            case 515:
            case 528:
                break;
            case 228: { // 活动页面
                String type = uriParse.getValue("type");
                if ("0".equals(type)) {
                    intent = new Intent(mContext, TopicActivity.class);
                } else if ("1".equals(type)) {
                    intent = new Intent(mContext, TopicGroupListActivity.class);
                } else {
                    intent = new Intent(mContext, TopicActivity.class);
                }
                intent.putExtra("URL", uriParse.toString());
                startActivity(mContext, intent);
            }
                break;
            case 214: { // 分类导航页面
                intent = new Intent(mContext, CategoryActivity.class);
                intent.putExtra("URL", uriParse.toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mContext, intent);
            }
                break;
            case 277: { // 任务详情页
                intent = new Intent(mContext, AppRewardMainActivity.class);
                intent.putExtra("URL", url);
                startActivity(mContext, intent);
            }
                break;
            case 281: { // 活动详情页
                intent = new Intent(mContext, TopicArticleActivity.class);
                intent.putExtra("URL", uriParse.toString());
                startActivity(mContext, intent);
            }
                break;
            case 282: {// 分类详情页
                intent = new Intent(mContext, CategoryActivity.class);
                intent.putExtra("URL", uriParse.toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mContext, intent);
            }
                break;

            // Starts a download from the URL parameters instead of opening a screen.
            case 207: { // 网页下载
                AppStateBusiness.downloadFromWeb(mContext, uriParse);
            }
                break;
            default:
                startSkipFromAct_102(uriParse, url);
                break;

        }
    }

    /**
     * Reads sact, which is -1 when it cannot be parsed, and hands it to the int overload.
     */
    private void startSkipFromAct_102(UrlParse uriParse, String url) {
        int sAct = ServerAction.getSActFromUrl(uriParse);
        startSkipFromAct_102(sAct, url);
    }

    /**
     * 根据sact进行相应的页面切换
     * 
     * @param value sact值
     * @param url 跳转协议URL
     */
    public void startSkipFromAct_102(int value, final String url) {
        // The URL is parsed again because only the code was passed in. Listed page codes launch
        // through the private startActivity, the listed unsupported codes do nothing, and any
        // other code opens CommonWebViewActivity.
        UrlParse uriParse = new UrlParse(url);
        Intent intent = null;
        switch (value) {
            // -1 means no sact could be read; the URL is logged and still shown in the common web
            // view.
            case -1:
                LogUtil.e(tag, "无法解析SACT，:url" + uriParse.toString());
                enterCommonWebView(mContext, url);
                break;
            case 140: {
                NdWrapAnalytics.onEvent(mContext, 110106);
                intent = new Intent(mContext, GuessYouLikeActivity.class);
                startActivity(mContext, intent);
            }
                break;
            case 150: {
                NdWrapAnalytics.onEvent(mContext, 110102);
                intent = new Intent(mContext, NecessaryActivity.class);
                startActivity(mContext, intent);
            }
                break;
            case 160: {
                NdWrapAnalytics.onEvent(mContext, 170013);
                intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("URL", UrlManager.getTopicsUrl());
                startActivity(mContext, intent);
            }
                break;
            case 227: {
                NdWrapAnalytics.onEvent(mContext, 190030);
                intent = new Intent(mContext, GameActivity.class);
                startActivity(mContext, intent);
            }
                break;
            case 435: {
                NdWrapAnalytics.onEvent(mContext, 180001);
                intent = new Intent(mContext, MediaActivity.class);
                startActivity(mContext, intent);
            }
                break;
            case 34: {
                NdWrapAnalytics.onEvent(mContext, 150506);
                // 任务页
                intent = new Intent(mContext, AppRewardMainActivity.class);
                startActivity(mContext, intent);
            }
                break;
            // The target parameter carries another encoded jump URL. It is decoded and dispatched
            // again through startSkipByAct, so it can route to any act code; a missing target does
            // nothing.
            case 13: {
                String target = uriParse.getValue("target");
                if (target != null) {
                    startSkipByAct(URLDecoder.decode(target));
                }
            }
                break;
            case 360: {
                enterCommonWebView(mContext, url);
            }
                break;
            case 2: {
                // 显示webView 页面
                intent = new Intent(mContext, WebViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("URL", uriParse.toString());
                startActivity(mContext, intent);
            }
                break;
            case 5:
                enterCommonWebView(mContext, url);
                break;
            case 8: {
                // 通过外部浏览器打开
                clearUrlParamIfNessary(uriParse);
                Uri uri = Uri.parse(uriParse.toStringWithoutParam());
                // 外部浏览器
                intent = new Intent(Intent.ACTION_VIEW, uri);
                // 判断能否启动外部浏览器
                try {
                    startActivity(mContext, intent);
                } catch (Exception e) {
                    Toast.makeText(mContext, 2131297059, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
                break;
            case 37: {
                // A logged-in user switches account at once; otherwise login runs first and the
                // switch happens in its success callback.
                if (SessionBusiness.getInstance().isLogined()) {
                    SessionBusiness.getInstance().swtichAccount(mContext, null);
                } else {
                    SessionBusiness.getInstance().login(new SessionBusiness.AbsOnLoginListener() {
                        @Override
                        public void OnLoginSuccess() {
                            SessionBusiness.getInstance().swtichAccount(mContext, null);
                        }
                    });
                }
            }
                break;
            case 9: {
                // 通过WebView显示
                intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("URL", uriParse.toString());
                startActivity(mContext, intent);
            }
                break;
            case 14: {
                String googleplay_packageName = "com.android.vending";
                boolean hasInstall = PackageUtil.hasInstalled(mContext, googleplay_packageName);
                String identifier = uriParse.getValue("identifier");
                if (!TextUtils.isEmpty(identifier)) {
                    if (hasInstall) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + identifier));
                        intent.setPackage("com.android.vending");
                        startActivity(mContext, intent);
                    }
                }
            }
                break;
            // The codes listed here are unsupported and ignored.
            case 310: // 不支持
            case 320:
            case 330:
            case 340:
            case 350:
            case 431:
            case 432:
            case 433:
            case 434:
            case 11:
            case 12:
            case 38:
            case 40:
            case 370:
                break;
            case 500: {
                // The full URL is handed to LoginHelper, which opens its own web view for it.
                LoginHelper lh = new LoginHelper(mContext);
                lh.enterWebView(url);
            }
                break;

            default: // 其它跳转都使用webView跳转
                enterCommonWebView(mContext, url);
                break;

        }
    }

    /**
     * 打开通用网页Webview
     * 
     * @param context
     * @param url
     */
    private void enterCommonWebView(Context context, final String url) {
        // Passes the URL string exactly as received, not the reparsed form.
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(context, intent);
    }

    /**
     * 根据withParams判断是否需要添加URL的公共参数。需要则添加。 否则清楚所有不需要。用以重新拼URL
     * 
     * @param uriParse
     * @return
     */
    private UrlParse clearUrlParamIfNessary(UrlParse uriParse) {
        // When withParams is absent or "0", the withParams, act and sact keys and the common URL
        // parameters are all removed, so the external page gets a plain URL. Any other withParams
        // value makes UrlManager add the common parameters instead. uriParse is changed in place,
        // and the same object is returned.
        if (!uriParse.containsKey("withParams") || uriParse.getValue("withParams").equals("0")) {
            // 不需要的参数清空，再重新拼装
            uriParse.optRemoveValue("withParams");
            uriParse.optRemoveValue("act");
            uriParse.optRemoveValue("sact");
            UrlManager.removeCommonUrlParam(uriParse);
        } else {
            // 需要
            UrlManager.setCommonUrlParam(uriParse);
        }
        return uriParse;
    }

    /**
     * 进入WebView时，对URL协议进行解析，判断是否需要进行页面跳转
     * 
     * @param url 传入的url
     * @param view 要跳转的WebView
     * @param handler 登录成功后用来刷新WebView
     * @return 如果已处理返回true ，否则返回 false
     */
    public boolean skipInWeb(final String url, final WebView view, final Handler handler) {
        // The switch uses act alone; sact is read only in the default branch. Act 2 starts a login
        // and returns true at once, and message 2 is sent to handler only after login succeeds so
        // the page can refresh. Act 14 returns true with no action. Otherwise, sact 1 loads url
        // into view; any other sact returns false, leaving the WebView to handle the URL itself.
        boolean result = true;
        UrlParse uriParse = new UrlParse(url);
        int act = ServerAction.getActionFromUrl(uriParse);
        LogUtil.d(tag, uriParse.toString());
        switch (act) {
            case 2: {
                SessionBusiness.getInstance().login(new SessionBusiness.AbsOnLoginListener() {
                    @Override
                    public void OnLoginSuccess() {
                        handler.sendEmptyMessage(2);
                    }
                });
            }
                break;
            case 14:
                break;
            default:
                // 跳转
                int sAct = ServerAction.getSActFromUrl(uriParse);
                if (sAct == 1) {
                    view.loadUrl(url);
                } else {
                    result = false;
                }
                break;
        }

        return result;
    }

}
