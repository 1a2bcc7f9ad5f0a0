/*
 * Feeds an ExpandableListView with topic apps grouped under headings, each row showing app details
 * and a download-state button. The constructor starts a TopicDataHelper.requestGroup load and
 * registers for install, uninstall, app-change and upgrade events. setListView attaches the list,
 * and the load callback replaces mItem and expands every group. Group and child positions follow
 * the LinkedHashMap's insertion order. System events recompute the button states of matching
 * AppBeans and redraw the list, and unregisterSystemEvent removes those registrations.
 */
package com.belnevio.android.teltatro.topic;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.business.AppTypeBusiness;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.teltatro.sdk.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TopicGroupAdapter extends BaseExpandableListAdapter implements AbsListView.OnScrollListener,
        SystemEvent.EventListener {
    Context mContext;
    String mUrl;
    LoadingView mLoadView;
    LayoutInflater mInflater;
    ExpandableListView mListView;
    protected Map<String, List<AppBean>> mItem;

    /**
     * The load starts before any list is attached; because the callback expands groups on
     * mListView, setListView has to be called before the result arrives on the main thread.
     */
    public TopicGroupAdapter(Context context, String url) {
        mContext = context;
        mUrl = url;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLoadView = new LoadingView(mContext);
        mItem = new LinkedHashMap<String, List<AppBean>>();
        loadData(url);

        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
    }

    /**
     * Removes the four listeners the constructor registered; the owning screen calls it as it is destroyed.
     */
    public void unregisterSystemEvent() {
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEvent(int eventType, Intent data) {
        boolean multiple = false;
        String packageName = null;
        if (data != null) {
            multiple = data.getBooleanExtra("multiple", false);
            packageName = data.getStringExtra("packageName");
        }
        if (eventType == SystemEventConst.EVENT_TYPE_UPGRADE) {
            multiple = true;
        }
        if (eventType == SystemEventConst.EVENT_TYPE_INSTALL || eventType == SystemEventConst.EVENT_TYPE_UNINSTALL
                || eventType == SystemEventConst.EVENT_TYPE_APP_CHANGE
                || eventType == SystemEventConst.EVENT_TYPE_UPGRADE) {
            if (multiple) {
                Set set = mItem.entrySet();
                Iterator iter = set.iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, List<AppBean>> entry = (Map.Entry<String, List<AppBean>>) iter.next();
                    List<AppBean> list = entry.getValue();
                    for (AppBean bean : list) {
                        AppStateBusiness.getBtnState(mContext, bean);
                    }
                }
                notifyDataSetChanged();
            } else {
                Iterator iter = mItem.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, List<AppBean>> entry = (Map.Entry<String, List<AppBean>>) iter.next();
                    List<AppBean> list = entry.getValue();
                    for (AppBean bean : list) {
                        if (packageName != null && packageName.equals(bean.identifier)) {
                            AppStateBusiness.getBtnState(mContext, bean);
                            // Redraws once per matching bean, so an app listed in two groups
                            // triggers two redraws.
                            notifyDataSetChanged();
                        }
                    }
                }

            }
        }
    }

    void loadData(String url) {
        mLoadView.showViewLoading();
        TopicDataHelper.requestGroup(url, new TopicDataHelper.OnAppFinishListener<TopicDataHelper.SortList>() {

            @Override
            public void onAppListFinish(TopicDataHelper.SortList key, boolean lastPage) {
                if (key != null) {
                    // The parsed map replaces the whole data set rather than being merged into it.
                    mItem = key.mItem;
                    loadFinish(key);
                    notifyDataSetChanged();
                    for (int i = 0; i < mItem.size(); i++) {
                        mListView.expandGroup(i);
                    }
                }
            }
        });
    }

    /**
     * Empty hook called with each non-null result before the redraw; subclasses can override it to
     * read the tag header or totals.
     */
    protected void loadFinish(TopicDataHelper.SortList key) {

    }

    public void setListView(ExpandableListView listView) {
        mListView = listView;
        mListView.setAdapter(this);
        mListView.setOnScrollListener(this);
        mLoadView.setEmptyView(listView);
        // Expands only groups already loaded; groups from a later load are expanded in the
        // loadData callback.
        for (int i = 0; i < mItem.size(); i++) {
            listView.expandGroup(i);
        }
        listView.setGroupIndicator(null);
        listView.setOnGroupCollapseListener(null);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Opens DetailActivity with the row's detailUrl passed as the "URL" extra.
                AppBean bean = (AppBean) getChild(groupPosition, childPosition);
                String url = bean.detailUrl;
                Intent intent = new Intent(mContext, DetailActivity.class);
                intent.putExtra("URL", url);
                mContext.startActivity(intent);
                return false;
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public int getGroupCount() {
        return mItem != null ? mItem.size() : 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int getChildrenCount(int groupPosition) {
        // Each lookup goes through getGroup, which copies the entry set to a new array, so the
        // cost grows with the number of groups.
        Map.Entry<String, List<AppBean>> entry = (Map.Entry<String, List<AppBean>>) getGroup(groupPosition);
        List<AppBean> list = entry.getValue();
        return list.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getGroup(int groupPosition) {
        // Position n is the n-th key in insertion order; an index outside 0 to size-1 throws
        // ArrayIndexOutOfBoundsException.
        Object[] obj = mItem.entrySet().toArray();
        Map.Entry<String, List<AppBean>> item = (Map.Entry<String, List<AppBean>>) obj[groupPosition];
        return item;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Map.Entry<String, List<AppBean>> entry = (Map.Entry<String, List<AppBean>>) getGroup(groupPosition);
        List<AppBean> list = entry.getValue();
        return list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are only positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView vChildClassification;
        // A new header holds one TextView, stored as the tag so a recycled header is rebound
        // without building it again.
        if (convertView == null) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setBackgroundResource(2130838509);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 10;
            layoutParams.topMargin = 5;
            layoutParams.bottomMargin = 5;
            vChildClassification = new TextView(mContext);
            vChildClassification.setTextColor(mContext.getResources().getColor(2131165288));
            vChildClassification.setTextSize(18);
            layout.addView(vChildClassification, layoutParams);
            convertView = layout;
            convertView.setTag(vChildClassification);
        } else {
            vChildClassification = (TextView) convertView.getTag();
        }
        Map.Entry<String, List<AppBean>> entry = (Map.Entry<String, List<AppBean>>) getGroup(groupPosition);
        String classification = entry.getKey();
        vChildClassification.setText(classification);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final AppBean info = (AppBean) getChild(groupPosition, childPosition);
        ViewHolder holder;
        // Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
        // rows skip the lookups.
        if (convertView == null) {
            convertView = (FrameLayout) mInflater.inflate(2130903250, null);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.appType = (ImageView) convertView.findViewById(R.id.iv_same_product);
            holder.numberView = (TextView) convertView.findViewById(R.id.tv_middle_number);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_app_name);
            holder.starLinear = (LinearLayout) convertView.findViewById(R.id.ll_tv_star2);
            holder.version_size_View = (TextView) convertView.findViewById(R.id.tv_middle_version);
            holder.reDemand = (TextView) convertView.findViewById(R.id.tv_app_requirement);
            holder.stateView = (ProgressButton) convertView.findViewById(R.id.btn_download_state2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row carries the previous app's button state, so the button is reset and
        // retagged with this app's resId before rebinding.
        holder.stateView.resetButton();
        holder.stateView.setTag(Integer.valueOf(info.resId));
        holder.nameView.setText(Html.fromHtml(info.name));
        holder.numberView.setText(mContext.getString(2131296838, info.number));
        AppStateBusiness.setVersionSizeText(mContext, info, holder.version_size_View, 12);
        UiHelper.composeStarView(mContext, holder.starLinear, info.star, 2130838442, 2130838445);
        PandaImageHelper.load(holder.iconView, info.logo, 2130838036);

        // The requirement line is hidden for null, for empty text and for the literal text "null".
        if (info.reDemand == null || info.reDemand.length() == 0 || "null".equals(info.reDemand)) {
            holder.reDemand.setVisibility(View.GONE);
        } else {
            holder.reDemand.setVisibility(View.VISIBLE);
            holder.reDemand.setText(info.reDemand);
        }
        // speciesType 2 gets a fixed type icon and button background; other values let
        // AppTypeBusiness choose the icon from appType.
        if (info.speciesType == 2) {
            holder.appType.setVisibility(View.VISIBLE);
            holder.appType.setBackgroundResource(2130838043);
            holder.stateView.setBackgroundResource(2130838363);
        } else {
            AppTypeBusiness.showType(holder.appType, info.appType);
            holder.stateView.setBackgroundResource(2130837851);
        }
        AppStateBusiness.setBtnText(mContext, info, holder.stateView);
        final ProgressButton stateButton = holder.stateView;
        stateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After the action runs, the progress display is refreshed at once instead of
                // waiting for the next redraw.
                AppStateBusiness.excuteFunction(mContext, info, stateButton);
                UiHelper.updateAppProgress(stateButton);
            }
        });
        UiHelper.updateAppProgress(holder.stateView);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the child row's views; one instance is stored as the tag of each inflated row.
     */
    class ViewHolder {
        ImageView iconView;
        ImageView appType;

        TextView numberView;
        TextView nameView;
        TextView reDemand;
        LinearLayout starLinear;
        TextView version_size_View;
        ProgressButton stateView;
    }
}
