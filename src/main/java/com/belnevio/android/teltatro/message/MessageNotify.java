/*
 * Turns one pushed MessageBean into a user-facing alert. The constructor stores the bean and
 * adjusts its notifyMode. notify() first tries to load the message icon, then notifyMsg picks one
 * of four outputs by actionType: a bubble, an unread-count event, a dialog, or a status-bar
 * notification built by the base class through createRemoteViews and createIntent. The icon is
 * loaded on an AsyncTask that checks a disk cache file before fetching by URL, and dispatch waits
 * for it so the notification can carry the bitmap. With the no-arg constructor the bean stays
 * null, which fits callers that only use notifyNewNum; notify() then does nothing.
 */
package com.belnevio.android.teltatro.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.business.DialogControlBusiness;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.notify.AbractNotifyManage;
import com.belnevio.android.teltatro.pandaimage.BitmapFetchHelper;
import com.belnevio.android.teltatro.pandaimage.ImageCache;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;

/**
 * 消息推送，通知栏和气泡管理
 *
 */
public class MessageNotify extends AbractNotifyManage<MessageBean> {
    /**
     * The message being shown. The async icon loader and notifyMsg both write fields into this
     * same object.
     */
    private MessageBean mMessage = null;

    public MessageNotify() {
    }

    /**
     * Sets notifyMode here so it is already in place before any notification is built from the
     * bean.
     */
    public MessageNotify(MessageBean mb) {
        mMessage = mb;
        setNotifyMode();
    }

    @Override
    public RemoteViews createRemoteViews(Context ctx, MessageBean b) {
        return createCommonRemoteViews(ctx, b);
    }

    @Override
    public Intent createIntent(Context ctx, MessageBean t) {
        // Tapping the notification opens the message list, carrying the message's opType and a
        // flag that marks the launch as coming from a notification.
        Intent intent = new Intent(ctx, MessageListActivity.class);
        intent.putExtra("OP_TYPE", t.opType);
        intent.putExtra("isFromNotification", true);
        return intent;
    }
    
    public void notify(Context ctx) {
        if (mMessage != null) {
            notifyDefaultLoadImage(ctx);
        }
    }

    /**
     * Dispatches on actionType: 1 shows a bubble, 0 re-broadcasts the unread count, 3 shows a
     * dialog, and 2 or any other value posts a status-bar notification.
     */
    private void notifyMsg(Context ctx) {
        int type = mMessage.actionType;
        switch (type) {
            case 1:
                showBubble(ctx, mMessage);
                NdWrapAnalytics.onEvent(ctx, 150546);
                break;
            case 0:
                notifyNewNum(ctx);
                break;
            case 3:
                showDialog(ctx, mMessage);
                NdWrapAnalytics.onEvent(ctx, 150547);
                break;
            case 2:
            default:
                // The notification shows the summary text, which overwrites the bean's own content
                // field.
                mMessage.content = mMessage.summary;
                // A fixed id, so every message that takes this branch is posted under the same
                // notification id.
                mMessage.notifyId = 2131297213;
                notify(ctx, mMessage);
                break;
        }
        
        // This analytics event is logged only when the type is exactly 2, not for other values
        // that fall into the default branch.
        if (type == 2) {
            NdWrapAnalytics.onEvent(ctx, 150545);
        }
    }

    /**
     * 显示Dialog通知
     */
    public void showDialog(Context ctx, MessageBean b) {
        // NEW_TASK is required because ctx may not be an Activity, for example the context a
        // broadcast receiver gets.
        Intent itent = new Intent(ctx, MessageDialogActivity.class);
        itent.putExtra("ICON", b.iconUrl);
        itent.putExtra("TITLE", b.title);
        itent.putExtra("CONTENT", b.summary);
        itent.putExtra("URL", b.detailUrl);
        itent.putExtra("ID", b.mId);
        itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        itent.putExtra("OP_TYPE", b.opType);
        
        // The dialog is not started here. The intent is handed to DialogControlBusiness as type 5,
        // and that class decides whether and when to start it.
        DialogControlBusiness.Params params = new DialogControlBusiness.Params();
        params.ctx = ctx;
        params.type = 5;
        params.obj = itent;
        DialogControlBusiness.showDialog(params);
    }

    /** 显示气泡通知 */
    public void showBubble(Context ctx, MessageBean b) {
        BubbleView.show(ctx, b);
    }

    /** 
     * 在UI上显示NEW标识 
     */
    public void notifyNewNum(Context ctx) {
        MessageProvider notifyProvider = MessageProvider.getInstance(ctx);
        // When no user is logged in the count stays 0, so listeners are told 0 rather than a count
        // from the table.
        int n = 0;
        if (SessionBusiness.getInstance().isLogined())
            n = notifyProvider.findNewNum();
        
        Intent data = new Intent();
        data.putExtra("count", n);
        SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_NOTIFY_CHANGED, data);
    }

    /** 通知前先加载图片 */
    public void notifyDefaultLoadImage(final Context ctx) {
        if (mMessage != null) {
            //图标尚未加载且有图标地址时，先从磁盘或网络获取
            if (mMessage.iconBitmap == null
                    && !TextUtils.isEmpty(mMessage.iconUrl)) {
                // Example: iconUrl is set and there is no bitmap, so the fetch runs off the main
                // thread, then onPostExecute calls notifyMsg on the main thread. If both disk and
                // network return null, the message is still dispatched, just without an icon.
                new AsyncTask<String, Integer, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(String... params) {
                        Bitmap bitmap = null;
                        if (params.length >= 1) {
                            String url = params[0];
                            if (!TextUtils.isEmpty(url)) {
                                // The disk path is IMAGE_DIR followed by the cache key derived
                                // from the URL. The network fetch is tried only when that file
                                // gives no bitmap.
                                StringBuffer buffer = new StringBuffer(
                                        SystemConst.IMAGE_DIR);
                                buffer.append(ImageCache.getKeyByUrl(url));
                                bitmap = BitmapFetchHelper.getBitmapFromDisk(buffer.toString());
                                if (bitmap == null) {
                                    bitmap = BitmapFetchHelper.getBitmap(url);
                                }
                            }
                        }
                        return bitmap;
                    }
                    @Override
                    protected void onPostExecute(Bitmap result) {
                        if (result != null) {
                            mMessage.iconBitmap = result;
                        }
                        notifyMsg(ctx);
                    }
                }.execute(mMessage.iconUrl);
            } else {
                notifyMsg(ctx);
            }
        }
    }

    /**
     * Only actionType 2 changes the mode, setting it to 0. Any other type keeps whatever
     * notifyMode the bean already had.
     */
    private void setNotifyMode() {
        if (mMessage != null) {
            // 设置要采用的通知类型
            int type = mMessage.actionType;
            switch (type) {
                case 2:
                    mMessage.notifyMode = 0;
                    break;
            }
        }
    }
}
