/*
 * Shares a resource or arbitrary content from the app. The two-argument and six-argument share
 * methods fetch an image on a background AsyncTask, save it to BitmapUtil.SHARE_PIC_FILENAME, and
 * then call the seven-argument share dispatcher, which picks shareSDK, shareThirdParty or
 * shareBoth by its type argument. The static fields mType, mTypeWith and mTitle are shared state:
 * the entry points set them before dispatching, and startShareActivity reads them to choose a
 * targeted app, SMS, email, a clipboard copy or a generic chooser. getLinkAddr turns a share-info
 * JSON response into a ShareItem.
 */
package com.belnevio.android.teltatro.util.business;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.bean.ShareItem;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.ResourceType;
import com.belnevio.android.teltatro.pandaimage.BitmapFetchHelper;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.util.ui.BitmapUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.teltatro.sdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareAppUtil {
    public static String url = "";

    public static int SHARE_LOAD_FAILURE = 0;
    /**
     * 分享到的应用1微信2新浪微博3QQ空间4QQ5腾讯微博
     */
    public static int mTypeWith = 0;
    /**
     * Holds the subject passed on by the six-argument share; when mType is 3 it also serves as the
     * SMS recipient. That method resets it to empty unless a non-empty title is given.
     */
    public static String mTitle = "";
    /**
     * 分享的类型1指定应用3短信4邮件5复制
     */
    public static int mType = 0;
    /**
     * 微信包名
     */
    private static final String WX_APP_PKG_NAME = "com.tencent.mm";
    /**
     * 新浪微博包名
     */
    private static final String WB_APP_PKG_NAME = "com.sina.weibo";
    /**
     * QQ空间页面包名
     */
    private static final String QZONE_APP_PKG_NAME = "com.qzone";
    /**
     * QQ包名
     */
    private static final String QQ_APP_PKG_NAME = "com.tencent.mobileqq";
    /**
     * QQ微博.包名
     */
    private static final String QQM_APP_PKG_NAME = "com.tencent.WBlog";

    /**
     * Bound to the main looper, so a message sent from any thread is handled on the UI thread.
     * Only what == 1 is handled, and its obj must be a Context because it is cast for the toast.
     */
    public static Handler textHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                LogUtil.e("TAG", "弹出来了");
                ToastUtil.showToast((Context) msg.obj,
                        R.string.shareSDK_getContent_failure);
                if (WaitingView.isShow()) {
                    WaitingView.cancelProgress();
                }
            }

            super.handleMessage(msg);
        }

    };

    /**
     * Shares a resource described by the JSON at url. The background step resolves a ShareItem and
     * downloads its preview image, and the UI step saves the image and opens the two-option dialog
     * through type 2. The waiting view is cancelled in onPostExecute, or in the catch if starting
     * the task throws.
     */
    public static void share(final String url, final Context ctx) {
        try {
            WaitingView.showProgress(ctx);
            new AsyncTask<String, Integer, Bitmap>() {
                ShareItem item = null;

                @Override
                protected Bitmap doInBackground(String... params) {
                    // A null item skips the image download and yields a null bitmap. Item is null
                    // for an empty url, a non-zero Code or any loading failure.
                    item = getLinkAddr(url, ctx);
                    Bitmap bitmap;
                    if (item == null) {
                        bitmap = null;
                    } else {
                        bitmap = BitmapFetchHelper.getBitmapFromUrl(item.getLoadUrl());
                    }

                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    // Saving happens before the item check, so it also runs when nothing was
                    // fetched; when item is null no dialog appears.
                    UiHelper.saveBitmap(result, BitmapUtil.SHARE_PIC_FILENAME);
                    WaitingView.cancelProgress();
                    if (item != null) {
                        // share_content_format receives the type name, the resource name and the
                        // download link as its three arguments, and the result becomes the text
                        // body of the share.
                        final String title = ctx.getString(
                                R.string.share_content_format, item.getType(),
                                item.getName(), item.getLinkUrl());
                        // Clearing mType to 0 sends the dialog's second option to
                        // startShareActivity's generic chooser branch. This keeps a target, SMS,
                        // email or copy mode left by an earlier six-argument call from carrying
                        // over; mTitle is not reset, but it is read only when mType is 3.
                        mTypeWith = 0;
                        mType = 0;
                        share(null, ctx.getString(R.string.share_default,
                                        item.getType()), title,
                                BitmapUtil.SHARE_PIC_FILENAME, ctx, null, 2);
                    }

                }
            }.execute();
        } catch (Exception e) {
            WaitingView.cancelProgress();
            e.printStackTrace();
        }

    }

    /**
     * 分享类型不确定
     */
    public static void share(final Context ctx, final String content,
                             final String url, final int type, final int typewith, final String title) {
        // Records the caller's mode in the static fields once the image is saved, then dispatches
        // with the same type, so type also picks the branch in startShareActivity. For example,
        // type 3 with title "5550100" and content "hi" opens an SMS to 5550100 with body "hi",
        // while type 1 with typewith 2 limits the chooser to the package from getAppName(2).
        try {
            WaitingView.showProgress(ctx);
            new AsyncTask<String, Integer, Bitmap>() {

                @Override
                protected Bitmap doInBackground(String... params) {
                    // Here url is the image address itself, unlike the two-argument share, where
                    // it points at share-info JSON.
                    return BitmapFetchHelper.getBitmapFromUrl(url);
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    UiHelper.saveBitmap(result, BitmapUtil.SHARE_PIC_FILENAME);
                    WaitingView.cancelProgress();
                    // All three fields are cleared before being set, so values from a previous
                    // share never survive. mType always takes type, but mTypeWith stays 0 unless
                    // typewith is positive, and mTitle stays empty unless title is non-empty.
                    mTypeWith = 0;
                    mTitle = "";
                    mType = 0;
                    mType = type;
                    if (Integer.valueOf(typewith) > 0) {
                        mTypeWith = typewith;
                    }
                    if (title != null && !title.equals("")) {
                        mTitle = title;
                    }
                    // mTitle goes in as the subject and content as the text, and no listener is
                    // passed.
                    share(null, mTitle, content,
                            BitmapUtil.SHARE_PIC_FILENAME, ctx, null, type);
                }
            }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes by type: 0 goes to shareSDK, 2 to shareBoth, and 1, 3, 4 and 5 all go to
     * shareThirdParty, where the static mType rather than this argument selects SMS, email, copy
     * or a targeted app. Any other value does nothing. Exceptions from each branch are printed and
     * not rethrown.
     */
    public static void share(final String[] tos, final String subject,
                             final String text, String pathFilename, Context mContext,
                             OnFinishListener onFinishListener, int type) {

        switch (type) {
            case 0:
                try {
                    shareSDK(tos, subject, text, pathFilename, mContext,
                            onFinishListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    shareThirdParty(tos, subject, text, pathFilename, mContext,
                            onFinishListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    shareBoth(tos, subject, text, pathFilename, mContext,
                            onFinishListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    shareThirdParty(tos, subject, text, pathFilename, mContext,
                            onFinishListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    shareThirdParty(tos, subject, text, pathFilename, mContext,
                            onFinishListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    shareThirdParty(tos, subject, text, pathFilename, mContext,
                            onFinishListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Loads the saved picture through BitmapFetchHelper when it exists, then deletes the file
     * whether or not it existed. It starts a login when the session is not logged in and calls
     * onFinish right after starting it, not from the login callback.
     */
    private static void shareSDK(String[] tos, String subject, String text,
                                 String pathFilename, Context mContext,
                                 OnFinishListener onFinishListener) {

        try {
            File file = new File(pathFilename);
            if (file.exists()) {
                BitmapFetchHelper.getBitmapFromDisk(pathFilename);
            }
            file.delete();

            if (!SessionBusiness.getInstance().isLogined()) {
                SessionBusiness.getInstance().login(
                        new SessionBusiness.AbsOnLoginListener() {

                            @Override
                            public void OnLoginSuccess() {
                            }
                        });
            }

            if (onFinishListener != null) {
                onFinishListener.onFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 三方分享
     */
    private static void shareThirdParty(String[] tos, String subject,
                                        String text, String pathFilename, Context mContext,
                                        OnFinishListener onFinishListener) {
        try {
            // onFinish fires once startActivity returns, not when the user is done in the other
            // app. It also fires when startShareActivity hit an error, because that method logs
            // its own exceptions and returns normally.
            startShareActivity(tos, subject, text, pathFilename, mContext);
            if (onFinishListener != null) {
                onFinishListener.onFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 两种方式分享
     */
    private static void shareBoth(final String[] tos, final String subject,
                                  final String text, final String pathFilename, final Context mContext,
                                  final OnFinishListener onFinishListener) {
        // Builds a two-row list dialog whose list order fixes the click positions: index 0
        // (share_sinaweibo) repeats shareSDK's steps of deleting the saved picture and logging in
        // if needed, and index 1 (share_other) hands off to startShareActivity. The listener gets
        // onFinish after either row is tapped.
        final ListView view = (ListView) LayoutInflater.from(mContext).inflate(
                R.layout.list_select_share_type, null);
        List<ShareType> mList = new ArrayList<ShareType>();
        ShareType sinaType = new ShareType();
        sinaType.setDrawable(mContext.getResources().getDrawable(
                R.drawable.ico_shoucang));
        sinaType.setContent(mContext.getResources().getString(
                R.string.share_sinaweibo));
        mList.add(sinaType);

        ShareType otherType = new ShareType();
        otherType.setDrawable(mContext.getResources().getDrawable(
                R.drawable.ico_share));
        otherType.setContent(mContext.getResources().getString(
                R.string.share_other));
        mList.add(otherType);

        ShareTypeAdapter adapter = new ShareTypeAdapter(mContext, mList);
        view.setAdapter(adapter);
        // The dialog is created before the click listener is attached because that listener
        // captures and dismisses this same dialog.
        final Dialog dialog = new SystemAlertDialog.Builder(mContext)
                .setView(view).setInverseBackgroundForced(true)
                .setTitle(R.string.share_shareto).create();
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position == 0) {

                    try {
                        File file = new File(pathFilename);
                        if (file.exists()) {
                            BitmapFetchHelper.getBitmapFromDisk(pathFilename);
                        }
                        file.delete();
                        if (!SessionBusiness.getInstance().isLogined()) {
                            SessionBusiness.getInstance().login(
                                    new SessionBusiness.AbsOnLoginListener() {

                                        @Override
                                        public void OnLoginSuccess() {
                                        }
                                    });
                        }
                        dialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    startShareActivity(tos, subject, text, pathFilename,
                            mContext);
                    dialog.dismiss();
                }
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
            }
        });
        // Back-key or outside-touch cancellation reports onCancel; dismiss() from an item click
        // does not trigger this listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (onFinishListener != null) {
                    onFinishListener.onCancel();
                }
            }
        });
        dialog.show();
    }

    /**
     * Holds one dialog row: the icon drawn at the row's left and its label.
     */
    static class ShareType {
        Drawable drawable;
        String content;

        public Drawable getDrawable() {
            return drawable;
        }

        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

    /**
     * Adapts the ShareType list for shareBoth's ListView; item ids are simply the positions.
     */
    static class ShareTypeAdapter extends BaseAdapter {

        private Context mContext;
        private List<ShareType> mList;

        public ShareTypeAdapter(Context context, List<ShareType> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and casts its root to TextView, so
            // list_view_item_share_type must have a TextView as its root. The drawable goes on the
            // left with 10 pixels of padding before the text.
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.list_view_item_share_type, null);
            ((TextView) view).setText(mList.get(position).getContent());
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(mList
                            .get(position).getDrawable(), null, null,
                    null);
            ((TextView) view).setCompoundDrawablePadding(10);
            return view;
        }
    }

    /**
     * Maps mTypeWith codes 1 to 5 to the package constants above, in declaration order. Any other
     * code, including 0, returns an empty string, which startShareActivity treats as no target.
     */
    private static String getAppName(int nTypeWith) {
        String app_pkg_name = "";
        switch (nTypeWith) {
            case 1:
                app_pkg_name = WX_APP_PKG_NAME;
                break;
            case 2:
                app_pkg_name = WB_APP_PKG_NAME;
                break;
            case 3:
                app_pkg_name = QZONE_APP_PKG_NAME;
                break;
            case 4:
                app_pkg_name = QQ_APP_PKG_NAME;
                break;
            case 5:
                app_pkg_name = QQM_APP_PKG_NAME;
            default:
                break;
        }

        return app_pkg_name;
    }

    /**
     * Builds one ACTION_SEND intent carrying the recipients, subject and text (also as sms_body),
     * then lets the static mType decide what to do. 1 opens a chooser, optionally limited to one
     * package; 3 opens an SMS compose screen; 4 opens a chooser of mail apps; 5 copies to the
     * clipboard and shows a toast; anything else opens a plain chooser. Exceptions are logged with
     * their message and not rethrown.
     */
    static void startShareActivity(String[] tos, String subject, String text,
                                   String pathFilename, Context mContext) {
        try {
            Uri uri = null;
            File file = new File(pathFilename);
            if (file.exists()) {
                uri = Uri.fromFile(new File(pathFilename));
            }
            Intent it = new Intent(Intent.ACTION_SEND);
            it.putExtra(Intent.EXTRA_EMAIL, tos);
            it.putExtra(Intent.EXTRA_TEXT, text);
            it.putExtra(Intent.EXTRA_SUBJECT, subject);
            it.putExtra("sms_body", text);
            if (uri != null) {
                it.setType("image/*");
                it.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                it.setType("text/plain");
            }

            if (1 == mType) {// 分享到指定应用
                String pkgName = getAppName(mTypeWith);
                // A target package is applied only when mTypeWith is positive and maps to a name.
                // For example, mTypeWith 4 sets QQ_APP_PKG_NAME, while 0 or 6 leaves the chooser
                // unrestricted.
                if (mTypeWith > 0 && null != pkgName && !pkgName.equals("")) {
                    it.setPackage(pkgName);
                    mContext.startActivity(Intent.createChooser(it,
                            mContext.getString(R.string.share_choose_title)));
                } else {
                    mContext.startActivity(Intent.createChooser(it,
                            mContext.getString(R.string.share_choose_title)));
                }

            } else if (3 == mType) {// 短信
                // mTitle is used as the phone number text as is, so leading zeros and long
                // numbers are kept.
                String numTel = mTitle;
                // The SMS path uses its own ACTION_VIEW intent to an smsto: URI, so the image,
                // subject and recipients prepared above are not sent; only text goes in, as
                // sms_body.
                Uri tmpUri = Uri.parse("smsto:" + numTel);
                Intent sendIntent = new Intent(Intent.ACTION_VIEW, tmpUri);
                sendIntent.putExtra("sms_body", text);
                mContext.startActivity(sendIntent);
            } else if (4 == mType) {// 邮件
                // Overriding the type to message/rfc822 narrows the chooser to apps that handle
                // email, while the attachment extra, if any, stays on the intent.
                it.setType("message/rfc822");
                mContext.startActivity(Intent.createChooser(it,
                        mContext.getString(R.string.share_choose_title)));
            } else if (5 == mType) {// 复制
                // Before Honeycomb only android.text.ClipboardManager exists; from Honeycomb on,
                // the text is stored as ClipData labelled "label".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", text);
                    clipboard.setPrimaryClip(clip);
                }
                ToastUtil
                        .showToast(mContext, R.string.share_content_copy_toast);

            } else {
                mContext.startActivity(Intent.createChooser(it,
                        mContext.getString(R.string.share_choose_title)));
            }

        } catch (Exception e) {
            LogUtil.v("ShareAppUtil", e.getMessage());
        }
    }

    /**
     * Loads the share-info JSON at url and builds a ShareItem only when Code is the string "0". It
     * reads Result's name, previewUrl, downloadUrl and resType, and ResourceType turns resType
     * into a display name. previewUrl becomes the image source and downloadUrl the link in the
     * share text. A null or empty url, another Code, a missing key or any loading error gives
     * null.
     */
    private static ShareItem getLinkAddr(final String url, Context ctx) {
        ShareItem item = null;
        try {
            if (null != url && !url.equals("")) {
                LogUtil.d("ShareAppUtil", "url=" + url);
                JSONObject jOjbect = JSONUtil.loadJSON(url);
                String code = jOjbect.getString("Code");
                if ("0".equals(code)) {
                    item = new ShareItem();
                    JSONObject ob = jOjbect.getJSONObject("Result");
                    String softname = ob.getString("name");
                    String previewUrl = ob.getString("previewUrl");
                    String downloadUrl = ob.getString("downloadUrl");
                    int type = ob.getInt("resType");
                    item.setType(ResourceType.getTypeName(type, ctx));
                    item.setName(softname);
                    item.setLinkUrl(downloadUrl);
                    item.setLoadUrl(previewUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;

    }

    /**
     * onFinish follows the start of a share action, and onCancel follows cancellation of
     * shareBoth's dialog; shareSDK and shareThirdParty only call onFinish.
     */
    public interface OnFinishListener {
        public void onFinish();

        public void onCancel();
    }

    /**
     * Parses the same way as the URL-based overload, but the URL comes from getTypeUrl(type,
     * resId), and the type name comes from the caller's type instead of the response's resType.
     * For example, type 2 with resId "15" requests UrlManager.getThemeShareUrl("15"). A null or
     * empty resId returns null without a request.
     */
    public static ShareItem getLinkAddr(final int type, final String resId,
                                        Context ctx) {
        ShareItem item = null;
        try {
            if (null != resId && !resId.equals("")) {
                String url = getTypeUrl(type, resId);
                LogUtil.d("ShareAppUtil", "url=" + url);
                JSONObject jOjbect = JSONUtil.loadJSON(url);
                String code = jOjbect.getString("Code");
                if ("0".equals(code)) {
                    item = new ShareItem();
                    JSONObject ob = jOjbect.getJSONObject("Result");
                    String softname = ob.getString("name");
                    String previewUrl = ob.getString("previewUrl");
                    String downloadUrl = ob.getString("downloadUrl");
                    item.setType(ResourceType.getTypeName(type, ctx));
                    item.setName(softname);
                    item.setLinkUrl(downloadUrl);
                    item.setLoadUrl(previewUrl);
                } else {
                    item = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    /**
     * Picks the UrlManager builder for resource types 1, 2 and 4; any other type yields an empty
     * string.
     */
    private static String getTypeUrl(int type, String resId) {
        String url = "";
        switch (type) {
            case 4:// 壁纸
                url = UrlManager.getPicShareUrl(resId);
                break;
            case 2:// 主题
                url = UrlManager.getThemeShareUrl(resId);
                break;
            case 1:// 软件
                url = UrlManager.getSoftShareUrl(resId);
                break;
            default:
                break;
        }
        return url;
    }

}
