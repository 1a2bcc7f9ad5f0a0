package com.belnevio.android.teltatro.autodownload;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.util.content.StorageUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;

/**
 * wifi自动更新对话框
 */
public class AutoDownloadDialog {
    
    public static boolean openAutoDownloadDialog(Context context) {
        if (!StorageUtil.isSdExsit()) {
            return false;
        }

        boolean needAlertWifi = PreferenceUtil.getBoolean(Teltatro.getContext(),
                "KEY_WIFI_AUTO_UPGRADE_TIP",
                true);

        if (needAlertWifi) {
            showAutoUpdateTipDialog(Teltatro.getContext());
            PreferenceUtil.putBoolean(Teltatro.getContext(),
                    "KEY_WIFI_AUTO_UPGRADE_TIP",
                    false);
            return true;
        }
        return false;
    }
    
    private static void showAutoUpdateTipDialog(final Context ctx) {
        final boolean isOpen = PreferenceUtil.getBoolean(ctx, "WIFI_AUTO_UPDATE", false);
        View container = View.inflate(ctx, R.layout.switch_auto_layout, null);
        SystemAlertDialog dialog = new SystemAlertDialog.Builder(ctx)
                .setTitle(R.string.autoupdate_wifi_tip_title).setView(container)
                .setCancelable(false)
                .setPositiveButton(isOpen ? R.string.app_dialog_input_ok
                        : R.string.setting_c_autoupdate_open,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!isOpen) {
                                    // wifi自动下载
                                    PreferenceUtil.putBoolean(ctx, "WIFI_AUTO_UPDATE",
                                            true);
                                }
                            }
                        })
                .create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setBackgroundResource(R.drawable.btn_dark_blue);
            btn.setTextColor(ctx.getResources().getColor(R.color.white));
        }
    }
    
}
