/*
 * Loads a ranked list of AppBean pages and binds each one into a row that shows its rank number, a
 * rank-change marker, category and size, and a download state button. doRequest picks the path
 * from cacheHttpData. With caching on, a cached JSON file is read and shown first, and a network
 * request always follows. The first network success then clears the cached rows before it appends,
 * and the raw response is written back to the cache once. Row binding is split three ways: a full
 * bind, a refresh once scrolling stops, and a cheaper cached-state bind while scrolling.
 */
package com.belnevio.android.teltatro.soft;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.business.AppFilterBusiness;
import com.belnevio.android.teltatro.business.AppTypeBusiness;
import com.belnevio.android.teltatro.common.DataResult;
import com.belnevio.android.teltatro.common.absListViewAdapter.AbsAppListViewAdapter;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.net.FetchListHandle;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.widget.ProgressButton;

import org.json.JSONException;
import org.json.JSONObject;

public class RankListViewAdapter extends AbsAppListViewAdapter<RankListViewAdapter.ViewHolder> {
    // 单个条目的包含布局的对象
    public class ViewHolder {
        public TextView sort_tv;
        public ImageView app_icon_iv;
        public TextView app_name_tv;
        public TextView soft_category;
        public TextView rank_tv;
        public TextView developer_tv;
        public ProgressButton stateView;
        public ImageView appType;
    }
    /** 是否显示排名list */
    protected boolean isShowRank = false;
    /** 是否获取的本地数据 */
    private boolean fetchedCacheData = false;

    public RankListViewAdapter(Context context, ListView pRefreshListView, String url) {
        super(context, pRefreshListView, url);
    }

    /**
     * 点击数据
     * 
     * @param view
     * @param position
     */
    @Override
    protected void onDataItemClick(View view, final int position) {
        // position indexes mBeanList directly, so it must lie within the current list; the bean's
        // detailUrl goes to DetailActivity under the extra key "URL".
        final AppBean app = mBeanList.get(position);
        String url = app.detailUrl;
        Intent mIntent = new Intent(mContext, DetailActivity.class);
        mIntent.putExtra("URL",url);
        mContext.startActivity(mIntent);
    }
    /**
     * 请求网络数据
     */
    private void doRequestNet(String url) {
        // Each item object in the response is turned into an AppBean by parseItem; the resulting
        // page is then filtered and appended in onSuccessed.
        FetchDataHelper.request(url, new FetchListHandle<AppBean>() {

            @Override
            public AppBean parseItem(JSONObject jsonObj) throws JSONException {
                AppBean bean = new AppBean();
                bean.initDataFromJson(jsonObj);

                return bean;
            }

            @Override
            public void onSuccessed(DataResult<AppBean> result) {
                // Cached rows are replaced only by the first network success: clearing and
                // resetting the flag here means later pages append rather than wiping the list
                // again.
                if (fetchedCacheData) {
                    LogUtil.d(tag, "清除数据");
                    mBeanList.clear();
                    fetchedCacheData = false;
                }
                // 是否需要过滤已安装游戏
                if (isFilter) {
                    // Installed apps are filtered out of result.list before appendData, so they
                    // never reach mBeanList.
                    AppFilterBusiness.filterInstalledAppBean(mContext, result.list);
                }
                // result.last and result.index are handed to the base class along with the items.
                appendData(result.list, result.last, result.index);
            }

            @Override
            public void onError(int actionId, String message) {
                // A network failure only notifies the base class; this path does not fall back to
                // cached data.
                notifyRequestError();
            }

            @Override
            public void sendSuccessMessage(Object responseBody) {
                // super runs first so the normal parse-and-deliver path still happens; the cache
                // write below is extra.
                super.sendSuccessMessage(responseBody);
                if (cacheHttpData) {
                    // Clearing the flag first means only the first successful response is written,
                    // and any later doRequest call goes straight to the network.
                    cacheHttpData = false;
                    // 解析网络数据成功，缓存json数据
                    String httpData = (String) responseBody;
                    if (!TextUtils.isEmpty(httpData)) {
                        try {
                            // The file path is derived from mUrl; any write exception is printed
                            // and swallowed, so a failed write leaves the displayed list
                            // unaffected.
                            JSONUtil.jsonObjectToFile(httpData, JSONUtil.getCacheHttpPath(mUrl), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
    }
    /**
     * 请求本地数据
     * 
     * @param url
     */
    private void doRequestLocal(final String url) {
        // Reads previously cached JSON for the URL through the same FetchListHandle parsing as the
        // network path.
        FetchDataHelper.requestLocalData(url, new FetchListHandle<AppBean>() {

            @Override
            public AppBean parseItem(JSONObject jsonObj) throws JSONException {
                AppBean bean = new AppBean();
                bean.initDataFromJson(jsonObj);
                return bean;
            }

            @Override
            public void onSuccessed(DataResult<AppBean> result) {
                // Marks the rows now shown as cached, so the network success that follows clears
                // them first.
                fetchedCacheData = true;
                if (isFilter) {
                    AppFilterBusiness.filterInstalledAppBean(mContext, result.list);
                }
                // Cached rows are shown immediately, then the network request is chained whether
                // or not the cache held anything useful.
                appendData(result.list, result.last, result.index);
                // 不管本地数据是否取到，都要请求网络数据
                doRequestNet(mUrl);
            }

            @Override
            public void onError(int actionId, String message) {
                // A cache read failure falls through to the network; fetchedCacheData stays false,
                // so nothing is cleared on success.
                doRequestNet(mUrl);
            }
        });
    }

    // --------------------protected--------------

    @Override
    protected void doRequest(String url) {
        // mUrl is stored before either path because the cache-file path and the chained network
        // request read mUrl, not the url argument.
        mUrl = url;
        // 如果是请求缓存数据
        if (cacheHttpData) {
            doRequestLocal(url);
        } else {
            doRequestNet(url);
        }

    }

    @Override
    protected void setViewContent(final ViewHolder holder, final AppBean bean, int position) {
        final AppBean info = bean;
        // The first three rows get a 20sp number and the rest 16sp; the shown number is position +
        // 1, so position 0 reads "1".
        if (position < 3) {
            holder.sort_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        } else {
            holder.sort_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        }
        holder.sort_tv.setText(position + 1 + "");
        holder.app_name_tv.setText(info.name);
        holder.stateView.setBackgroundResource(R.drawable.progressbtn_down_selector);
        holder.developer_tv.setText(info.author);
        // 排名变化，正数显示up，负数显示down
        if (info.rankChange > 0 && info.rankChange != 999999) {
            // 上升标志
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.rank_up);
            // setCompoundDrawables draws using the drawable's own bounds, so each branch sets them
            // to the intrinsic minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.rank_tv.setCompoundDrawables(drawable, null, null, null);
            // Positive values other than 999999 show the up icon with the value in red, e.g. 5
            // shows "5"; 999999 is excluded here because it is also positive.
            holder.rank_tv.setTextColor(mContext.getResources().getColor(R.color.nd_color_ff0000));

            holder.rank_tv.setText(info.rankChange + "");

        } else if (info.rankChange < 0) {
            // 下降标志
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.rank_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.rank_tv.setCompoundDrawables(drawable, null, null, null);
            holder.rank_tv.setTextColor(mContext.getResources().getColor(R.color.nd_color_009500));

            // Negative values show the down icon with the magnitude, e.g. -3 shows "3".
            holder.rank_tv.setText(Math.abs(info.rankChange) + "");
        } else if (info.rankChange == 999999) {
            // 不变化标志
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.rank_nochange);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.rank_tv.setCompoundDrawables(drawable, null, null, null);
            // 999999 shows the no-change icon with empty text; the text colour is left as it was.
            holder.rank_tv.setText("");
        } else {
            // 刚上榜标志
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.rank_new);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.rank_tv.setCompoundDrawables(drawable, null, null, null);
            // Reached only when rankChange is 0, which shows the new-entry icon with empty text.
            holder.rank_tv.setText("");
        }
        // 是否存在分类名字
        if (StringUtil.isNullOrEmpty(info.cateName)) {
            // With no category, only the size is shown; otherwise the text is "cateName | size".
            holder.soft_category.setText(info.size);
        } else {
            holder.soft_category.setText(info.cateName + " | " + info.size);
        }
        // 是否内测，内测显示邀请码图片
        if (info.speciesType == 2) {// 邀请码应用
            // speciesType 2 forces the invitation label and button background; any other value
            // lets AppTypeBusiness set the type icon.
            holder.appType.setVisibility(View.VISIBLE);
            holder.appType.setBackgroundResource(R.drawable.label_inv);
            holder.stateView.setBackgroundResource(R.drawable.inv_download_selector);
        } else {
            AppTypeBusiness.showType(holder.appType, info.appType);
            holder.stateView.setBackgroundResource(R.drawable.progressbtn_down_selector);
        }

        holder.stateView.resetButton();
        // The listener captures this bean and holder, so a recycled row acts on whichever bean was
        // bound last.
        holder.stateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppStateBusiness.excuteFunction(mContext, info, holder.stateView);
            }

        });
        holder.stateView.resetButton();
        // The button text comes from the bean's current state, set after the button has been
        // reset.
        AppStateBusiness.setBtnText(mContext, bean, holder.stateView);
        holder.stateView.setTag(Integer.valueOf(bean.resId));
    }

    @Override
    protected void setOnScrollIdleView(final ViewHolder holder, final AppBean bean, int position) {
        // Runs when scrolling stops: it loads the real icon with app_details_icon as placeholder,
        // then reattaches the click handler and recomputes the button text.
        final AppBean info = bean;
        final ProgressButton pb = holder.stateView;
        // 更新图标
        PandaImageHelper.load(holder.app_icon_iv, bean.logo, R.drawable.app_details_icon);
        // 更新应用按钮和状态
        holder.stateView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppStateBusiness.excuteFunction(mContext, info, pb);
            }

        });

        holder.stateView.setTag(Integer.valueOf(bean.resId));
        AppStateBusiness.setBtnText(mContext, bean, holder.stateView);

    }

    @Override
    protected void setOnScrollViewContent(ViewHolder holder, AppBean bean, int position) {
        // 更新应用按钮和状态
        holder.stateView.setTag(Integer.valueOf(bean.resId));
        // While scrolling, only the tag, the icon load with the extra flags and the cached button
        // state are updated; name, rank and category are left to setViewContent.
        PandaImageHelper.load(holder.app_icon_iv, bean.logo, R.drawable.app_details_icon, true, false);

        AppStateBusiness.setBtnTextFromCache(mContext, bean, holder.stateView);
    }

    @Override
    protected View createItem() {
        // Inflated with no parent, so the row is not attached to the list here.
        return View.inflate(mContext, R.layout.ranking_list_item, null);
    }

    @Override
    protected ViewHolder initHolder(View pConvertView) {
        ViewHolder holder = new ViewHolder();
        holder.sort_tv = (TextView) pConvertView.findViewById(R.id.sort_tv);
        holder.app_icon_iv = (ImageView) pConvertView.findViewById(R.id.app_icon_iv);
        holder.app_name_tv = (TextView) pConvertView.findViewById(R.id.app_name_tv);
        holder.soft_category = (TextView) pConvertView.findViewById(R.id.soft_category);
        holder.rank_tv = (TextView) pConvertView.findViewById(R.id.rank_tv);
        holder.developer_tv = (TextView) pConvertView.findViewById(R.id.developer_tv);
        holder.stateView = (ProgressButton) pConvertView.findViewById(R.id.progress_btn);
        // After the lookups, UiHelper.updateAppProgress is applied to the whole list each time a
        // new holder is created.
        holder.appType = (ImageView) pConvertView.findViewById(R.id.soft_category_icon);
        // 更新进度条显示的文字样式大小颜色
        UiHelper.updateAppProgress(mListView);
        return holder;
    }

}
