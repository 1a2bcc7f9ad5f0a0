/*
 * Screen where the user picks cache entries to clear, taken from CacheDataProvider as three groups
 * and shown through CacheAdapter. The size field holds the selected total shown on the clear
 * button, and it is updated by child clicks, by the adapter's selectAll callback, by the
 * system-cache deletion and by refresh. Clearing first drops zero-size beans, deletes a selected
 * system-cache bean directly through ScanUtil, then gives the other selected paths to
 * CleanGarbageDialog, whose refresh callback prunes the adapter. When nothing is left,
 * showPageNoFile replaces the list with an empty-state view and hides both buttons.
 */
package com.belnevio.android.teltatro.manage.cacheclean.datacacheclean;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.manage.cacheclean.bean.CacheBean;
import com.belnevio.android.teltatro.manage.cacheclean.bean.CacheDataProvider;
import com.belnevio.android.teltatro.manage.cacheclean.scan.CleanGarbageDialog;
import com.belnevio.android.teltatro.manage.cacheclean.util.ScanUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CacheListviewActivity extends NdAnalyticsActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, CacheAdapter.ISelectedSize, CleanGarbageDialog.RefreshListener {
    private Context mContext;
    private Button btClear, btSelectAll;
    private CacheAdapter cacheAdapter;

    private ExpandableListView expandableListView;
    /**
     * Order matters: index 0 system, 1 app, 2 residue, matching the title cases in
     * CacheAdapter.getGroup.
     */
    private List<List<CacheBean>> lists = new ArrayList<List<CacheBean>>();
    private List<CacheBean> listSystem, listApp, listUnistall;
    /**
     * Running total in bytes of the selected entries, shown on the clear button.
     */
    private long size;

    private List<CacheBean> allLists = new ArrayList<CacheBean>();
    private CleanGarbageDialog cleanGarbageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.tools_garbage_layout);
        // Must run before initView, because isNoCache reads the three lists filled here.
        intList();
        initView();
    }

    private void intList() {
        listSystem = CacheDataProvider.getListSystem();
        listApp = CacheDataProvider.getListApp();
        listUnistall = CacheDataProvider.getListResidue();
        lists.add(listSystem);
        lists.add(listApp);
        lists.add(listUnistall);
    }

    private void initView() {
        ActionBarUtility.initTitle(this, R.string.select_cache_clean_title);
        btSelectAll = (Button) findViewById(R.id.btn_right);
        btClear = (Button) findViewById(R.id.btn_clear);

        // With no non-zero entry, the adapter is never created; showPageNoFile hides both buttons
        // so onClick is not reached.
        boolean isNoCache = isNoCache();
        if (isNoCache) {
            showPageNoFile();
            return;
        }

        expandableListView = (ExpandableListView) findViewById(R.id.ndtools_cache_list);
        cacheAdapter = new CacheAdapter(this, lists);
        cacheAdapter.setISelectedSizeListener(this);
        expandableListView.setAdapter(cacheAdapter);
        // Expands all three groups, relying on the adapter holding exactly three groups when it is
        // created.
        expandableListView.expandGroup(0);
        expandableListView.expandGroup(1);
        expandableListView.expandGroup(2);
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnChildClickListener(this);
        btSelectAll.setVisibility(View.VISIBLE);
        btSelectAll.setText(R.string.select_all);
        btSelectAll.setOnClickListener(this);
        btClear.setOnClickListener(this);
        // Starts from any beans the provider already marked selected.
        size = cacheAdapter.getSelectedSize();
        btClear.setText(getString(R.string.cache_clear, Formatter.formatFileSize(mContext, size)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                // The button label doubles as the selection state, and selectAll flips it through
                // the callback.
                if (btSelectAll.getText().toString().equals(getString(R.string.select_all))) {
                    cacheAdapter.selectAll();
                    NdWrapAnalytics.onEvent(mContext, 182140);
                } else {
                    cacheAdapter.disSelectAll();
                }
                break;
            case R.id.btn_clear:
                NdWrapAnalytics.onEvent(mContext, 182139);
                // Zero-size beans are removed before the selected paths are gathered, so they are
                // never passed to the dialog.
                cacheAdapter.removeVoidItems();
                CacheBean cacheBean = cacheAdapter.isSystemSelect();
                // The system cache bean is removed from the list and cleared through ScanUtil
                // instead of by path, and its size is taken off the running total.
                if (cacheBean != null) {
                    cacheAdapter.deleteSystemCache(cacheBean);
                    ScanUtil.delCacheData(this);
                    ToastUtil.showToast(this, getString(R.string.garbage_tips), Toast.LENGTH_SHORT);
                    size -= cacheBean.getSize();
                    btClear.setText(getString(R.string.cache_clear, Formatter.formatFileSize(mContext, size)));
                }
                List<String> list = cacheAdapter.getSelectedPath();
                // An empty list means nothing other than the system cache was selected, so the
                // list is refreshed here instead of waiting for the dialog's refresh callback.
                if (!list.isEmpty()) {
                    cleanGarbageDialog = new CleanGarbageDialog(this, list, false);
                    cleanGarbageDialog.setRefreshListener(this);
                    cleanGarbageDialog.show();
                } else {
                    // getTotalNum also prunes empty groups before the count is checked.
                    if (cacheAdapter.getTotalNum() == 0) {
                        showPageNoFile();
                    } else {
                        cacheAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Updates the clicked row's checkbox directly rather than notifying the adapter; for
        // example, selecting a 4 MB entry with 10 MB already selected shows 14 MB.
        TextView tView = (TextView) v.findViewById(R.id.ndtools_item_check);
        CacheBean cacheBean = (CacheBean) cacheAdapter.getChild(groupPosition, childPosition);
        if (cacheBean.isSelected()) {
            size -= cacheBean.getSize();
            tView.setBackgroundResource(R.drawable.ndtools_checkbox_normal);
            cacheBean.setSelected(false);
            btClear.setText(getString(R.string.cache_clear, Formatter.formatFileSize(mContext, size)));
        } else {
            size += cacheBean.getSize();
            tView.setBackgroundResource(R.drawable.ndtools_checkbox_selected);
            cacheBean.setSelected(true);
            btClear.setText(getString(R.string.cache_clear, Formatter.formatFileSize(mContext, size)));
        }
        // Keeps the select-all label in line after a single toggle, since onClick reads the label
        // as state.
        if (cacheAdapter.isSelectAll()) {
            btSelectAll.setText(R.string.disselect_all);
        } else {
            btSelectAll.setText(R.string.select_all);
        }

        return true;
    }

    @Override
    public void selectAll(long total) {
        this.size = total;
        if (btSelectAll.getText().toString().equals(getString(R.string.select_all))) {
            btSelectAll.setText(R.string.disselect_all);
        } else {
            btSelectAll.setText(R.string.select_all);
        }
        btClear.setText(getString(R.string.cache_clear, Formatter.formatFileSize(mContext, size)));
    }


    private void showPageNoFile() {
        LinearLayout linearDetails = (LinearLayout) findViewById(R.id.detail_lv);
        linearDetails.removeAllViews();
        View view = View.inflate(mContext, R.layout.tools_garbage_detail_none, null);
        linearDetails.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        TextView tvTips = (TextView) view.findViewById(R.id.tv_none);
        tvTips.setText(R.string.none_cache);
        btSelectAll.setVisibility(View.GONE);
        btClear.setVisibility(View.GONE);
    }

    @Override
    public void refresh(List<String> paths, long size) {
        // Takes off the size that the dialog reports for the cleared paths before the adapter
        // prunes them.
        this.size -= size;
        btClear.setText(getString(R.string.cache_clear, Formatter.formatFileSize(mContext, this.size)));
        // Beans left with zero size and groups left empty are removed, and the adapter notifies
        // itself unless nothing remains.
        cacheAdapter.removeItems(paths);
        boolean isNoCache = isNoCache();
        if (isNoCache) {
            showPageNoFile();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared provider data and fires the space event as the screen closes.
        CacheDataProvider.clear();
        SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_PLUG_SPACE);
        super.onDestroy();
    }

    private boolean isNoCache() {
        // Gathers the three groups into one list; a single bean with a non-zero size ends the
        // check with false, while all-zero or null beans give true.
        allLists.addAll(listSystem);
        allLists.addAll(listApp);
        allLists.addAll(listUnistall);
        for (CacheBean bean : allLists) {
            if (bean != null && bean.getSize() != 0) {
                allLists.clear();
                return false;
            }
        }
        return true;
    }
}
