/*
 * Waits for a network, then runs signature verification on the apps in CheckResultProvider's
 * manage list, starting it from onResume or from the retry button. isChecking keeps more than one
 * verification from starting at once. verifyMsg clears that flag and stores the outcome in
 * CheckResultProvider. It then opens SearchCopyAppActivity if the unmanaged count is zero, or
 * CheckedListActivity otherwise, and finishes.
 */
package com.belnevio.android.teltatro.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.bean.CheckResultBean;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.provider.CheckResultProvider;
import com.belnevio.android.teltatro.util.business.SignVerifyUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;

import java.util.List;

public class NoNetConnentActivity  extends NdAnalyticsActivity implements SignVerifyUtil.SignVerifyListener{
    
    /**
     * Snapshot taken just before each verification and written back as it is if verification
     * reports a non-zero code.
     */
    private List<CheckResultBean> unManageAppList;
    
    private boolean isChecking = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903276);
        ActionBarUtility.initTitle(this, 2131298036);

        Button tryAgain = (Button)findViewById(2131231598);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Taps are ignored while a verification is running.
                if (!isChecking) {
                    if (TelephoneUtil.isNetworkAvailable(NoNetConnentActivity.this)) {
                        isChecking = true;
                        unManageAppList = CheckResultProvider.getManageList(NoNetConnentActivity.this);

                        SignVerifyUtil.signVerify(NoNetConnentActivity.this, NoNetConnentActivity.this);
                    } else {
                        // With no network, only a toast is shown and nothing starts.
                        Toast.makeText(NoNetConnentActivity.this, 2131296836, Toast.LENGTH_SHORT).show();
                        isChecking = false;
                    }
                }
            }
        });
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume with a network starts verification, unless one is already running.
        if (isChecking) {
            return;
        }
        if (TelephoneUtil.isNetworkAvailable(NoNetConnentActivity.this)) {
            isChecking = true;
            unManageAppList = CheckResultProvider.getManageList(NoNetConnentActivity.this);
            SignVerifyUtil.signVerify(NoNetConnentActivity.this, NoNetConnentActivity.this);
        }else{
            isChecking = false;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        PandaImageHelper.removeImage(getWindow().getDecorView());
    }

    @Override
    public void verifyMsg(Message msg) {
        isChecking = false;
        Bundle bundle = msg.getData();
        // Code 0 applies the returned list when present; any other code stores the snapshot taken
        // before the check.
        int iRet = bundle.getInt("Code");
        if (iRet == 0) {
            List<CheckResultBean> modifyList = (List<CheckResultBean>) bundle.getSerializable("data");
            if (modifyList != null) {
                CheckResultProvider.UpdateDataByPackageName(NoNetConnentActivity.this, modifyList);
            }
        }else{
            CheckResultProvider.UpdateDataByPackageName(NoNetConnentActivity.this, unManageAppList);
        }
        Intent intent;
        // The next screen depends on the stored unmanaged count after the update above; both
        // targets are started with FLAG_ACTIVITY_NEW_TASK.
        if(CheckResultProvider.getUnManageCount(NoNetConnentActivity.this) == 0 ){
            intent = new Intent(this, SearchCopyAppActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
        }else{
            intent = new Intent(this, CheckedListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } 
        
        startActivity(intent);
        finish();
    }

}
