/*
 * Lets the user send feedback text with a contact address, and opens the reply page from the
 * action bar's right button. On submit the content must be non-empty and at most 230 characters,
 * and the email non-empty. The address is then saved to preferences, where findAllViews reads it
 * back to prefill the form. sendFeedBack stores the entry through UserFeedbackProvider and starts
 * PostFeedBackTask only when the network is available. The bottom text view places a phone call to
 * SystemConst.TEL_CUSTOMER.
 */
package com.belnevio.android.teltatro.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.bean.UserFeedbackBean;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.provider.UserFeedbackProvider;
import com.belnevio.android.teltatro.task.PostFeedBackTask;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.teltatro.sdk.R;

/**
 * ユーザフィードバック　アクティビティ
 */
public class UserFeedbackActivity extends NdAnalyticsActivity {

    protected EditText contentView, emailView;
    protected TextView submitView;
    protected TextView telView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setIsScrollFinish(true);
        setContentView(2130903192);
        // Must run before initContentView, whose listeners read the view fields assigned here.
        this.findAllViews();
        this.initContentView();

        ActionBarUtility.initTitle(this, 2131298018);
        ActionBarUtility.initRightBtn(this, 2131298019, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UserFeedbackActivity.this,
                        UserFeedbackReplyActivity.class);
                UserFeedbackActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * 画面要素の取得
     */
    private void findAllViews()
    {
        contentView = (EditText) this.findViewById(R.id.feedback_et);
        emailView = (EditText) this.findViewById(R.id.feedback_email_et);
        submitView = (TextView) this.findViewById(R.id.submit_btn);
        telView = (TextView) this.findViewById(R.id.user_feedback_bottom_tv);
        // Prefills the contact saved by the last successful submit; a null value leaves the field
        // empty.
        String email = PreferenceUtil.getString(this, "FEEDBACK_CONTACT");
        if (email != null) {
            emailView.setText(email);
        }
    }

    /**
     * 入力画面更新
     */
    private void initContentView()
    {
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String email = emailView.getText().toString();
                String content = contentView.getText().toString();
                // Checks run in order and stop at the first failure, which shows a toast and
                // focuses the offending field; 230 characters pass and 231 are rejected.
                if (StringUtil.isNullOrEmpty(content)) {
                    ToastUtil.showToast(UserFeedbackActivity.this,
                            2131298024
                            );
                    contentView.requestFocus();
                }
                else if (content.length() > 230) {
                    ToastUtil.showToast(UserFeedbackActivity.this,
                            2131298022
                            );
                    contentView.requestFocus();
                }
                else if (StringUtil.isNullOrEmpty(email)) {
                    ToastUtil.showToast(UserFeedbackActivity.this,
                            2131298025
                            );
                    emailView.requestFocus();
                }
                else {
                    sendFeedBack(email, content);
                    // After sending, the all-replied flag is cleared and the address is remembered
                    // for the next visit.
                    PreferenceUtil.putBoolean(UserFeedbackActivity.this, "FEEDBACK_ALL_REPLY", false);
                    PreferenceUtil.putString(UserFeedbackActivity.this, "FEEDBACK_CONTACT",
                            email);
                }
            }
        });
        telView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // ACTION_CALL dials the number directly instead of opening the dialer, which
                // requires the CALL_PHONE permission.
                Intent intentDial = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + SystemConst.TEL_CUSTOMER));
                intentDial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                UserFeedbackActivity.this.startActivity(intentDial);

            }
        });
    }

    /**
     * フィードバック送信. 
     * @param email email
     * @param content content
     */
    protected void sendFeedBack(String email, String content)
    {
        WaitingView.showProgress(this);
        UserFeedbackBean bean = new UserFeedbackBean();
        bean.setEMail(email);
        bean.setContent(content);
        // The entry is stored locally before any network check, so it is kept even when offline.
        UserFeedbackProvider.insertUserFeedback(bean, this);

        if (TelephoneUtil.isNetworkAvailable(this)) {
            PostFeedBackTask task = new PostFeedBackTask(getApplicationContext(), true);
            task.execute("");
        } else {
            // With no network the progress is cancelled at once and no post task is started.
            WaitingView.cancelProgress();
        }
    }
}
