/*
 * Shows the app's update prompt as a non-cancelable dialog, built in onCreate from the intent
 * extras: the new version, the update notes, the package size and an optional list of bundled
 * apps. On the positive button it first queues any checked bundled apps with TaskHelper. It then
 * installs an already downloaded APK if one exists and parses, or otherwise hands the URL to
 * WaitForDownloadDialog. Both buttons end with finish(), and DialogControlBusiness.closeDialog()
 * is called only when the dialog was not opened from the menu.
 */
package com.belnevio.android.teltatro.more;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.activity.dialog.WaitForDownloadDialog;
import com.belnevio.android.teltatro.autodownload.AutoDownloadManager;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.business.DialogControlBusiness;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.task.PandaspaceUpdateTask;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;
import com.belnevio.pandaspace.download.flow.TaskHelper;
import com.belnevio.pandaspace.download.util.ApplicationUtil;
import com.teltatro.sdk.R;

import java.io.File;
import java.util.ArrayList;

/**
 * <p>プロジェクト: Teltatro</p>
 * <p>説明: 応用バージョンUpdateに管理する</p>
 */

public class SoftUpdateDialog extends Activity {

    /**
     * Download URL from the "soft_url" extra; intoWaitForDownload derives the file name from its
     * last path segment.
     */
    private String soft_url = null;
    /** Updateバージョン */
    String newVer;
    /** 更新内容 */
    String updateContext = "";
    /** 直ちにインストールするかとうか */
    private boolean installAtOnce = false;
    /** メニューから起動されたダイアログか、バージョンUpdate */
    private boolean menulStart = false;
    /**
     * Version code from the extras, passed both to the finished-APK lookup and to
     * WaitForDownloadDialog.
     */
    private int versioncode;
    /** 増加するパッケージサイズ */
    private long incrSize;
    /** パッケージサイズ */
    private long size;
    /** bundle download */
    private ArrayList<AppBean> itemAppInfo;
    /**
     * Assigned only when there are bundled apps, so it stays null otherwise and the positive
     * button then skips downloadList.
     */
    private CheckBox mCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Counts how often the dialog has been shown; the first show stores 0 + 1 = 1.
        PreferenceUtil.putInteger(this, "key_softupdatedialog_showtimes", PreferenceUtil.getInteger(this, "key_softupdatedialog_showtimes", 0) + 1);

        // Starts the download task service if it is not already running, since TaskHelper queues
        // tasks from this dialog.
        if (!DownloadTaskService.isRunning()) {
            DownloadTaskService.startService(getApplicationContext());
        }

        Bundle bundle = this.getIntent().getExtras();

        boolean hasAutoDownload = PandaspaceUpdateTask.isExisitPandaSpace();
        // Extras are read only when "soft_url" is present; otherwise every field keeps its
        // default, for example updateContext stays "" and itemAppInfo stays null.
        if (bundle != null && bundle.containsKey("soft_url")) {
            newVer = bundle.getString("new_version");
            // 更新内容の前後の空白を取り除く
            updateContext = bundle.getString("updateInfo")
                    .trim();
            // ソフトのダウンロードアドレス
            soft_url = bundle.getString("soft_url");
            // 直ちにインストールするかとうか
            installAtOnce = bundle.getBoolean("installAtOnce");
            versioncode = bundle.getInt("versioncode");
            size = bundle.getLong("size");
            incrSize = bundle.getLong("incrSize");
            menulStart = bundle
                    .getBoolean("menulStart", false);
            itemAppInfo = (ArrayList<AppBean>) bundle.getSerializable("itemAppInfo");
        }
        // Copies the flag into a static field on SystemVal so that code outside this activity can
        // read it.
        SystemVal.isInstallAtOnce = installAtOnce;

        this.showPandaSpaceDialog(hasAutoDownload);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * パンダ助手Updateダイアログのデフォルトを表示する
     */
    private void showPandaSpaceDialog(boolean hasAutoDownload) {
        View linearLayout = View.inflate(this.getApplicationContext(),
                2130903356,
                null);

        TextView versionAndSize = (TextView) linearLayout
                .findViewById(R.id.panda_space_dialog_up_message_tv);
        // Shows the incremental size when it is positive and the full size otherwise; with
        // incrSize 0 and size 5,000,000 the full size is formatted.
        String text = this.getApplicationContext().getString(2131297160,
                SystemVal.versionName,
                newVer,
                StringUtil.formatFileSize(incrSize > 0 ? incrSize : size));
        versionAndSize.setText(Html.fromHtml(text));

        TextView tipContent = (TextView) linearLayout.findViewById(R.id.panda_space_dialog_tip_content_tv);
        // The tip is visible only when isExisitPandaSpace reports true at creation time.
        if (hasAutoDownload) {
            tipContent.setVisibility(View.VISIBLE);
        } else {
            tipContent.setVisibility(View.GONE);
        }

        TextView updateInfoTv = (TextView) linearLayout
                .findViewById(R.id.panda_space_dialog_updateinfo_tv);
        updateInfoTv.setText(updateContext);

        LinearLayout bundleLayout = (LinearLayout) linearLayout
                .findViewById(R.id.doesntAgain);

        // 同時ダウンロードするアプリがある場合のみ表示する
        if (itemAppInfo != null && itemAppInfo.size() > 0) {
            bundleLayout.setVisibility(View.VISIBLE);
            mCheckBox = (CheckBox) linearLayout.findViewById(R.id.checkbox);
            tipContent.setText(getMsg());
        }else {
            bundleLayout.setVisibility(View.GONE); 
        }

        SystemAlertDialog dialog = new SystemAlertDialog.Builder(this)
                .setTitle(2131297158)
                .setView(linearLayout)
                .setPositiveButton(2131297161,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Bundled apps are queued only if the user left the box checked,
                                // before the update itself is handled.
                                if (mCheckBox != null && mCheckBox.isChecked()) {
                                    downloadList();
                                }
                                
                                if (PandaspaceUpdateTask.isExisitPandaSpace()) {
                                    // Looks up the completed APK for this package and
                                    // newVer/versioncode, so a finished earlier download can be
                                    // installed without downloading it again.
                                    File pandaspaceFile = TaskHelper.getDoneApkFile(
                                 Teltatro.getContext().getPackageName(),
                                 Teltatro.getContext().getString(
                                         2131297941),
                                 newVer, versioncode,
                                 999);
                                    if (pandaspaceFile.exists()) {
                                        // Any exception while reading the archive leaves this
                                        // false, so a damaged file falls through to a fresh
                                        // download.
                                        boolean parseApkSuccess = false;
                                        try {
                                            parseApkSuccess = ApplicationUtil
                                                    .getArchiveInfo(Teltatro.getContext(),
                                                            pandaspaceFile.getAbsolutePath()) != null;
                                        } catch (Exception e) {
                                            // 解析できない場合はダウンロードし直す
                                        }
                                        if (parseApkSuccess) {
                                            ApplicationUtil
                                                    .installPackageBySystem(Teltatro.getContext(),
                                                            pandaspaceFile);
                                            if (!menulStart) {
                                                DialogControlBusiness.closeDialog();
                                            }
                                        } else {
                                            intoWaitForDownload();
                                        }
                                    } else {
                                        intoWaitForDownload();
                                    }
                                }
                                else {
                                    intoWaitForDownload();
                                }
                                
                                // Runs on every path, so the activity closes whether it installed
                                // directly or opened WaitForDownloadDialog.
                                finish();
                            }
                        }).setNegativeButton(2131297949,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (installAtOnce) {
                                    finish();
                                }
                                else {
                                    finish();
                                }
                                // When the dialog was opened from the menu, DialogControlBusiness
                                // is left alone.
                                if (!menulStart) {
                                    DialogControlBusiness.closeDialog();
                                }
                            }
                        }).setCancelable(false).create();

        // Because setCancelable(false) was set, the dialog can only be left through one of its two
        // buttons.
        dialog.show();

        // The button is fetched after show() and null-checked before its background is changed.
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btn != null) {
            btn.setBackgroundResource(2130837746);
        }
    }

    /**
     * <p>
     * タイトル: intoWaitForDownload
     * </p>
     * <p>
     * 説明: ダウンロードを待つ
     * </p>
     * 
     */
    private void intoWaitForDownload() {
        // Clears any auto-download record for this app's own package before the manual download
        // starts.
        AutoDownloadManager.getInstance().deleteAutoDownloadInfo(Teltatro.getContext().getPackageName());

        int firstIdx = soft_url.lastIndexOf("/");
        int lastIdx = soft_url.lastIndexOf(".");
        if (lastIdx != -1 && lastIdx < firstIdx) {
            // The last path segment has no extension, so the file name runs to the end.
            lastIdx = soft_url.length();
        }
        // The toast is shown when there is no "/", or when the URL contains no "." at all.
        if (firstIdx == -1 || lastIdx == -1) {
            // ダウンロードできないことをTipで提示する
            showDownloadFailTip();
        }
        else {
            // URLからファイル名を取り出す
            String fileName = soft_url.substring(firstIdx + 1, lastIdx);
            Intent intent = new Intent(this.getApplicationContext(),
                    WaitForDownloadDialog.class);
            intent.putExtra("URL", soft_url);
            intent.putExtra("new_version", newVer);
            intent.putExtra("NAME", fileName);
            intent.putExtra("versioncode", versioncode);
            this.startActivity(intent);
        }
    }

    /**
     * <p>
     * タイトル: showDownloadFailTip
     * </p>
     * <p>
     * 説明: ダウンロードが失敗することを提示します
     * </p>
     * 
     */
    public void showDownloadFailTip() {
        ToastUtil.showToast(this, 2131297177);
    }

    /**
     * パンダ助手リストダウンロード 
     */
    private void downloadList() {
        // Each AppBean is copied field by field into a new AppTaskInfo and queued with
        // TaskHelper.add.
        if (itemAppInfo != null) {
            int size = itemAppInfo.size();
            for (int i = 0; i < size; i++) {
                AppTaskInfo task = new AppTaskInfo();
                task.setPackageName(itemAppInfo.get(i).identifier);
                task.setVersionCode(itemAppInfo.get(i).versionCode);
                task.setName(itemAppInfo.get(i).name);
                task.setResId(itemAppInfo.get(i).resId);
                task.setUrl(itemAppInfo.get(i).downloadUrl);
                task.setLogoUrl(itemAppInfo.get(i).logo);
                TaskHelper.add(task, false);
            }
        }
    }

    /** get msg bundle download */
    public String getMsg() {
        // Builds the prefix string followed by each name quoted and comma-terminated, then drops
        // the last character; for apps A and B the result is prefix'A','B'.
        StringBuffer sb = new StringBuffer();
        if (itemAppInfo != null && itemAppInfo.size() > 0) {
            sb.append(getString(2131297871));
            for (AppBean ab : itemAppInfo) {
                sb.append("'").append(ab.name).append("'").append(",");
            }
        }

        int size = sb.toString().length();
        // The buffer is non-empty only when names were appended, so the removed character is
        // always the trailing comma; an empty list returns "".
        if (size > 0) {
            return sb.toString().substring(0, size - 1);
        }
        return sb.toString();
    }
}
