/*
 * Offers a chooser dialog to get an image either from the camera or from local content. Each path
 * calls startActivityForResult with its own request code, so the activity's onActivityResult can
 * tell the two results apart. The camera path directs its output to the file at
 * DEFAULT_USER_TEMP_PATH. The width and height fields are non-final statics, so other code can
 * change them.
 */
package com.belnevio.android.teltatro.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.util.data.FileUtil;

/**
 * 裁剪类
 *
 */
public class MultimediaUtility {
    public static final String DEFAULT_USER_TEMP_PATH = SystemConst.IMAGE_USER_DIR + "/default_bg";
    public static final String DEFAULT_USER_PATH = SystemConst.IMAGE_USER_DIR + "/user_bg_";
    public static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    public static int CURRENT_SETTING_WIDTH = 480; // 改为裁剪后的宽度
    public static int CURRENT_SETTING_HEIGHT = 480; // 裁剪后的高度
    public static int CURRENT_OTHER_SETTING_HEIGHT = 200; // 用户或其他高度
    public static String URL_YUER_HEAD_IMAGE = "";

    public static void initView(final Activity ctx) {
        View layoutView = View.inflate(ctx, R.layout.selectwaydialog, null);
        Button mPhotoBtn = (Button) layoutView.findViewById(R.id.Picture_photograph);
        Button mLocalBtn = (Button) layoutView.findViewById(R.id.Picture_local_selection);
        Button mBackBtn = (Button) layoutView.findViewById(R.id.Picture_back);
        // show() returns the dialog, so each button handler can dismiss it after acting.
        final Dialog mDialog = new SystemAlertDialog.Builder(ctx).setTitle(R.string.select_bg_way).setView(layoutView).show();

        mBackBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mPhotoBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The intent is started before the dialog is dismissed; the gallery button follows
                // the same order.
                takePhoto(ctx);
                mDialog.dismiss();
            }
        });

        mLocalBtn.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                localPhoto(ctx);
                mDialog.dismiss();
            }
        });
    }

    /**
     * 拍照
     *
     * @param activity
     */
    public static void takePhoto(Activity activity) {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", true);
        // FileUtil.createFile prepares the target file. With EXTRA_OUTPUT set, the camera app
        // writes the picture there, and the result comes back with request code 30.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileUtil.createFile(DEFAULT_USER_TEMP_PATH)));

        activity.startActivityForResult(intent, 30);
    }

    /**
     * 打开本地图库裁剪
     *
     * @param activity
     */
    public static void localPhoto(Activity activity) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");

        intent.setType("image/*");
        intent.putExtra("return-data", true);

        // startActivityForResult throws when no app can handle the intent; here that exception is
        // caught and printed, so the click does nothing.
        try {
            activity.startActivityForResult(intent, 32);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
