/*
 * Shows an about screen whose title carries the installed version name and whose table holds an
 * update-status row and two text rows. The second and third rows open web pages. On creation the
 * status row is filled from the last known server version name. An update task is then started,
 * and its finish callback sets onFinish and rewrites the tip with the freshly fetched version.
 * Tapping the status row does nothing until that callback has run; after that it shows a progress
 * view and starts another update task.
 */
package com.belnevio.android.teltatro.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.tableview.model.ViewItem;
import com.belnevio.android.teltatro.tableview.widget.UITableView;
import com.belnevio.android.teltatro.task.PandaspaceUpdateTask;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.web.WebViewActivity;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.teltatro.sdk.R;

public class AboutActivity extends NdAnalyticsActivity {
    
    /**
     * Set only by the first update task's finish callback. Until then, taps on row 0 are ignored,
     * so confirm cannot start a second check while the first is still running.
     */
    private boolean onFinish = false;
    
    private TextView updateTip;
    private UITableView mTableView;
    /**
     * Page opened by the third table row.
     */
    private static String INTRO_URL = "http://market.example/Intro/intro.html";

    /**
     * Server-side version name from the update task; it is read again when the task finishes, and
     * it may be null or empty before any check completes.
     */
    private String newVersionName;
    /**
     * Installed version name, compared against newVersionName by SoftUtil.isExistNewVersion.
     */
    private String oldVersionName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //以下是无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature is requested before super.onCreate and setContentView, because
        // Android rejects feature requests after content has been added.
        super.onCreate(savedInstanceState);
        setContentView(2130903065);
        setIsScrollFinish(true);
        ActionBarUtility.initTitle(this, 2131297217);   
         TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(2131298028, SystemVal.versionName));
         oldVersionName = SystemVal.versionName;
         newVersionName = PandaspaceUpdateTask.getNewVersionName();// 得到最新版的版本名（服务器那边的数据）
        // 初始化UITableView
        mTableView = (UITableView)findViewById(R.id.table);
        View updateView = View.inflate(this, 2130903064, null);
        updateTip = (TextView) updateView.findViewById(R.id.about_head_tip);
        // A null or empty name counts as no new version. Both branches add the same header view as
        // row 0, so the basic items added below get click indexes 1 and 2.
        if (newVersionName == null || TextUtils.isEmpty(newVersionName) || !SoftUtil.isExistNewVersion(newVersionName, oldVersionName)) {
            //没有新版本
            updateTip.setText(getString(2131298032));
            mTableView.addViewItem(new ViewItem(updateView));
        } else {
            //有新版本
            updateTip.setText(getString(2131298031, newVersionName));
            mTableView.addViewItem(new ViewItem(updateView));
        }
        mTableView.addBasicItem(getString(2131298029));
        mTableView.addBasicItem(getString(2131298033));
        // Click indexes follow the order items were added: 0 is the status header, 1 the help row,
        // 2 the intro row.
        mTableView.commit();
        
        mTableView.setClickListener(new UITableView.ClickListener() {
            
            @Override
            public void onClick(int index) {
                Intent intent = null;
                switch (index) {
                case 0:
                    if (onFinish) {
                        confirm();
                    }
                    break;
                case 1:      
                    intent = new Intent(AboutActivity.this, WebViewActivity.class);
                    // The help page URL comes from UrlManager and is passed with the title under
                    // the URL and TITLE extras.
                    intent.putExtra("URL", UrlManager.getHelpUrl());
                    intent.putExtra("TITLE", getString(2131297218));
                    startActivity(intent);
                    break;
                case 2:
                    // 应用简介跳转
                    intent = new Intent(AboutActivity.this, WebViewActivity.class);
                    intent.putExtra("URL", INTRO_URL);
                    // The intro page also passes SHOWTITLE as false, which the help row does not.
                    intent.putExtra("SHOWTITLE", false);
                    intent.putExtra("TITLE", getString(2131298033));
                    startActivity(intent);
                    break;
                }
            }
        });
        // 进入界面查询服务端版本
        updateTip.setText(2131298034);
        // The checking message set just above overwrites the tip filled earlier, until this
        // callback replaces it with the result.
        PandaspaceUpdateTask task = new PandaspaceUpdateTask(this, true, new PandaspaceUpdateTask.OnFinishListener() {
            
            @Override
            public void onFinish(boolean isUpdate) {
                // Set before the tip is updated; from here on, a tap on row 0 goes to confirm.
                onFinish = true;
                newVersionName = PandaspaceUpdateTask.getNewVersionName();
                if (newVersionName == null || TextUtils.isEmpty(newVersionName) || !SoftUtil.isExistNewVersion(newVersionName, oldVersionName)) {
                 // 没有新版本
                    updateTip.setText(getString(2131298032));
                } else {
                    updateTip.setText(getString(2131298031, newVersionName));
                }
            }
        } );
        task.execute();
    }

    private void confirm() {
        try {
            
                WaitingView.showProgress(this);
                // This task uses the constructor without a finish listener, so its result changes
                // neither updateTip nor onFinish.
                PandaspaceUpdateTask task = new PandaspaceUpdateTask(this, true);
                task.execute();
            
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
    }
    

}
