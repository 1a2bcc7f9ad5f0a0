/*
 * Shows a dialog-style message built entirely from intent extras: icon, title, content, target URL
 * and message id. OK marks the message read through MessageBusiness, opens the URL through
 * CommonSkipPageBO and closes; Cancel only closes. Whichever way the activity ends, onDestroy
 * reports the close to DialogControlBusiness.
 */
package com.belnevio.android.teltatro.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.android.teltatro.business.DialogControlBusiness;
import com.belnevio.android.teltatro.common.CommonSkipPageBO;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.teltatro.sdk.R;

public class MessageDialogActivity extends Activity {

    String url = "";
    String icon = "";
    String title = "";
    String content = "";
    int id = 0;
    int opType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is only printed, leaving the activity open with the views
        // built so far.
        try {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.message_dialog);
          
          icon = getIntent().getStringExtra("ICON");
          title = getIntent().getStringExtra("TITLE");
          content = getIntent().getStringExtra("CONTENT");
          url = getIntent().getStringExtra("URL");
          id = getIntent().getIntExtra("ID", 0);
          opType = getIntent().getIntExtra("OP_TYPE", 0);
          initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so OK, Cancel and Back all report the dialog as closed.
        DialogControlBusiness.closeDialog();
    }
    
    private void initView(){
        TextView mTitle = (TextView) findViewById(R.id.title);
        ImageView mIcon = (ImageView) findViewById(R.id.icon);
        TextView mContent = (TextView)findViewById(R.id.content);
        Button mOk =(Button)findViewById(R.id.ok_bt);
        Button mCancel = (Button)findViewById(R.id.cancel_bt);
        
        mTitle.setText(title);
        mContent.setText(content);
        loadImage(mIcon, icon);
        
        mOk.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Unlike MessageDetailActivity, there is no id > 0 check, so updateNum runs with
                // the intent default of 0 when "ID" is missing.
                MessageBusiness.getInstance().updateNum(MessageDialogActivity.this, id);
                final CommonSkipPageBO bo = new CommonSkipPageBO(MessageDialogActivity.this);
                bo.startSkipByAct(url, -1);
                // Finishing after starting the target closes the dialog, which then reaches
                // onDestroy.
                finish();
            }
        });
        
        mCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    void loadImage(ImageView view, String url) {
        PandaImageHelper.load(view, url, R.drawable.app_default_icon);
    }

}
