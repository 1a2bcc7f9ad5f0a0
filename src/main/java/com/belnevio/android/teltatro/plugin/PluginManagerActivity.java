/*
 * Shows the plugins that are not installed yet in an expandable list, grouped by classification.
 * onCreate sets the layout, finds the list view, and builds the parallel groups and childs lists
 * from PluginProvider. It then sets up the title bar and hands both lists to PluginMangeAdapter,
 * which shares them and shrinks them as rows are removed. Once the adapter is attached, every
 * group is expanded and group clicks are consumed, so the groups stay open.
 */
package com.belnevio.android.teltatro.plugin;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.bean.PlugBean;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.plugin.append.PluginProvider;
import com.teltatro.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件管理界面
 */
public class PluginManagerActivity extends NdAnalyticsActivity 
{
    /**
     * Filled in initViewsData and read in initListView, so initViewsData must run first.
     */
    private ExpandableListView pluginListView;
    /**
     * Parallel to childs by index: entry i holds the header text for group i under the key
     * "group".
     */
    private List<Map<String, String>> groups;
    /**
     * Entry i holds the rows of group i, each a one-entry map keyed "child"; the adapter removes
     * rows from these same lists.
     */
    private List<List<Map<String, PlugBean>>> childs;
    private PluginMangeAdapter mAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setIsScrollFinish(true);
        setContentView(R.layout.plugin_manager_layout);
        
        // The content view must be set before this, because the adapter constructor looks up views
        // on this activity to choose between the list and the empty-state text.
        this.initViews();
        this.initViewsData();
        this.initTopBar();
        this.initListView();
        
        // 默认展开所有分组
        int count = pluginListView.getCount();
        for (int i = 0; i < count; i++) {
            pluginListView.expandGroup(i);  
        }
        
        // 分组不可点击收起
        pluginListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                // Returning true consumes the click, so the default collapse toggle never runs.
                return true;
            }
        });
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
    }

    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }

    private void initViews() 
    {
        pluginListView = (ExpandableListView) findViewById(R.id.expandableListView);
    }
    
    private void initViewsData() 
    {
        List<PlugBean> plugList = PluginProvider.getPlugList(this);
        // 插件列表界面数据，按分类显示未安装的插件
        groups = new ArrayList<Map<String,String>>();
        // Each flag records whether its bucket got at least one row; a bucket with no rows gets no
        // group header.
        boolean optimizeFlag = false, spaceFlag = false, systemFlag = false, otherFlag = false;
        childs = new ArrayList<List<Map<String, PlugBean>>>();
        List<Map<String, PlugBean>> optimize = new ArrayList<Map<String,PlugBean>>();
        List<Map<String, PlugBean>> space = new ArrayList<Map<String,PlugBean>>();
        List<Map<String, PlugBean>> system = new ArrayList<Map<String,PlugBean>>();
        List<Map<String, PlugBean>> other = new ArrayList<Map<String,PlugBean>>();
        for (PlugBean plugBean : plugList) {
            // Entries with installFlag 1 are left out; any other value is listed, and the adapter
            // treats 2 specially on click.
            if (plugBean.installFlag != 1) {
                // Only classifyId 1 to 4 are placed in a bucket; any other id is dropped silently.
                if (plugBean.classifyId == 1) {
                    Map<String, PlugBean> map = new HashMap<String, PlugBean>();
                    map.put("child", plugBean);
                    optimize.add(map);
                    optimizeFlag = true;
                } else if (plugBean.classifyId == 2) {
                    Map<String, PlugBean> map = new HashMap<String, PlugBean>();
                    map.put("child", plugBean);
                    space.add(map);
                    spaceFlag = true;
                } else if (plugBean.classifyId == 3) {
                    Map<String, PlugBean> map = new HashMap<String, PlugBean>();
                    map.put("child", plugBean);
                    system.add(map);
                    systemFlag = true;
                } else if (plugBean.classifyId == 4) {
                    Map<String, PlugBean> map = new HashMap<String, PlugBean>();
                    map.put("child", plugBean);
                    // 实人验证插件不显示
                    if (plugBean.type != 5) {
                        other.add(map);
                        otherFlag = true;
                    }
                }
            }
        }
        // Groups are appended in a fixed order, and each header is added together with its rows so
        // indexes stay aligned. With only space and other rows, group 0 is space and group 1 is
        // other.
        if (optimizeFlag) {
            childs.add(optimize);
            Map<String, String> map = new HashMap<String, String>();
            map.put("group", getString(R.string.optimize_services));
            groups.add(map);
        }
        if (spaceFlag) {
            childs.add(space);
            Map<String, String> map = new HashMap<String, String>();
            map.put("group", getString(R.string.space_cleaning));
            groups.add(map);
        }
        if (systemFlag) {
            childs.add(system);
            Map<String, String> map = new HashMap<String, String>();
            map.put("group", getString(R.string.system_administration));
            groups.add(map);
        }
        if (otherFlag) {
            childs.add(other);
            Map<String, String> map = new HashMap<String, String>();
            map.put("group", getString(R.string.other_services));
            groups.add(map);
        }
    }
    
    private void initListView() {
        // The adapter keeps these exact list instances and edits them when installed rows are
        // removed.
        mAdapter = new PluginMangeAdapter(this, groups, childs);
        pluginListView.setAdapter(mAdapter);
    }
    
    /**
     * 初始化TopBar
     */
    private void initTopBar() 
    {
        // The back action on the title bar closes this screen.
        ActionBarUtility.initTitle(this, R.string.plugin_manage,
                new ActionBarUtility.OnBackListener() {

                    @Override
                    public void onBackFinish() 
                    {
                        PluginManagerActivity.this.finish();
                    }
                });
    }
    
}
