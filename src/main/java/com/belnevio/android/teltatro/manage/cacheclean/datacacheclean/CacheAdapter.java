/*
 * Backs an expandable list of cache entries held as groups of CacheBean, with each group's title
 * chosen from groupTypes so titles stay correct after empty groups are dropped. Group rows show
 * the summed size of their children, and child rows show a bean's name, size and a checkbox
 * background that follows its selected flag. Selection lives on the beans themselves: selectAll
 * and disSelectAll change every bean and report the new selected total through the ISelectedSize
 * listener. The removal methods edit the lists in place, and getTotalNum also prunes emptied
 * groups, keeping lists and groupTypes the same length.
 */
package com.belnevio.android.teltatro.manage.cacheclean.datacacheclean;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.manage.cacheclean.bean.CacheBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 缓存垃圾Adapter
 */
public class CacheAdapter extends BaseExpandableListAdapter {
    /**
     * The caller's own outer and inner lists, edited in place by removeItems, removeVoidItems,
     * deleteSystemCache and getTotalNum.
     */
    private List<List<CacheBean>> lists;
    /**
     * Original position of each remaining group, kept in step with lists so titles survive removals.
     */
    private List<Integer> groupTypes = new ArrayList<Integer>();
    private Context mContext;
    /**
     * Scratch list that collects the beans to drop from one group, which are then removed after
     * the for-each loop; removing inside that loop would throw ConcurrentModificationException.
     */
    private List<CacheBean> removeList = new ArrayList<CacheBean>();
    private boolean tag = false;

    /**
     * Must be set through setISelectedSizeListener before selectAll or disSelectAll runs, since
     * both call it directly.
     */
    private ISelectedSize iSelectedSize;

    public CacheAdapter(Context context, List<List<CacheBean>> lists) {
        this.mContext = context;
        this.lists = lists;
        // Each group starts tagged with its index, 0 to 2, which getGroup maps to a category
        // title.
        for (int i = 0; i < lists.size(); i++) {
            groupTypes.add(i);
        }
    }

    @Override
    public int getGroupCount() {
        return lists.size();
    }

    /**
     * 返回子项总数，并移除空组
     */
    public long getTotalNum() {
        long total = 0;
        // Walks backwards so that removing index i does not shift indexes still to visit; for
        // example, child counts [0, 3, 0] remove index 2 and then index 0, leaving one group and
        // returning 3.
        for (int i = lists.size() - 1; i >= 0; i--) {
            List<CacheBean> list = lists.get(i);
            if (list.size() == 0) {
                lists.remove(i);
                // Removed in step with lists so that groupTypes.get(p) still names the category
                // shown at position p.
                groupTypes.remove(i);
            } else {
                total += list.size();
            }
        }
        return total;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return lists.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        String name = "";
        // Uses the stored original index rather than groupPosition, so after group 0 is pruned,
        // position 0 still gets the app title; a type outside 0 to 2 yields an empty string.
        switch (groupTypes.get(groupPosition)) {
            case 0:
                name = mContext.getString(R.string.cache_system_descrip);
                break;
            case 1:
                name = mContext.getString(R.string.cache_app_descrip);
                break;
            case 2:
                name = mContext.getString(R.string.cache_residue_descrip);
                break;
        }
        return name;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return lists.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        // On first use, inflates the row and caches its TextViews in a holder stored as the view's
        // tag; recycled rows reuse that holder.
        if (convertView == null) {
            convertView = View
                    .inflate(mContext, R.layout.ndtools_garbage_item, null);
            groupHolder = new GroupHolder();
            groupHolder.tvName = (TextView) convertView
                    .findViewById(R.id.ndtools_item_title);
            groupHolder.tvSize = (TextView) convertView
                    .findViewById(R.id.ndtools_item_size);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView
                    .getTag();
        }
        groupHolder.tvName.setText(getGroup(groupPosition).toString());
        long childTotalSize = getChildTotalSize(groupPosition);
        // A zero total shows the placeholder text instead of a formatted size such as "(1.2 MB)".
        if (childTotalSize == 0) {
            groupHolder.tvSize.setText("(無)");
        } else {
            groupHolder.tvSize.setText("("
                    + Formatter.formatFileSize(mContext, childTotalSize) + ")");
        }
        return convertView;
    }

    /**
     * 返回指定组的子项的组总大小
     *
     * @param groupPosition
     * @return
     */
    public long getChildTotalSize(int groupPosition) {
        long totalSize = 0;
        // Sums every child regardless of its selected flag.
        for (CacheBean cacheBean : lists.get(groupPosition)) {
            totalSize += cacheBean.getSize();
        }
        return totalSize;
    }

    /**
     * 删除内存数据
     *
     * @param list
     * @return 是否全部删除
     */
    public boolean removeItems(List<String> list) {
        // Only selected beans are changed: the deleted paths are removed from each one, and a bean
        // whose resertSize result is 0 is dropped from its group.
        removeList.clear();
        for (List<CacheBean> items : lists) {
            for (CacheBean cacheBean : items) {
                if (cacheBean.isSelected()) {
                    cacheBean.getPath().removeAll(list);
                    long size = cacheBean.resertSize();
                    if (size == 0) {
                        removeList.add(cacheBean);
                    }
                }
            }
            items.removeAll(removeList);
            removeList.clear();
        }
        // getTotalNum also drops groups left empty; when no group remains, true is returned
        // without notifying, and the caller shows the empty page instead.
        if (getTotalNum() == 0) {
            return true;
        }
        notifyDataSetChanged();
        return false;
    }

    /**
     * 删除空数据
     */
    public void removeVoidItems() {
        removeList.clear();
        for (List<CacheBean> items : lists) {
            for (CacheBean cacheBean : items) {
                // Zero-size beans are dropped whether selected or not; no notify is done here, so
                // the caller refreshes the view.
                if (cacheBean.getSize() == 0) {
                    removeList.add(cacheBean);
                }
            }
            items.removeAll(removeList);
            removeList.clear();
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if (convertView == null) {
            convertView = View
                    .inflate(mContext, R.layout.ndtools_garbage_item_child, null);
            childHolder = new ChildHolder();
            childHolder.tvName = (TextView) convertView
                    .findViewById(R.id.ndtools_item_title);
            childHolder.tvSize = (TextView) convertView
                    .findViewById(R.id.ndtools_item_size);
            childHolder.tvCheck = (TextView) convertView
                    .findViewById(R.id.ndtools_item_check);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        CacheBean cacheBean = lists.get(groupPosition).get(childPosition);
        childHolder.tvName.setText(cacheBean.getName());
        long size = cacheBean.getSize();
        if (size == 0) {
            childHolder.tvSize.setText("(無)");
        } else {
            childHolder.tvSize.setText("("
                    + Formatter.formatFileSize(mContext, size) + ")");
        }
        if (!cacheBean.isSelected()) {
            childHolder.tvCheck.setBackgroundResource(R.drawable.ndtools_checkbox_normal);
        } else {
            // Logs an analytics event each time a selected child row is bound, including on every
            // redraw.
            NdWrapAnalytics.onEvent(mContext, 182137);
            childHolder.tvCheck.setBackgroundResource(R.drawable.ndtools_checkbox_selected);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 全选
     */
    public void selectAll() {
        long total = 0;
        for (List<CacheBean> items : lists) {
            for (CacheBean cacheBean : items) {
                // Total counts all beans, since every one becomes selected.
                total += cacheBean.getSize();
                cacheBean.setSelected(true);
            }
        }
        iSelectedSize.selectAll(total);
        notifyDataSetChanged();
    }

    /**
     * 全不选
     */
    public void disSelectAll() {
        for (List<CacheBean> items : lists) {
            for (CacheBean cacheBean : items) {
                cacheBean.setSelected(false);
            }
        }
        // Reports 0 because nothing stays selected.
        iSelectedSize.selectAll(0);
        notifyDataSetChanged();
    }

    /**
     * 获取已选中大小
     */
    public long getSelectedSize() {
        long selectedSize = 0;
        for (List<CacheBean> items : lists) {
            for (CacheBean cacheBean : items) {
                if (cacheBean.isSelected()) {
                    selectedSize += cacheBean.getSize();
                }
            }
        }
        return selectedSize;
    }

    /**
     * 获取已选中路径
     */
    public ArrayList<String> getSelectedPath() {
        ArrayList<String> listSelect = new ArrayList<String>();
        for (List<CacheBean> items : lists) {
            for (CacheBean cacheBean : items) {
                // Skips zero-size beans and the bean named with the system cache label, because
                // the activity clears that one separately through deleteSystemCache.
                if (cacheBean.getSize() != 0 && cacheBean.isSelected()
                        && !cacheBean.getName().equals(mContext.getString(R.string.cache_system_concise))) {
                    listSelect.addAll(cacheBean.getPath());
                }
            }
        }
        return listSelect;
    }

    /**
     * 是否为全选状态
     */
    public boolean isSelectAll() {
        // Returns true when there are no beans at all.
        for (List<CacheBean> items : lists) {
            for (CacheBean cacheBean : items) {
                if (!cacheBean.isSelected()) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 系统缓存是否选中
     */
    public CacheBean isSystemSelect() {
        for (List<CacheBean> items : lists) {
            for (CacheBean bean : items) {
                // The system cache bean is found by its display name, so this must match the label
                // used when the beans were built.
                if (bean.isSelected() && bean.getName().equals(mContext.getString(R.string.cache_system_concise))) {
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * 删除系统缓存
     */
    public void deleteSystemCache(CacheBean cacheBean) {
        for (List<CacheBean> items : lists) {
            // Removes only the first group holding the bean, matched by CacheBean.equals; nothing
            // is notified here.
            if (items.contains(cacheBean)) {
                items.remove(cacheBean);
                break;
            }
        }
    }

    /**
     * Receives the selected total after a select-all or deselect-all.
     */
    public interface ISelectedSize {
        /**
         * 回调当前选中的总大小
         */
        public void selectAll(long total);
    }

    public void setISelectedSizeListener(ISelectedSize iSelectedSize) {
        this.iSelectedSize = iSelectedSize;
    }

    class GroupHolder {
        public TextView tvName;
        public TextView tvSize;
    }

    class ChildHolder {
        public TextView tvName;
        public TextView tvSize;
        public TextView tvCheck;
    }


}
