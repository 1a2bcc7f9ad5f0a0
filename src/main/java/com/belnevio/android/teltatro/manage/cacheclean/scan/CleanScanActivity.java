/*
 * Shows a scanning screen with a looping animation and a percentage, runs a ScanUtil scan, and
 * then opens CacheListviewActivity with the results. The "type" intent extra picks the title, and
 * only type 101 starts a scan. Without an SD card the layout is replaced by an empty view, and no
 * handler or scan is created. Messages on the handler, which is given to ScanUtil, report two
 * separate completions: what 16 is counted until arg1 is reached, and what 15 carries a
 * percentage. loadDone sets one flag for each completion and moves on only when both are set, in
 * either order.
 */
package com.belnevio.android.teltatro.manage.cacheclean.scan;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.manage.cacheclean.bean.CacheBean;
import com.belnevio.android.teltatro.manage.cacheclean.bean.CacheDataProvider;
import com.belnevio.android.teltatro.manage.cacheclean.datacacheclean.CacheListviewActivity;
import com.belnevio.android.teltatro.manage.cacheclean.util.ScanUtil;
import com.belnevio.android.teltatro.util.content.StorageUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;

/**
 * 加载页面
 * 
 */
public class CleanScanActivity extends NdAnalyticsActivity
{
    private RelativeLayout rLayout;
    private ImageView ivScan;
    private ImageView ivScanAni;
    private TextView tvPercent;
    private AnimationDrawable animaition;
    /**
     * Created only when an SD card is present, so it stays null otherwise; this is why onDestroy
     * checks it.
     */
    private Handler handler;
    /**
     * A missing extra gives 0, which matches no case, so neither a title nor a scan is set up.
     */
    private int type;
    private ScanUtil scanUtil;

    /**
     * Both flags must be true before the results screen opens; each is set in loadDone by its own
     * message kind.
     */
    private boolean getCacheSize = false;
    private boolean scanCacheFinish = false;
    private final String TAG = "CleanScanActivity";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Any exception during setup is printed, and the activity stays open with whatever views
        // were already set up.
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.clean_scan_activity_layout);
            rLayout = (RelativeLayout) findViewById(R.id.rl_scan);
            ivScan = (ImageView) findViewById(R.id.iv_scan);
            ivScanAni = (ImageView) findViewById(R.id.iv_scan_ani);
            tvPercent = (TextView) findViewById(R.id.tv_percent);
            tvPercent.setText("0%");
            type = getIntent().getIntExtra("type", 0);
            initTitle();
            if (!StorageUtil.isSdExsit())
            {
                showNoSdcard();
            }
            else
            {
                // The handler must exist before loadDate, which posts to it and passes it to
                // ScanUtil.
                initHandler();
                loadDate();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void showNoSdcard()
    {
        rLayout.removeAllViews();
        // Uses the deprecated FILL_PARENT constant, which is why onCreate carries the deprecation
        // suppression.
        rLayout.addView(View.inflate(this, R.layout.manage_empty_app_sub,
                null), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
    }

    private void initTitle()
    {
        switch (type)
        {
            case 101:
                ActionBarUtility.initTitle(this,
                        R.string.manage_cacheclean_cache);
                break;
            case 102:
                ActionBarUtility.initTitle(this,
                        R.string.manage_cacheclean_garbage_clean);
                break;
            case 103:
                ActionBarUtility.initTitle(this,
                        R.string.manage_cacheclean_memory_recovery);
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        if (scanUtil != null)
        {
            // The analytics event is recorded only when a scan was started.
            NdWrapAnalytics.onEvent(this, 182138);
            scanUtil.cancel();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Cancels the scan and drops pending messages and runnables, so a delayed loadDone cannot
        // open the next screen after this one is destroyed.
        if (scanUtil != null)
            scanUtil.cancel();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        animaition = null;
        super.onDestroy();
    }

    private void loadDate()
    {

        // The scan animation starts 200 ms after loading begins.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Animation anim = AnimationUtils.loadAnimation(
                        CleanScanActivity.this, R.anim.scan_ani);
                LinearInterpolator lir = new LinearInterpolator();
                anim.setInterpolator(lir);
                ivScanAni.startAnimation(anim);
            }
        }, 200);

        switch (type)
        {
            case 101:
                scanUtil = new ScanUtil(this, handler);
                // Clears shared static results from any earlier scan so that old sizes and lists
                // don't mix with new ones; the delete dialog later reads sizeMap.
                CacheBean.sizeMap.clear();
                CacheDataProvider.clear();
                // The scan runs on a new thread after a 500 ms delay, keeping loadFile off the
                // main thread.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(500);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        scanUtil.loadFile(type);
                    }
                }).start();
                break;
        }

    }

    private void initHandler()
    {
        handler = new Handler()
        {
            // Counts the what-16 messages received; it lives in this handler instance, so each new
            // activity starts from zero.
            int count = 0;

            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 16:
                        count++;
                        // With arg1 = 3 the third message triggers completion; arg1 = 0 means
                        // nothing to wait for, so the first message triggers it.
                        if (count == msg.arg1 || msg.arg1 == 0)
                        {
                            loadDone(16);
                        }
                        break;
                    case 15:
                        int perCent = msg.arg1;
                        tvPercent.setText(String.valueOf(perCent) + "%");
                        // At 100 the animation stops, and completion is reported one second later,
                        // so 100% stays visible for that second.
                        if (perCent == 100)
                        {
                            ivScanAni.clearAnimation();
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    loadDone(15);
                                }
                            }, 1000);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Calls come from handleMessage and from runnables posted to the same handler, all on the
     * thread that created it.
     */
    private synchronized void loadDone(int flag)
    {
        switch (type)
        {
            case 101:
                LogUtil.i(TAG, "loadDone()..");
                if (flag == 16)
                {// 得到第三方应用信息完成
                    getCacheSize = true;
                }
                else if (flag == 15)
                { // 获取系统应用文件信息完成

                    scanCacheFinish = true;
                }
                // For example, if 15 arrives first, only scanCacheFinish is set and nothing
                // happens until 16 sets getCacheSize.
                if (getCacheSize && scanCacheFinish)
                {

                    // The lists are handed over through static CacheDataProvider for the next
                    // activity to read; finish removes the scan screen from the back stack.
                    CacheDataProvider.setListApp(scanUtil.listApp);
                    CacheDataProvider.setListSystem(scanUtil.listSystem);

                    Intent intent = new Intent(this,
                            CacheListviewActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

}
