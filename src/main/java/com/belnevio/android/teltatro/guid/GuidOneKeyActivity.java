/*
 * Shows a dialog-sized screen of recommended apps that the user can install in one batch or skip.
 * onCreate registers for app-change and install events and sizes the window. InitView then reads
 * the intent extras and the static MainActivity.resultApps and posts SHOW_APPS_DATA, so the
 * adapter and header are built on a later handler pass. The download button posts START_DOWNLOAD,
 * which hands the adapter's queue to TopicBusiness and closes the screen; skipping or pressing
 * back instead logs how many apps were left out. Incoming system events only redraw the rows, so
 * the button states follow installs as they happen.
 */
package com.belnevio.android.teltatro.guid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.OnekeyBean;
import com.belnevio.android.teltatro.business.DialogControlBusiness;
import com.belnevio.android.teltatro.business.TopicBusiness;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.main.MainActivity;

import java.util.List;

/**
 * 新手引导，一键安装
 * @file GuidOneKeyActivity.java
 */
public class GuidOneKeyActivity extends NdAnalyticsActivity implements View.OnClickListener, SystemEvent.EventListener {
    private ListView appList;
    private AppsAdapter adapter;
    private List<OnekeyBean> resultApps;   
    /**
     * Filled from the "ahead" intent extra in InitView; it becomes null if the extra is absent,
     * since getStringExtra returns null for a missing key.
     */
    private String ahead = "";        //提示内容
    private String appSize = "";      //安装包总大小
    /**
     * Defaults to 0 when the "installedNum" extra is missing; it is shown in the list header.
     */
    private int installedNum = 0;     //已安装应用数量
    
    private TextView txtAppInfo;  
    private Button btnIgrone;
    private Button btnDownload;
    
    /** Message定义,一键下载句柄，显示内容的句柄*/
    /** 显示内容 */
    private final int SHOW_APPS_DATA = 1;
    /** 下载应用*/
    private final int START_DOWNLOAD = 2;
    /**
     * While true, onKeyDown consumes every key, including back.
     */
    private boolean isDownload = false;
    
    //显示内容及一键下载
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Both messages are sent from the main thread, so the views are touched on the UI
            // thread.
            switch (msg.what) {
                // 显示内容
                case SHOW_APPS_DATA:
                    // resultApps is null when MainActivity has not set its static list; in that
                    // case no info text, header or adapter is created, and the download and skip
                    // paths see a null adapter.
                    if (resultApps != null) {
                        try {
                            // guid_appinfo is formatted with the number of recommended apps and
                            // the total package size from the intent.
                            txtAppInfo.setText(String.format(getResources().getString(R.string.guid_appinfo), resultApps.size(), appSize));
                            txtAppInfo.setVisibility(View.VISIBLE);
                            
                            adapter = new AppsAdapter(resultApps, getApplicationContext(), changeListener);
                            adapter.setListView(appList);
                            
                            //设置头部内容
                            TextView tvHead = new TextView(GuidOneKeyActivity.this);
                            tvHead.setText(Html.fromHtml(getResources().getString(R.string.guide_head_info, installedNum, ahead)));
                            tvHead.setTextColor(getResources().getColor(R.color.text_color_title));
                            tvHead.setTextSize(14);
                            tvHead.setSingleLine();
                            tvHead.setGravity(Gravity.CENTER_HORIZONTAL);
                            tvHead.setPadding(0, 10, 0, 10);
                            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                                    AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                            tvHead.setLayoutParams(lp);
                            
                            // The header is added before setAdapter, as older Android versions
                            // require. It shifts ListView positions by one relative to the
                            // adapter's positions.
                            appList.addHeaderView(tvHead);
                          
                            appList.setAdapter(adapter);
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                   
                    break;
                case START_DOWNLOAD:
                    if (adapter != null) {
                    	List<AppBean> list = adapter.getDownloadList();
                    	// Only a non-empty queue starts a download; an empty queue just closes the
                    	// screen.
                    	int size = list.size();
                    	if (size > 0) {
                    		 Toast.makeText(getApplicationContext(), 
                             		R.string.notice_one_key_install, 
                             		Toast.LENGTH_SHORT).show();
                    		 isDownload = true;
                    		 btnDownload.setClickable(false);
                    		 
                    		 TopicBusiness tb = new TopicBusiness();
                    		 tb.downloadTopicApps(getApplicationContext(), list);
                    		 
                    		 // The statistic uses the total row count, not the queue size. For
                    		 // example, 8 recommended apps with 5 queued report 8, which falls in
                    		 // bucket "3".
                    		 int downSize = adapter.getCount();
                    		 statistics(downSize);
                    		 goToNext();
                    	} else {
                    		goToNext();
                    	}
                    	
                    	 goToNext();
                         isDownload = false;
                    }
                    break;
                default:
                    break;
            }

        }

    };
    
    /**
     * 数据变化监听器
     */
    public AppsAdapter.DataChanged  changeListener = new AppsAdapter.DataChanged (){

    	
    };

    /**
     * Listeners are registered before InitView, so the adapter created later is already covered by
     * onEvent's refresh.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.guide_onekey_dialog);
        
        //监听应用变化及安装事件
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
        
        // 统计日志：一键安装的启动次数（用户进入一键安装界面）
  		NdWrapAnalytics.onEvent(this, 170001);
        
        // 设置窗口大小
        setWindowSize();
        
        InitView(); 	
    }
    
    @Override
    protected void onDestroy() {
    	// unRegisterListener also runs here, which covers exits that finish the activity without
    	// going through goToNext or the skip button.
    	super.onDestroy();
    	
    	unRegisterListener();
    	
    	// 关闭各种Dialog
    	DialogControlBusiness.closeDialog();
    }
    
    /**
     * 设置布局在屏幕中的位置和大小
     */
    public void setWindowSize() {
        // Integer division sizes the window from the display. For example, on 480x800 the height
        // is 800-200=600, the width is 480-36=444, and the top offset is 800/14=57.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //获取屏幕大小
        Display d = getWindowManager().getDefaultDisplay();
        
        // 设置屏幕高度
        lp.height = d.getHeight() - d.getHeight() / 4;
        
        // 设置屏幕宽度
        lp.width = d.getWidth() - d.getWidth() / 13;

        lp.gravity = Gravity.TOP;  
        lp.y = d.getHeight() / 14;
        
        getWindow().setAttributes(lp);
    }

    /**
     * 布局初始化
     */
    public void InitView(){
    	// Any exception from missing views or extras is caught and printed, which leaves the
    	// screen without data rather than crashing.
    	try {
    		// 跳过按钮
            btnIgrone = (Button) findViewById(R.id.guide_oneKey_igrone);
            // 下载按钮
            btnDownload = (Button) findViewById(R.id.guide_oneKey_start);
            // ListView列表
            appList = (ListView) findViewById(R.id.guide_oneKey_list);
            // 应用信息显示
            txtAppInfo = (TextView) findViewById(R.id.guide_oneKey_info);
            
            btnDownload.setOnClickListener(this);
            btnIgrone.setOnClickListener(this);
        	
            
            // Only the header and info texts use these extras; the app list itself comes from
            // MainActivity.
            Intent intent = getIntent();
            ahead = intent.getStringExtra("ahead");
            appSize = intent.getStringExtra("appSize");
            installedNum = intent.getIntExtra("installedNum",0);
            
            // 获取推荐数据
            resultApps = MainActivity.resultApps;
            
            // Posting rather than building inline defers the adapter setup until onCreate has
            // returned.
            mHandler.sendEmptyMessage(SHOW_APPS_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 统计相关
     * @param size
     */
    private void statistics (int size) {
    	// The size is bucketed into tags "1" (up to 3), "2" (4–6), "3" (7–10) and "4" (over 10).
    	// For example, 5 gives "2", and 0 or a negative value gives "1".
    	String tag = "";
    	
    	if ( size <= 3) {
    		tag = "1";
    	} else if (size > 3 && size <= 6) {
    		tag = "2";
    	} else if (size > 6 && size <= 10) {
    		tag = "3";
    	} else if (size > 10) {
    		tag = "4";
    	}
    	
    	if (!tag.equals("")) {
    		NdWrapAnalytics.onEvent(this, 170003, tag); 
    	}
    }

    /**
     * Listeners are removed before finish so that no events reach the adapter while the activity
     * is closing.
     */
    public void goToNext() {
    	
    	unRegisterListener();
    	
        this.finish();

    }

	@Override
	public void onClick(View v) {
		// The skip button logs its event and the skipped count and then closes; the start button
		// defers the work to the handler's START_DOWNLOAD case.
		switch (v.getId()) {
		case R.id.guide_oneKey_igrone:
			
			// 统计日志：在一键安装界面中，多少用户选择“跳过”（选择“跳过”的用户）
  			NdWrapAnalytics.onEvent(this, 170002);
  			
  			if (adapter != null) {
  				// The skipped count is the rows minus the apps still queued. For example, 8 rows
  				// with 6 queued gives 2, which falls in bucket "1".
  				int size = adapter.getCount() -  adapter.getDownloadList().size();
  				statistics(size);
  			}
  			
			unRegisterListener();
			finish();
			
			break;
		case R.id.guide_oneKey_start:
			mHandler.sendEmptyMessage(START_DOWNLOAD);
			break;
		}
	}
	
	//取消对应用变化及安装事件的监听
	public void unRegisterListener(){
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without an adapter or an event, keys get the default handling and no statistic is
		// logged.
		if ((event != null) && (adapter != null) && (adapter.getDownloadList() != null)) {
			if (isDownload) {
				return true;
			}
			
	    	if(keyCode == KeyEvent.KEYCODE_BACK){
	    		
	    		// 统计日志：在一键安装界面中，多少用户选择“跳过”（选择“跳过”的用户）
	  			NdWrapAnalytics.onEvent(this, 170002);
	  			
	  			// This is the same skipped count and statistic as the skip button; the default
	  			// handler then processes back, which finishes the activity.
	  			int size = adapter.getCount() -  adapter.getDownloadList().size();
	    		statistics(size);
	  			
	    		return super.onKeyDown(keyCode, event);
	    	}	
	    	
	    	return super.onKeyDown(keyCode, event);
		}
		
		return super.onKeyDown(keyCode, event);
 	  
    }

	@Override
	public void onEvent(int type, Intent data) {
		// Both event types only trigger notifyDataSetChanged, which rebinds the visible rows so
		// each button's text and progress reflect the new app state.
		if (type == SystemEventConst.EVENT_TYPE_APP_CHANGE
				|| type == SystemEventConst.EVENT_TYPE_INSTALL) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
    

}
