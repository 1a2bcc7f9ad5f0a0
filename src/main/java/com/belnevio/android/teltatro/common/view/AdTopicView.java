/*
 * Builds a list header with a topic row and two ad slots for one ad place. The constructor
 * inflates the layout in initView, which wires the topic row to open a special page in
 * WebViewActivity. It then calls initData to request ads, and the request callback stores the list
 * and calls setHeadView to fill the slots from the first two ads. Place 35 switches the topic row
 * and click analytics to the game variant, and 34 is the app variant. Ad clicks log an event for
 * the slot and place, then open the ad's target URL through CommonSkipPageBO.
 */
package com.belnevio.android.teltatro.common.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AdBean;
import com.belnevio.android.teltatro.business.Advertisement;
import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.data.SaveFlowSetting;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.RemoteImage;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.web.WebViewActivity;
import com.teltatro.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用头部
 *
 */
public class AdTopicView {

    /** 上下文 **/
    private Context mContext;
    /** 头部布局 **/
    private LinearLayout mHeadView;
    /**  listView**/
    private ListView mListView;

    /** 请求地址 **/
    private static int act = 222;
    /**
     * Base query built for act 222. initData appends the place id, so place 34 requests a URL
     * ending in "&iv=8&places=34".
     */
    private static String url = SystemConst.BASE_URL + "/softs.ashx?"
            + JSONUtil.getCommonUrlParam(act) + "&iv=8&places=";

    /** 服务器请求的数据 **/
    private List<AdBean> mAdList = new ArrayList<AdBean>();
    private int mGroupActivityId;
    /**
     * Only a default, because the constructor always overwrites it with its argument. The branches
     * below recognise only 34 and 35.
     */
    private int placeId = 34;

    /**
     * 构造函数
     * 
     * @param mContext 上下文
     * @param mListView ListView
     * @param url url
     * @param ativityId 活动组id
     * @param placeId 广告位
     */
    public AdTopicView(Context mContext, ListView mListView, String url,
            int ativityId, int placeId) {
        this.mContext = mContext;
        this.mListView = mListView;
        this.mGroupActivityId = ativityId;
        this.placeId = placeId;
        // initView must run first because it creates mHeadView, which setHeadView reads when the
        // ad request finishes.
        initView();
        initData();
    }

    /**
     * 初始化view
     */
    public void initView() {
        mHeadView = (LinearLayout)View
                .inflate(mContext, R.layout.common_top_update_view, null);
        ImageView icon = (ImageView)mHeadView.findViewById(R.id.icon);
        final TextView title = (TextView)mHeadView.findViewById(R.id.title);

        RelativeLayout topiclayout = (RelativeLayout)
                mHeadView.findViewById(R.id.topic_layout);
        // For place 35 the icon and title switch to the game variant; any other place keeps the
        // layout's own icon and title.
        if (placeId == 35) {
            icon.setImageResource(R.drawable.right_topbar_game);
            title.setText(R.string.only_game_special);
        }

        int defaultId = R.drawable.bg_ad_topic;

        // In save-flow mode the icon is set to the substituted default drawable, which overrides
        // the game icon set above for place 35.
        if (SaveFlowSetting.needSaveFlow()) {
            defaultId = SaveFlowSetting.relpaceDefault(defaultId);
            icon.setImageResource(defaultId);
        }

        topiclayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String sUrl = SystemConst.SOFT_SPECIAL;
                if (placeId == 35) {
                    sUrl = SystemConst.GAME_SPECIAL;
                    NdWrapAnalytics.onEvent(mContext, 170022);
                } else {
                    NdWrapAnalytics.onEvent(mContext, 170019);
                }
                UrlParse parse = new UrlParse();
                parse.iniUrl(sUrl);

                Intent intent = new Intent(mContext,
                        WebViewActivity.class);
                // The title sent on is whatever the header shows at click time, so for place 35 it
                // is the game special string.
                intent.putExtra("TITLE", title.getText().toString());
                intent.putExtra("URL", parse.toString());
                intent.putExtra("SHOWTITLE", false);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 返回视图
     * 
     * @return headView
     */
    public View getHeadView() {
        return mHeadView;
    }

    /**
     * 初始化数据
     */
    public void initData() {
        String mUrl = url + placeId;
        Advertisement.requestAD(mUrl, new Advertisement.OnAdFinishListener() {

            @Override
            public void onAdFinish(List<AdBean> adDataList) {
                // A null list leaves the slots as the layout defined them. An empty list still
                // reaches setHeadView, which hides both slots.
                if (adDataList != null) {
                    mAdList = adDataList;
                    setHeadView();
                }
            }
        });
    }

    public void setHeadView() {
        int mAdListSize = mAdList.size();
        LinearLayout topic1_layout = (LinearLayout) mHeadView.findViewById(R.id.topic1_layout);
        LinearLayout topic2_layout = (LinearLayout) mHeadView.findViewById(R.id.topic2_layout);
        ImageView topic1_icon = (ImageView) mHeadView.findViewById(R.id.topic1_icon);
        ImageView topic2_icon = (ImageView) mHeadView.findViewById(R.id.topic2_icon);
        TextView topic1_title = (TextView) mHeadView.findViewById(R.id.topic1_title);
        TextView topic2_title = (TextView) mHeadView.findViewById(R.id.topic2_title);

        // Only the first two ads are used. Zero hides both slots. One fills slot 1 and leaves slot
        // 2's visibility untouched. Two or more fill both and ignore the rest.
        if (mAdListSize == 0) {
            topic1_layout.setVisibility(View.GONE);
            topic2_layout.setVisibility(View.GONE);
        } else {
            AdBean ad1 = mAdList.get(0);
            topic1_title.setText(ad1.desc);

            RemoteImage remoteImage = RemoteImage.getRemoteImage(ad1.logoUrl);
            PandaImageHelper.load(topic1_icon, remoteImage,
                    R.drawable.bg_ad_topic, false);
            topic1_layout.setVisibility(View.VISIBLE);
            topic1_layout.setOnClickListener(new AdOnClickListener(ad1.targetUrl, 1));
            if (mAdListSize > 1) {
                AdBean ad2 = mAdList.get(1);

                RemoteImage remoteImage2 = RemoteImage.getRemoteImage(ad2.logoUrl);
                PandaImageHelper.load(topic2_icon, remoteImage2, R.drawable.bg_ad_topic, false);
                topic2_title.setText(ad2.desc);
                topic2_layout.setVisibility(View.VISIBLE);
                topic2_layout.setOnClickListener(new AdOnClickListener(ad2.targetUrl, 2));
            }
        }
    }

    /**
     * 广告监听类
     */
    class AdOnClickListener implements View.OnClickListener {
        String url = null;
        /** 第一个或第二个 1-代表第一个 **/
        int position = -1;

        /**
         * The position is 1 or 2, as set by setHeadView, and userActionAD turns it into an
         * analytics event.
         */
        AdOnClickListener(String urlStr, int posi) {
            url = urlStr;
            position = posi;
        }

        @Override
        public void onClick(View arg0) {
            // The click is logged before the skip to the ad's target starts.
            userActionAD(position);
            CommonSkipPageBO skipBo = new CommonSkipPageBO(mContext);
            skipBo.startSkipByAct(url, -1);
        }
    }

    /**
     * 统计广告点击, 游戏同android跟应用一样
     * 
     * @param position 广告pos
     */
    private void userActionAD(int position) {

        // Event ids by slot and place: slot 1 logs 200053 for place 35 and 200042 for place 34,
        // and slot 2 logs 200054 and 200043. Any other place or position logs nothing.
        switch (position) {
            case 1:
                /** 第一个广告 **/
                if (placeId == 35) {
                    /** 点击了-游戏-底db **/
                    NdWrapAnalytics.onEvent(mContext, 200053);
                    LogUtil.d("UserAction", "点击了类别-游戏-绑定游戏1");
                } else if (placeId == 34) {
                    /** 点击了-应用-底db **/
                    NdWrapAnalytics.onEvent(mContext, 200042);
                    LogUtil.d("UserAction", "点击了类别-应用-绑定应用1");
                }
                break;
            case 2:
                /** 第二个广告 **/
                if (placeId == 35) {
                    /** 点击了-游戏-底db **/
                    NdWrapAnalytics.onEvent(mContext, 200054);
                    LogUtil.d("UserAction", "点击了类别-游戏-绑定游戏2");
                } else if (placeId == 34) {
                    /** 点击了-应用-底db **/
                    NdWrapAnalytics.onEvent(mContext, 200043);
                   LogUtil.d("UserAction", "点击了类别-应用-绑定应用2");
                }
                break;
            default:
                break;
        }
    }
}
