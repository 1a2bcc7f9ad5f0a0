/*
 * Turns a statistics server JSON reply into an alert dialog shown over other apps. postResult
 * reads the integer Code and the ErrorDesc text, then posts the matching dialog builder to the
 * main thread: code 80001 goes to noJIJINDialog and code 80002 goes to loseJIJINDialog. Each
 * dialog has a cancel button that only dismisses it, and a second button that opens another
 * activity in a new task.
 */
package com.belnevio.pandaspace.download.report;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.more.UserFeedbackActivity;
import com.belnevio.android.teltatro.sns.appward.AppRewardMainActivity;
import com.belnevio.android.teltatro.util.ui.GlobalThreadUtil;

import org.json.JSONObject;

public class JinjinResultHandler {

    /**
     * Nothing is shown when json is null, or when ErrorDesc is absent or JSON null. Any other Code
     * value is ignored.
     */
    public static void postResult(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            // getInt throws JSONException when Code is missing or not numeric. The catch below
            // swallows it, so no dialog appears.
            int code = json.getInt("Code");
            // isNull is true both for a missing key and for JSON null. String.valueOf also accepts
            // a non-string value, so a number 5 becomes "5".
            final String result = json.isNull("ErrorDesc") ? null : String.valueOf(json.get("ErrorDesc"));
            if (result == null) {
                return;
            }
            switch (code) {
                case 80001 : {
                    // Dialogs must be built and shown on the main thread. The reporters that call
                    // this method run on background threads.
                    GlobalThreadUtil.runInMainThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            noJIJINDialog(Teltatro.getContext(), result);
                        }
                    });
                    break;
                }
                case 80002 : {
                    GlobalThreadUtil.runInMainThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            loseJIJINDialog(Teltatro.getContext(), result);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Shows ErrorDesc under a fixed title. The negative button opens AppRewardMainActivity.
     */
    public static void noJIJINDialog(final Context ctx, String result) {
        Dialog myDlg = new SystemAlertDialog.Builder(ctx)
        .setTitle(R.string.download_jinjin_error_title)
        .setMessage(result)
        .setNeutralButton(R.string.permission_demand_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        })
        .setNegativeButton(R.string.download_jinjin_error_btn1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when ctx is not an activity.
                ctx.startActivity(new Intent(ctx, AppRewardMainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                dialog.dismiss();
            }
        }).create();
        // TYPE_SYSTEM_ALERT gives the dialog its own window above other apps, because there is no
        // activity window to attach it to. Android only allows this window type when the app holds
        // the system alert window permission.
        myDlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        myDlg.show();
    }

    /**
     * Same layout as noJIJINDialog with a different title. Its submit button opens
     * UserFeedbackActivity.
     */
    public static void loseJIJINDialog(final Context ctx, String result) {
        Dialog myDlg = new SystemAlertDialog.Builder(ctx)
        .setMessage(result)
        .setTitle(R.string.download_jinjin_error_title2)
        .setNeutralButton(R.string.permission_demand_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        })
        .setNegativeButton(R.string.dialog_button_submit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ctx.startActivity(new Intent(ctx, UserFeedbackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }).create();
        myDlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        myDlg.show();
    }
}
