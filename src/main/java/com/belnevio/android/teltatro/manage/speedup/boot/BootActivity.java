/*
 * Lists the apps that start at boot, lets the user switch each one through BootAdapter, and
 * reports the switched apps to a server when the screen finishes. onCreate builds the views first.
 * initData then reads the installed boot apps through SafeUtil and posts their package names to
 * the boot URL. On success, refreshData merges the returned disable ratios into bootList and sorts
 * it before the adapter is notified. bootList is the same list object the adapter shows and
 * updates, so every change made here is what the rows display. finish sends a signed report of
 * changed apps when the adapter has recorded a toggle result.
 */
package com.belnevio.android.teltatro.manage.speedup.boot;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.main.MainActivity;
import com.belnevio.android.teltatro.manage.cacheclean.bean.SafeCenterAppBean;
import com.belnevio.android.teltatro.manage.cacheclean.util.SafeUtil;
import com.belnevio.android.teltatro.manage.speedup.bean.BootBean;
import com.belnevio.android.teltatro.net.BaseJsonFetchHandler;
import com.belnevio.android.teltatro.net.FetchBootAppHanlder;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.util.code.MD5Util;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BootActivity extends NdAnalyticsActivity implements View.OnClickListener {
    
    private ListView bootListView;
    private TextView tvBootCount;
    private BootAdapter bootAdapter;

    private LinearLayout countLayout; // 包含开机启动列表的总共程序数目的部分
    private Context mContext;
    private LayoutInflater mImflater;
    
    /**
     * Passed by reference to BootAdapter, so clearing, filling or sorting it here changes both
     * what the list shows and what the adapter's handler updates.
     */
    private List<SafeCenterAppBean> bootList = new ArrayList<SafeCenterAppBean>();
    
    private LoadingView mLoadingView;
    private FrameLayout mLoadingLayer;
    
    /**
     * Filled only by a successful fetch and keyed by package identifier; while it is null,
     * refreshData leaves ratios and order untouched.
     */
    private HashMap<String, BootBean> bootInfoMap;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boot_activity);
        mImflater = LayoutInflater.from(this);
        mContext = this;
        
        // Must run before initData, which uses the loading layer, the adapter and the count view
        // created in initView.
        initView();
        
        initData();
        
        initBackBtn();
    }
    
    private void initView() {
        
        mLoadingLayer = (FrameLayout) findViewById(R.id.loading_layer);
        mLoadingView = new LoadingView(this);
        countLayout = (LinearLayout) findViewById(R.id.count);
        
        tvBootCount = (TextView) findViewById(R.id.boot_count);
        bootListView = (ListView) findViewById(R.id.boot_lv);
        bootAdapter = new BootAdapter(mContext, bootList);
        bootListView.setAdapter(bootAdapter);
        // Gives the adapter the list view, so a tap on a row, not only on its toggle, starts the
        // same boot change.
        bootAdapter.setListView(bootListView);
        
        //ListView没数据显示提示信息
        setEmptyView(bootListView);
    }
    
    private void initBackBtn() {
        Button backBtn = (Button)findViewById(R.id.bottom_back);
        if (backBtn != null) {
            backBtn.setOnClickListener(this);
        }
    }
    
    /**
     * listview没内容时显示的
     */
    public void setEmptyView(ListView listView)
    {
        final ListView mListView = listView;
        View emptyView = mImflater.inflate(R.layout.activity_list_is_empty, null);
        TextView tv = (TextView)emptyView.findViewById(R.id.is_empty_tv);
        tv.setText(R.string.boot_no_app);
        // The empty view starts GONE and only appears once updateEmptyStatus runs after an adapter
        // notification, so it stays hidden during loading.
        emptyView.setVisibility(View.GONE);
        //添加到ListView的父级view中
        ((ViewGroup)mListView.getParent()).addView(emptyView);
        //设置没有数据时显示的view
        ((ViewGroup)mListView.getParent()).requestChildFocus(listView, emptyView);
        mListView.setEmptyView(emptyView);
        
        // getAdapter must already return bootAdapter here, which is why initView sets the adapter
        // first; every later notifyDataSetChanged reruns updateEmptyStatus.
        mListView.getAdapter().registerDataSetObserver(new DataSetObserver(){
            public void onChanged() {
                updateEmptyStatus(mListView);
                super.onChanged();
            }

            public void onInvalidated() {
                updateEmptyStatus(mListView);
                super.onInvalidated();
            }});
        
    }
    
    /**
     * 有数据时，显示listview及程序数目部分并隐藏空提示；
     * 数据为空时，显示空提示view
     * @param listView  要修改的数据源
     */
    private void updateEmptyStatus(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        View emptyView = listView.getEmptyView();
        if (adapter != null && !adapter.isEmpty()) {
            listView.setVisibility(View.VISIBLE);
            countLayout.setVisibility(View.VISIBLE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            // With no rows, only the hint is made visible; the list and the count layout keep
            // whatever visibility they had.
            if (emptyView != null)
                emptyView.setVisibility(View.VISIBLE);
            else {
                listView.setVisibility(View.VISIBLE);
                countLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void initData() {
        /* 数据读取显示基本上为：
         * 第一步：读取手机安装的应用
         * 第二步：从服务器中请求禁止自启动的程序及比例
         */
        
        showLoading(true);
        
        /* 取手机安装的应用 */
        Map<String, List<SafeCenterAppBean>> map = SafeUtil.getBootApps(mContext);
        
        // Allowed apps come first, then forbidden ones. removeAll drops any allowed entry equal to
        // a forbidden one, so such an app appears once, in the forbidden part at the end.
        bootList.clear();
        bootList.addAll(map.get("allow"));
        bootList.removeAll(map.get("forbid"));
        bootList.addAll(map.get("forbid"));
        
        // An empty list ends loading without a request only while a network is available;
        // otherwise the request below is still sent.
        if (bootList.size() <= 0 && TelephoneUtil.isNetworkAvailable(mContext)) {
            showLoading(false);
            return;
        }
        
        // 获取请求地址
        String url = UrlManager.getBootUrl();
        
        // 获取开机启动于服务器的禁止比例
        String body = "{\"identifiers\":["; // identifiers标识
        String tempStr;
        // The JSON is built by hand. A package name already listed in body is skipped.
        // Example: [a,b] gives {"identifiers":["a","b"]}.
        for (int i = 0; i < bootList.size(); i++) {
            tempStr = bootList.get(i).getPackageName();
            // Matching with the quotes included stops a name like "a" from counting as present
            // inside "ab".
            if (body.contains("\"" + tempStr + "\"")) {
                continue;
            }
            body += "\"" + bootList.get(i).getPackageName() + "\"";
            // different from the last element, concat ','
            // 不同于最后一个元素，有逗号
            if (i != (bootList.size() - 1))
                body += ",";
        }
        // A skipped duplicate at the end leaves a trailing comma: [a,b,a] builds "a","b", and this
        // step trims it. An empty list gives {"identifiers":[]}.
        if (body.endsWith(",")) {
            body = body.substring(0, body.length() - 1);
        }
        body += "]}";

        // 该方法在handler中进行传值，通过泛型约束以传递数据
        FetchBootAppHanlder<String, BootBean> handler = new FetchBootAppHanlder<String, BootBean>() {

            @Override
            public BootBean parseItem(JSONObject jsonObject) throws JSONException {
                BootBean bootBean = new BootBean(); // 实例化要传递的数据类型，即泛型类型
                bootBean.initJsionObject(jsonObject); // 对数据封装
                return bootBean; // 返回数据类型对象
            }

            @Override
            public String getValue(BootBean t) {
                return t.getIdentifier(); // 得到所要存储的key值
            }

            @Override
            public void onError(int code, String message) {
                showLoading(false);
                // 请求失败时，以排序来更新数据的显示
                Collections.sort(bootList, new BootAdapter.ComparatorValues());
                // The number shown is the size of the whole list.
                tvBootCount.setText(mContext.getString(R.string.boot_recommend_enable, bootList.size()));
                
                bootAdapter.notifyDataSetChanged();                              
            }
        
            @Override
            public void onSuccessed(HashMap<String, BootBean> result) {
                showLoading(false);
                bootInfoMap = result;
                // refreshData must run before notifyDataSetChanged so the rows are drawn with the
                // merged ratios and the new order.
                refreshData();
                
                tvBootCount.setText(mContext.getString(R.string.boot_recommend_enable, bootList.size()));

                bootAdapter.notifyDataSetChanged();               
            }
        };
        
        FetchDataHelper.post(url, body, handler);

    }
    
    /**
     * <p>Title: refreshData</p>
     * <p>Description: 根据返回的数据刷新开机自启程序列表</p>
     */
    private void refreshData() {
        if (bootInfoMap != null) { // 服务器上有数据
            for (int i = 0; i < bootList.size(); i++) {
                SafeCenterAppBean bean = bootList.get(i);
                // Apps the server did not return keep their current ratio.
                if (bootInfoMap.containsKey(bean.getPackageName())) { // 如果服务器数据与自己手机上的包名相同
                    BootBean ratioBean = bootInfoMap.get(bean.getPackageName());
                    bean.setDisableRatio(ratioBean.getDisableRatio()); // 设置禁用比例
                }
            }
            
            // Collections.sort is stable, so sorting by ratio and then by boot state puts enabled
            // apps first, with each group ordered by highest ratio. Example: A(on,0.2),
            // B(off,0.9), C(on,0.5) becomes B,C,A after the first sort, then C,A,B.
            Collections.sort(bootList, new BootAdapter.DisableComparatorValues());
            Collections.sort(bootList, new BootAdapter.ComparatorValues());
        }
    }
    
    private void showLoading(boolean show) {
        if (show) {
            // Adds the loading view only when the layer is empty, so repeated calls never stack
            // copies. Hiding removes the view, so the next show adds it again.
            if (mLoadingLayer.getVisibility() != View.VISIBLE || mLoadingLayer.getChildCount() == 0) {
                mLoadingLayer.setVisibility(View.VISIBLE);
                if (mLoadingLayer.getChildCount() == 0) {
                    mLoadingLayer.addView(mLoadingView.getView());
                }
                mLoadingView.showViewLoading();
            }
        } else {
            // Hiding waits 0.7 times SystemConst.SECOND before clearing and hiding the layer.
            mLoadingLayer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLoadingLayer.removeAllViews();
                    mLoadingLayer.setVisibility(View.GONE);
                }
            }, (int) (SystemConst.SECOND * 0.7));
        }
    }
    
    /**
     * <p>Title: sendEnableApp</p>
     * <p>Description: 将自启状态有更改的程序上报服务器</p>
     * @param bootList
     */
    private void sendEnableApp(List<SafeCenterAppBean> bootList) {
        
        // Builds {"items":[...]} from the apps whose changed flag is set. For one changed app p
        // that is now enabled, it yields
        // {"items":[{"identifier":"p","enable":"1"}],"timestamp":"<seconds>"}.
        String body = "{\"items\":[";
        String str = "";
        for (int i = 0; i < bootList.size(); i++) {
            SafeCenterAppBean appBean = bootList.get(i);
            if (!appBean.isChanged()) {
                continue;
            }
            String packgeName = appBean.getPackageName();
            int enable = appBean.getBootStart() ? 1 : 0;
            str = "{\"identifier\":\"" + packgeName + "\",";
            str += "\"enable\":\"" + enable + "\"}";
            // The entry is built before this check, but a package already in the body is skipped,
            // so each identifier appears once.
            if (body.contains("\"identifier\":\"" + packgeName + "\"")) {
                continue;
            }
            // 非第一个元素前加逗号
            if (!body.endsWith("[")) {
                body += ",";
            }
            body += str;
        }
        body += "],";
        // When no app has changed, no request is sent.
        if (body.equals("{\"items\":[],")) {
            return;
        }
        body += "\"timestamp\":\"" + (System.currentTimeMillis() / 1000) + "\"}";
        // requestBody keeps the plain JSON that is posted; the suffix added next exists only for
        // the signature.
        String requestBody = body;
        body += "4";
        body += SystemVal.versionName;
        body += SystemVal.imei; // IMEI
        LogUtil.i("BootActivity", requestBody);
        // The sign parameter is the MD5 of the JSON followed by "4", the version name and the
        // IMEI. It travels in the URL, while the JSON goes in the request body.
        body = MD5Util.encode(body);
        LogUtil.i("BootActivity--MD5", body);
        // 通过UrlManager来获取url地址
        UrlParse urlParse = UrlManager.getBootEnableUrl();
        urlParse.putValue("sign", body);
        String url = urlParse.toString();
        
        BaseJsonFetchHandler handler = new BaseJsonFetchHandler() {

            @Override
            protected void onReceivedData(String str) throws Exception {
                if (str != null && !"".equals(str)) {
                    JSONObject obj = new JSONObject(str);
                    obj.getInt("Code");
                }
            }

            @Override
            protected void onSuccess(Object data) {
                
            }
            
            @Override
            protected void onFailure(Throwable error) {
                super.onFailure(error);
            }
        };
        
        FetchDataHelper.post(url, requestBody, handler);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bottom_back:
            exit();
            break;
        }
    }
    
    /**
     * finish runs first, so the change report request starts before MainActivity is brought
     * forward; the reorder flag moves an existing instance to the front instead of stacking a new
     * one.
     */
    void exit() {
        this.finish();
        Intent intent = new Intent();
        intent.setClass(BootActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
    
    @Override
    public void finish() {
        // Every path through finish, including exit, reaches this check after the activity has
        // been marked finishing.
        super.finish();
        // The adapter sets this flag for any handled toggle result, even a failed one.
        // sendEnableApp then keeps only apps whose changed flag is set, and sends nothing if there
        // are none.
        if (bootAdapter != null && bootAdapter.getStateChange()) {
            sendEnableApp(bootList);
        }
    }
    
}
