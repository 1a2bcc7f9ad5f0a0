/*
 * Lists apps from CheckResultProvider's manage list through AppCheckedResultAdapter and keeps the
 * list current. A package broadcast receiver updates stored statuses. On removal, as with the
 * copycat-check-complete event, it reloads the list. The reload creates the adapter if the screen
 * opened empty, updates it otherwise, and goes to SearchCopyAppActivity and finishes if the list
 * is now empty. The check-again button starts a new search only when a network is available; the
 * back button and the back key finish the activity.
 */
package com.belnevio.android.teltatro.more;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.CheckResultBean;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.provider.CheckResultProvider;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;

import java.util.List;

public class CheckedListActivity extends NdAnalyticsActivity implements View.OnClickListener, SystemEvent.EventListener {
    
    private ListView mResultList;
    private Button btnCheckAgain;
    
    private Button btnBack;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is only printed.
        try {
            super.onCreate(savedInstanceState);
            
            setContentView(2130903070);

            ActionBarUtility.initTitle(this, 2131298036);
            
            InitView();
            setListView();
            // Counted only when the activity was opened from the notification posted by
            // CheckedCopycatNotify.
            if (getIntent().getIntExtra("fromNotification",0) == 1) {
                //通知点击统计
                NdWrapAnalytics.onEvent(this, 160050);
            }
            // Both removed in onDestroy. If an earlier step throws, the exception is printed and the
            // activity stays open without this listener and receiver.
            SystemEvent.addListener(SystemEventConst.EVENT_TYPE_CHECK_COPYCATAPP_COMPLETE, this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry package: data URIs, so the filter needs this scheme to
            // match them.
            filter.addDataScheme("package");
            registerReceiver(mReceiver, filter);
            // Opening this screen removes the copycat notification.
            clearNotification();
        } catch (Exception e) {
            
            e.printStackTrace();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the two registrations made in onCreate.
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_CHECK_COPYCATAPP_COMPLETE, this);
        unregisterReceiver(mReceiver);
    }

    public void setListView() {
        List<CheckResultBean> result = getResult();
        // A null or empty result leaves the ListView without an adapter; the receiver and onEvent
        // handle that null adapter.
        if (result == null || result.size() == 0) {
            return ;
        } else {
            AppCheckedResultAdapter adapter = new AppCheckedResultAdapter(result, this);
            mResultList.setAdapter(adapter);
        }
    }
    
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The data string has the form package:name, and substring(8) drops the 8-character
            // prefix, so "package:com.x" becomes "com.x".
            String packageName = intent.getDataString().substring(8);
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)|| action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
                // On add or replace only the stored status changes, to 0; the list is not reloaded
                // on this path.
                CheckResultProvider.updateStatus(getApplicationContext(), packageName, 0);
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                CheckResultProvider.updateStatus(getApplicationContext(), packageName, 2);
                
                // Drops the cached state of the removed package.
                AppStateBusiness.removeCache(packageName);
                AppCheckedResultAdapter adapter = (AppCheckedResultAdapter) mResultList.getAdapter();
                // removeBean is the app last tapped in the adapter; it is not compared with
                // packageName and is not cleared here.
                if(AppCheckedResultAdapter.getRemoveBean()!=null){
                    AppStateBusiness.excuteFunction(getApplicationContext(), AppCheckedResultAdapter.getRemoveBean(), null);
                }
                List<CheckResultBean> temp = getResult();
                if (temp != null) {
                    // Three outcomes: create the adapter, refresh the existing one, or switch to
                    // the search screen when no entries remain.
                    if (temp.size()>0 && adapter == null) {
                        // Opened with no results, the list has no adapter yet.
                        mResultList.setAdapter(new AppCheckedResultAdapter(temp, CheckedListActivity.this));
                    } else if (temp.size()>0) {
                        adapter.setList(temp);
                        adapter.notifyDataSetChanged();
                    } else {
                        final Intent in = new Intent(CheckedListActivity.this, SearchCopyAppActivity.class);
                        in.addFlags(300);
                        startActivity(in);
                        finish();
                    }
                   
                }
            }
        }
    };

    private void InitView() {
        mResultList = (ListView) findViewById(2131230847);
        btnCheckAgain = (Button) findViewById(2131230848);
        btnBack = (Button) findViewById(2131230895);
        btnBack.setOnClickListener(this);
        btnCheckAgain.setOnClickListener(this);
    }

    public List<CheckResultBean> getResult() {
        return CheckResultProvider.getManageList(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Check-again button wired up in InitView.
        case 2131230848:
            NdWrapAnalytics.onEvent(this, 160049);
            // Without a network, a toast is shown and the activity stays open.
            if(TelephoneUtil.isNetworkAvailable(this.getApplicationContext())){
                Intent intent = new Intent(this, SearchCopyAppActivity.class);
                intent.addFlags(200);
                startActivity(intent);
                finish();
            }else{
                Toast.makeText(this.getApplicationContext(), 2131296836, Toast.LENGTH_SHORT)
                .show();
            }
            break;

        case 2131230895:
            finish();
            break;
        default:
            break;
        }

    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handle  = false;
        // The back key finishes on key-up; other keys go to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            handle = true;
        }else{
             handle = super.onKeyUp(keyCode, event);
        }
        return handle;
    }
    
    private void clearNotification(){
        final NotificationManager nm = (NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );
        // Uses the same notification id that CheckedCopycatNotify posts and cancels.
        nm.cancel( 2131297211 );      
    }
    
    @Override
    public void onEvent(int eventType, Intent data) {
        // Performs the same reload as the receiver's removal branch.
        if (eventType == SystemEventConst.EVENT_TYPE_CHECK_COPYCATAPP_COMPLETE) {
            AppCheckedResultAdapter adapter = (AppCheckedResultAdapter) mResultList.getAdapter();
            List<CheckResultBean> temp = getResult();
            if (temp != null) {
                if (temp.size()>0 && adapter == null) {
                    // Opened with no results, the list has no adapter yet.
                    mResultList.setAdapter(new AppCheckedResultAdapter(temp, this));
                } else if (temp.size()>0) {
                    adapter.setList(temp);
                    adapter.notifyDataSetChanged();
                } else {
                    final Intent in = new Intent(CheckedListActivity.this, SearchCopyAppActivity.class);
                    in.addFlags(300);
                    startActivity(in);
                    finish();
                }
               
            }
        }
    }
}
