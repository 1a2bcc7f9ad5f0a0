/*
 * Runs the app check on one screen. A start request shows the searching animation and passes the
 * work to SignVerifyUtil. Its result comes back through verifyMsg and is posted to the handler as
 * a finish message. The finish step stores the returned list through CheckResultProvider, or on
 * failure the list read in onResume, and then asks how many entries are still unhandled. If any
 * are left, the screen opens CheckedListActivity and closes; otherwise it shows the no-copy
 * layout. The intent flags decide whether the check starts at once, the result layout shows, or
 * the start button waits.
 */
package com.belnevio.android.teltatro.more;

import com.belnevio.android.teltatro.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.CheckResultBean;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.provider.CheckResultProvider;
import com.belnevio.android.teltatro.util.business.SignVerifyUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;

import java.util.List;

/**
 * 检测盗版界面
 */
public class SearchCopyAppActivity extends NdAnalyticsActivity implements View.OnClickListener,
        SignVerifyUtil.SignVerifyListener {
    /**
     * Message codes for the handler: START begins the animation and verification, and FINISH
     * carries the verification result back.
     */
    private final int CHECK_APP_START = 1;
    private final int CHECK_APP_FINISH = 2;
    private Button searchBtn;
    private RelativeLayout noCopyAppLayout;
    private SearchingVew searchingView;
    private List<CheckResultBean> unManageAppList; // 用于记录已知的问题应用列表
    private RelativeLayout searchLayout;
    /**
     * Raw intent flags from the launching intent, compared with 200 and 300 below to pick the
     * first layout.
     */
    private int flags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_copy_app_layout);

        // Title以及按钮初始化状态
        ActionBarUtility.initTitle(this, R.string.my_check);
        Button SeachAgainBtn = (Button) findViewById(R.id.search_again_btn);
        SeachAgainBtn.setOnClickListener(this);
        searchBtn = (Button) findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        searchingView = (SearchingVew) findViewById(R.id.searching_view);
        searchLayout = (RelativeLayout) findViewById(R.id.search_layout);
        searchLayout.setVisibility(View.VISIBLE);
        noCopyAppLayout = (RelativeLayout) findViewById(R.id.no_copy_app_layout);
        noCopyAppLayout.setVisibility(View.GONE);
        // 判断是那个页面跳转到检测盗版页面,且根据不同的信息设置页面显示
        flags = getIntent().getFlags();
        if (flags == 200)// 从电脑助手发来通知希望检测
        {
            // Queues the start instead of running it here, so it is handled after onCreate returns
            // and all the views found above are already set.
            handler.sendEmptyMessage(CHECK_APP_START);
        } else if (flags == 300)// 从检测结果页面跳转
        {
            searchLayout.setVisibility(View.GONE);
            noCopyAppLayout.setVisibility(View.VISIBLE);
        } else
        // 从应用列表跳转
        {
            searchBtn.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            noCopyAppLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次onResume初始化的时候将已知的问题应用列表从数据库中读取出来
        unManageAppList = CheckResultProvider.getManageList(this);
        // Puts the animated icon back at its centre with the angle at zero, so a resumed screen
        // does not keep the last frame of an earlier run.
        searchingView.initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 释放界面层PandaView的图片资源
        PandaImageHelper.removeImage(this.getWindow().getDecorView());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_again_btn:
                // 再次检测添加埋点信息
                NdWrapAnalytics.onEvent(this, 160049);
                // Both buttons start the same check, and only when a network is available;
                // otherwise a short toast is shown and nothing else changes.
                if (TelephoneUtil.isNetworkAvailable(this)) {
                    handler.sendEmptyMessage(CHECK_APP_START);
                } else {
                    Toast.makeText(this, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.search_btn:
                // 添加埋点信息
                NdWrapAnalytics.onEvent(this, 160047);
                if (TelephoneUtil.isNetworkAvailable(this)) {
                    handler.sendEmptyMessage(CHECK_APP_START);
                } else {
                    Toast.makeText(this, R.string.net_unavailable, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理消息的HANDLER
     */
    private Handler handler = new Handler() {
        // Runs on the looper of the thread that built the activity, so the result forwarded by
        // verifyMsg is applied on that thread rather than on the caller's.
        public void handleMessage(android.os.Message msg) {
            Bundle bundle;
            int code = 0;
            switch (msg.what) {
                case CHECK_APP_START:
                    searchLayout.setVisibility(View.VISIBLE);
                    noCopyAppLayout.setVisibility(View.GONE);
                    // Hides the start button while the check runs, so it cannot queue a second
                    // start from that button.
                    searchBtn.setVisibility(View.GONE);
                    searchingView.setVisibility(View.VISIBLE);
                    searchingView.setFocusable(true);
                    searchingView.starSreaching();
                    // 将签名校验等放在后台一次性进行，校验结果通过SignVerifyUtil.SignVerifyListener返回
                    SignVerifyUtil.signVerify(SearchCopyAppActivity.this,
                            SearchCopyAppActivity.this);
                    break;
                case CHECK_APP_FINISH:
                    bundle = msg.getData();
                    code = bundle.getInt("Code");
                    // A missing Code key also reads as 0 and counts as success; a missing or null
                    // data list then skips the update.
                    if (code == 0) {
                        List<CheckResultBean> serverList = (List<CheckResultBean>) bundle
                                .getSerializable("data");
                        if (null != serverList) {
                            CheckResultProvider.UpdateDataByPackageName(SearchCopyAppActivity.this,
                                    serverList);
                        }
                    } else {
                        // 查询失败更新本地的已知结果
                        CheckResultProvider.UpdateDataByPackageName(SearchCopyAppActivity.this,
                                unManageAppList);
                    }
                    // 获取列表中是否还有未处理的条目
                    int count = CheckResultProvider.getUnManageCount(SearchCopyAppActivity.this);
                    if (count > 0)// 如果未处理的条目不为空则进入检测结果列表
                    {
                        Intent intent = new Intent(SearchCopyAppActivity.this,
                                CheckedListActivity.class);
                        // SINGLE_TOP reuses a CheckedListActivity already on top instead of
                        // stacking a copy, and finishing this screen keeps Back from returning to
                        // it.
                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        SearchCopyAppActivity.this.finish();
                    } else// 未处理的条目为空,进入状态2
                    {
                        searchLayout.setVisibility(View.GONE);
                        noCopyAppLayout.setVisibility(View.VISIBLE);
                    }
                    // Runs in both branches, so the animation loop stops even when the screen is
                    // finishing.
                    searchingView.stopSreaching();

                    break;
            }
        }
    };

    @Override
    public void verifyMsg(Message msg) {
        // Retags the listener's message as FINISH and posts it, moving result handling onto the
        // handler's thread, where the Code and data extras are read.
        msg.what = CHECK_APP_FINISH;
        handler.sendMessage(msg);
    }
}
