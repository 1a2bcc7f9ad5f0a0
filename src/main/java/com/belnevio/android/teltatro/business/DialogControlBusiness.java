/*
 * Shows queued dialog requests one at a time. Only the head of mDlgQueue is ever shown, and only
 * while both mIsEnable and mIsGuiedEnd are true. The head stays in the queue while it is showing.
 * A later closeDialog posts message 0 on a main-looper handler 300 ms later, and that handler
 * removes the head and shows the next entry. setEnable and setGuideEnd show the head once both
 * flags turn true, while disabling after guide end drops every request.
 */
package com.belnevio.android.teltatro.business;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;

import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.bean.ActivityBean;
import com.belnevio.android.teltatro.sns.membership.MedalShowActivity;
import com.belnevio.android.teltatro.web.WebViewActivity;

import java.util.LinkedList;

/**
 * 对话框防重复弹出管理类，按队列依次弹出 showDialog 提交的请求。
 * 
 */
public class DialogControlBusiness {

    /**
     * Created lazily by showDialog or closeDialog. Until then, cancelAll has no pending messages
     * to remove.
     */
    private static DialogControlHandler mHandler = null;

    /**
     * Holds Params entries, with the head being the request currently showing or waiting to show.
     * It also serves as the lock for the flags and for queue changes.
     */
    private static LinkedList mDlgQueue = new LinkedList();

    private static boolean mIsEnable = false;

    private static boolean mIsGuiedEnd = false;

    /**
     * Passing the current value returns early, so the head is not shown twice.
     */
    public static void setGuideEnd(boolean flag) {
        if (mDlgQueue != null) {
            synchronized (mDlgQueue) {
                if (flag == mIsGuiedEnd) return;
                mIsGuiedEnd = flag;
                if (mIsGuiedEnd && mIsEnable && !mDlgQueue.isEmpty()) {
                    showRealDialog((Params) mDlgQueue.peek());
                }
            }
        }
    }

    /**
     * Disabling after guide end also clears guide end and drops every queued request. Disabling
     * before guide end only flips the flag, so the queued entries survive.
     */
    public static void setEnable(boolean flag) {
        if (mDlgQueue != null) {
            synchronized (mDlgQueue) {
                if (flag == mIsEnable) return;
                mIsEnable = flag;
                if (mIsGuiedEnd) {
                    if (!mIsEnable){
                        mIsGuiedEnd = false;
                        cancelAll();
                    } else if (!mDlgQueue.isEmpty()) {
                        showRealDialog((Params) mDlgQueue.peek());
                    }
                }
            }
        }
    }

    public static void cancelAll() {
        if (mHandler != null){
            // Removing pending advance messages stops a delayed close from polling an entry of the
            // emptied queue.
            mHandler.removeMessages(0);
        }
        mDlgQueue.clear();
    }

    /**
     * A type 1 request jumps ahead of every entry except the head. A dialog is shown here only
     * when it becomes the sole entry; otherwise it waits until the entries ahead of it close.
     */
    public static void showDialog(Params params) {
        if (mDlgQueue != null) {
            synchronized (mDlgQueue) {
                if (mHandler == null) {
                    mHandler = new DialogControlHandler();
                }
                // 类型 1 的请求插到队首
                if (1 == params.type) {
                    // Example: with queue [A, B], a type 1 request C gives [A, C, B]. A stays at
                    // the head because it may already be showing.
                    mDlgQueue.add(mDlgQueue.isEmpty() ? 0 : 1, params);
                } else {
                    mDlgQueue.offer(params);
                }
                if (1 == mDlgQueue.size()) {
                    // If either flag is off at this moment, showRealDialog returns and the entry
                    // waits at the head until setEnable or setGuideEnd shows it.
                    showRealDialog((Params) mDlgQueue.peek());
                }
            }
        }
    }

    /**
     * Removes nothing itself. It only schedules message 0, so two calls within 300 ms remove two
     * entries.
     */
    public static void closeDialog() {
        if (mHandler == null) {
            mHandler = new DialogControlHandler();
        }
        if (mDlgQueue == null || mDlgQueue.isEmpty()) {
            return;
        }
        mHandler.sendEmptyMessageDelayed(0, 300);
    }

    private static void showRealDialog(Params params) {
        if (!mIsGuiedEnd || !mIsEnable) {
            return;
        }
        Object obj = params.obj;
        Context ctx = params.ctx;
        // Types 0, 1 and 5 start the Intent as an activity, 2 and 4 send message 0 or 5 to the
        // given Handler, and 6 and 7 build dialogs that call closeDialog when dismissed. For the
        // other types nothing here advances the queue until closeDialog is called.
        switch (params.type) {
            case 0:
                if (obj instanceof Intent && ctx != null) {
                    ctx.startActivity((Intent) obj);
                }
                break;
            case 1:
                if (obj instanceof Intent && ctx != null) {
                    ctx.startActivity((Intent) obj);
                }
                break;
            case 2:
                if (obj instanceof Handler) {
                    ((Handler) obj).sendEmptyMessage(0);
                }
                break;
            case 4:
                if (obj instanceof Handler) {
                    ((Handler) obj).sendEmptyMessage(5);
                }
                break;
            case 5:
                if (obj instanceof Intent && ctx != null) {
                    ctx.startActivity((Intent) obj);
                }
                break;
            default:
                break;
            case 6:
                // For type 6, obj must be an ActivityBean, or this cast throws.
                ActivityBean bean = (ActivityBean) params.obj;
                if (ctx != null)
                    showActivityDialog(ctx, bean);
                break;
            case 7:
                String upgradeTips = (String) params.obj;
                if (upgradeTips != null)
                    showMedaShowDialog(ctx, upgradeTips);
                break;
        }
    }

    private static void showActivityDialog(final Context ctx, final ActivityBean bean) {

        SystemAlertDialog dlg = new SystemAlertDialog.Builder(ctx).setTitle(bean.title).setMessage(Html.fromHtml(bean.content))
                .setPositiveButton(2131297946, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(ctx, WebViewActivity.class);
                        intent.putExtra("URL", bean.url);
                        intent.putExtra("TITLE", bean.title);
                        ctx.startActivity(intent);
                    }
                }).setNegativeButton(2131297949, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).create();
        // Every dismissal advances the queue, whichever button was used.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogControlBusiness.closeDialog();
            }
        });
        dlg.show();
    }

    private static void showMedaShowDialog(Context context, String upgradeTips) {
        final Context finalContext = context;

        SystemAlertDialog dlg = new SystemAlertDialog.Builder(context).setTitle(2131297713)
                .setMessage(Html.fromHtml(upgradeTips))
                .setPositiveButton(2131297714, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(finalContext, MedalShowActivity.class);
                        // NEW_TASK lets the activity start even when the context is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        finalContext.startActivity(intent);
                    }
                }).setNegativeButton(2131297949, null).create();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogControlBusiness.closeDialog();
            }
        });
        dlg.show();
    }

    public static class Params {
        public Context  ctx;
        public int      type;
        public Object   obj;

    }

    static class DialogControlHandler extends Handler {

        public DialogControlHandler() {
            // Uses the main looper so the next dialog is shown on the UI thread, whatever thread
            // called closeDialog.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (mDlgQueue == null) {
                return;
            }
            synchronized (mDlgQueue) {
                if (mDlgQueue.isEmpty()) {
                    return;
                }
                // Drops the entry that was showing, then shows the new head if one is left.
                mDlgQueue.poll();
                if (!mDlgQueue.isEmpty()) {
                    showRealDialog((Params) mDlgQueue.peek());
                }
            }
        }
    }
}
