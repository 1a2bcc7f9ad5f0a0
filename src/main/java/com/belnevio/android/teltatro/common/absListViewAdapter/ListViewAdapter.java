/*
 * Default single-column adapter for app lists. doRequest fetches a page through FetchDataHelper,
 * parses each JSON item into an AppBean, and passes the result to appendData, optionally after
 * dropping installed apps, or to notifyRequestError. Rows are bound in three steps: setViewContent
 * fills name, count, badge, stars and recommendation; setOnScrollIdleView loads the icon and wires
 * the download button once scrolling stops; setOnScrollViewContent uses cached button text while
 * the list moves. The adapter subscribes to package events and redraws when a listed app is
 * installed, removed or changed.
 */
package com.belnevio.android.teltatro.common.absListViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.business.AppFilterBusiness;
import com.belnevio.android.teltatro.business.AppTypeBusiness;
import com.belnevio.android.teltatro.common.DataResult;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.net.FetchListHandle;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.teltatro.sdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认应用列表适配器
 */
public class ListViewAdapter extends AbsListViewAdapter<AppBean, ListViewAdapter.ViewHolder> implements SystemEvent.EventListener {
    
    /** 是否展示排名顺序信息 */
    protected boolean isShowRank = false;
    
    /**
     * @param context  上下文
     * @param listView 初始化需要设置的listview
     * @param url      访问的基础链接
     */
    public ListViewAdapter(Context context, ListView listView, String url){
        super(context, listView, url);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
    }
    
    /**
     * 设置是否展示排名顺序信息
     * @param b
     */
    public void setShowRank(boolean b){
        isShowRank = b;
    }
    
    @Override
    protected void onDataItemClick(View view, int position) {
        // position is used directly as an index into mBeanList, and the bean's detailUrl is passed
        // under the "URL" extra.
        AppBean appBean = mBeanList.get(position);
        String intentUrl = appBean.detailUrl;
        Intent intent = new Intent(mContext, DetailActivity.class);  // 跳到新窗口.
        intent.putExtra("URL", intentUrl);
        mContext.startActivity(intent);
    }
    
    /**
     * 基础链接网络请求
     */
    @Override
    protected void doRequest(String url) {
        
        // The callbacks report back into the base adapter's paging, so success and failure each
        // move mCurrentStatus.
        FetchListHandle<AppBean> handle = new FetchListHandle<AppBean>(){
            public void onError(int errorType, String message) {
                notifyRequestError(message);
            }

            public void onSuccessed(DataResult<AppBean> result) {
                // Filtering runs before appendData, so dropped apps never reach mBeanList or the
                // dedup comparison.
                if (isFilter) { // 过滤应用
                    AppFilterBusiness.filterInstalledAppBean(mContext, result.list);
                }
                // result.index becomes mIndex for the next index-mode request, and result.last
                // stops further paging.
                appendData(result.list, result.last, result.index);
            }

            public AppBean parseItem(JSONObject jsonObject)
                    throws JSONException {
                AppBean appBean = new AppBean();
                appBean.initDataFromJson(jsonObject);
                return appBean;
            }
        };
        FetchDataHelper.request(url, handle);
    }
    
    /** 填充view */
    @Override
    protected void setViewContent(ViewHolder holder, AppBean bean, int position) {
        
        final AppBean appBean = bean;
        final Context context = mContext;
        // 应用名称
        String name = null;
        // position is the bean's index, so position 0 shows "1. name".
        if(isShowRank){
            name = (position + 1) + ". " + bean.name ;
        }else{
            name = bean.name;
        }
        holder.nameView.setText(name);

        // The download count is inserted into a formatted string resource.
        holder.numberView.setText(context.getString(2131296838, bean.number));
        
        // Species type 2 gets a fixed badge and button background; other types get their badge
        // from AppTypeBusiness and a different background.
        if(appBean.speciesType == 2){
            holder.appType.setVisibility(View.VISIBLE);
            holder.appType.setBackgroundResource(2130838043);

            holder.stateView.setBackgroundResource(2130838363);
        }else{
            // 游戏设置类型
            AppTypeBusiness.showType(holder.appType, bean.appType);
            
            holder.stateView.setBackgroundResource(2130837851);
        }

        AppStateBusiness.setVersionSizeText(context, appBean, holder.version_size_View, 12);

        UiHelper.composeStarView(context, holder.starLinear, appBean.star, 
                2130838442, 2130838445);

        // The recommendation is hidden when it is null, empty or the literal text "null".
        // Visibility is set on every bind because rows are recycled.
        if(appBean.reDemand == null || appBean.reDemand.length() == 0 || "null".equals(appBean.reDemand)){
            holder.reDemand.setVisibility(View.GONE);
        }else{
            holder.reDemand.setVisibility(View.VISIBLE);
            holder.reDemand.setText(appBean.reDemand);
        }

        // Resets the button after its background is set; the idle pass sets its text later.
        holder.stateView.resetButton();
    }
    
    /** 滚动停止时加载图标并设置下载按钮 */
    @Override
    protected void setOnScrollIdleView(ViewHolder holder, final AppBean bean, int position) {
        final AppBean appBean = bean;
        final ProgressButton pb = holder.stateView;
        // Loads the icon with a placeholder resource while the real image arrives.
        PandaImageHelper.load(holder.icon, bean.logo, 2130838036);
        // A click hands the bean and button to AppStateBusiness.excuteFunction, then refreshes
        // progress across the list.
        holder.stateView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppStateBusiness.excuteFunction(mContext, appBean, pb);
                UiHelper.updateAppProgress(mListView);
            }
        });
        
        // Tags the button with the bean's resId, the same tag that the scrolling pass sets.
        holder.stateView.setTag(Integer.valueOf(bean.resId));
        AppStateBusiness.setBtnText(mContext, bean, holder.stateView);
        UiHelper.updateAppProgress(mListView);
    }
    
    /** 滚动中设置item内容 */
    @Override
    protected void setOnScrollViewContent(ViewHolder holder, AppBean bean, int position) {
        holder.stateView.setTag(bean.resId);
        PandaImageHelper.load(holder.icon, bean.logo, 2130838036, true, false);
        
        // During flings the button text comes from a cache and no click listener is attached here.
        AppStateBusiness.setBtnTextFromCache(mContext, bean, holder.stateView);
    }
    
    /** 创建 item */
    @Override
    protected View createItem() {
        // Each row is inflated from a fixed layout resource with no parent.
        return View.inflate(mContext, 2130903250, null);
    }
    
    /** 创建 ViewHolder 对象 */
    @Override
    protected ViewHolder initHolder(View convertView) {
        // Looks up every child once per recycled view, so binding never repeats findViewById.
        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.icon);
        holder.appType = (ImageView) convertView.findViewById(R.id.game_type);
        holder.numberView = (TextView) convertView.findViewById(R.id.number);
        holder.nameView = (TextView) convertView.findViewById(R.id.name);
        holder.starLinear = (LinearLayout) convertView.findViewById(R.id.star);
        holder.version_size_View = (TextView) convertView.findViewById(R.id.version_size);  
        holder.stateView = (ProgressButton) convertView.findViewById(R.id.app_state);
        holder.reDemand = (TextView) convertView.findViewById(R.id.redemand);
        return holder;
    }
    
    /** ViewHolder */
    public class ViewHolder{
        /* 应用 icon */
        public ImageView icon;
        /* 游戏类型view, 可能没有 */
        public ImageView appType;
        /* 应用下载量 */
        public TextView numberView;
        /* 应用名称 */
        public TextView nameView;
        /**
         * Container that UiHelper.composeStarView fills with star icons for the rating.
         */
        public LinearLayout starLinear;
        /* 大小和版本号。*/
        public TextView version_size_View;
        /*下载按钮*/
        public ProgressButton stateView;
        /*应用推荐*/
        public TextView reDemand;
    }
    
    @Override
    public void onEvent(final int type, final Intent intent) {
        // With no intent the scan below cannot match, so nothing is redrawn.
        boolean multi = false;
        String packName = null;

        if(intent != null){
            multi = intent.getBooleanExtra("multiple", false);
            packName = intent.getStringExtra("packageName");
        }

        if(type == SystemEventConst.EVENT_TYPE_INSTALL
                || type == SystemEventConst.EVENT_TYPE_UNINSTALL
                || type == SystemEventConst.EVENT_TYPE_APP_CHANGE){
            // A single-package event redraws only if a listed identifier matches; a multi-package
            // event always redraws.
            if(!multi){
                for (AppBean item : mBeanList) {
                    if(packName != null && packName.equals(item.identifier)){
                        this.notifyDataSetChanged();
                        break;
                    }
                }
            }else{
                this.notifyDataSetChanged();
            }
        }
    }
}
