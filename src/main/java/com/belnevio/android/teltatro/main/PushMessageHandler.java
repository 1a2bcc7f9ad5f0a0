/*
 * Turns a pending push message into a dialog on the given activity. handleMessage reads the
 * message from PushMessage.getMsg() and branches on its action type: 1 shows plain text, 2 offers
 * an APK download and 3 offers to open a link. Each dialog calls
 * DialogControlBusiness.closeDialog() when dismissed. Its cancel-style button posts an empty
 * message 0 back to this same handler, so handleMessage runs again and reads PushMessage.getMsg()
 * once more. A null message or an unknown action calls closeDialog() straight away.
 */
package com.belnevio.android.teltatro.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.activity.dialog.WaitForDownloadDialog;
import com.belnevio.android.teltatro.bean.PushMsg;
import com.belnevio.android.teltatro.business.DialogControlBusiness;
import com.belnevio.android.teltatro.business.PushMessage;
import com.belnevio.pandaspace.download.flow.DownloadTaskService;

/**
 * 远程通知的Handler
 */
public class PushMessageHandler extends Handler {

	/**
	 * Activity used to build every dialog and to start the download and browser intents, so it
	 * must still be alive when a message arrives.
	 */
	Activity mAct = null;
	
	/**
	 * The implicit super() binds this handler to the Looper of the creating thread, so dialogs are
	 * shown on that thread.
	 */
	public PushMessageHandler(Activity act) {
		mAct = act;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// The Message argument is ignored; all content comes from PushMessage.
		PushMsg pmsg = PushMessage.getMsg();
		
		if (null != pmsg) {
			final int action = pmsg.getActionType();
			final String title = pmsg.getTitle();
			final String text = pmsg.getContent();
			final String url = pmsg.getUrl();
			
			switch (action) {
			
			case 1:	// 消息
				
				// Not cancelable, so the back key cannot close it and only the neutral button ends
				// it.
				SystemAlertDialog dialogNext = new SystemAlertDialog.Builder(mAct)
				      	.setInverseBackgroundForced(true)
				      	.setTitle(title)
				      	.setMessage(text)
				      	.setCancelable(false)	// 指定返回(back)按钮是否触发该对话框取消事件的标记
				      	.setNeutralButton(2131297946, new DialogInterface.OnClickListener() {
			
				      		public void onClick(DialogInterface dialog, int whichButton) {
				      			// Re-enters handleMessage through the queue to deal with whatever
				      			// getMsg() returns next.
				      			sendEmptyMessage(0);
				      		}
				      	}).create();
                // Lets DialogControlBusiness know the push dialog is gone, however it was closed.
                dialogNext.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    	DialogControlBusiness.closeDialog();
                    }
                });
				dialogNext.show();
				break;
				
			case 2:	// APK下载
				final SystemAlertDialog apkDialog = new SystemAlertDialog.Builder(mAct)
				      	.setInverseBackgroundForced(true)
				      	.setTitle(title)
				      	.setMessage(text)
				      	.setPositiveButton(2131297960, new DialogInterface.OnClickListener() {
				      		
				      		public void onClick(DialogInterface dialog, int whichButton) {
								// Ensures the download service is running before the wait activity
								// is asked to download.
								if(!DownloadTaskService.isRunning()){
									DownloadTaskService.startService(mAct.getApplicationContext());
								}
								
				      			int endIndex = url.lastIndexOf("/");
				      			int removeEndIndex = url.lastIndexOf(".apk");
								final String name = new String(endIndex != -1 && removeEndIndex != -1 && endIndex < removeEndIndex ?
										url.substring(endIndex + 1,removeEndIndex) : "");
								
								// The URL and derived name go to WaitForDownloadDialog as the
								// "URL" and "NAME" extras.
								Intent intent = new Intent(mAct, WaitForDownloadDialog.class);
								intent.putExtra("URL", url);
								intent.putExtra("NAME", name);
								mAct.startActivity(intent);
							}
				      	}).setNegativeButton(2131297949, new DialogInterface.OnClickListener() {
				      		
				      		public void onClick(DialogInterface dialog, int which) {
				      			// As in the message case, this asks the handler to process the
				      			// next push message.
				      			sendEmptyMessage(0);
				      		}
				      	}).create();
				apkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    	DialogControlBusiness.closeDialog();
                    }
                });
				apkDialog.show();
				break;
				
			case 3:	// 跳转URL
				final SystemAlertDialog urlDialog = new SystemAlertDialog.Builder(mAct)
				      	.setInverseBackgroundForced(true)
				      	.setTitle(title)
				      	.setMessage(text)
				      	.setPositiveButton(2131297119, new DialogInterface.OnClickListener() {
			
				      		public void onClick(DialogInterface dialog, int whichButton) {
				      			// Opens the pushed URL with whatever app handles ACTION_VIEW for
				      			// it.
				      			Uri uri = Uri.parse(url);
				      			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				      			mAct.startActivity(intent);
							}
				      	})
				      	.setNegativeButton(2131297949, new DialogInterface.OnClickListener() {
				      		
				      		public void onClick(DialogInterface dialog, int which) {
				      			sendEmptyMessage(0);
				      		}
				      	}).create();

                urlDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    	DialogControlBusiness.closeDialog();
                    }
                });
				urlDialog.show();
				break;
			default:
				// Unknown action types show nothing but still release the dialog slot.
				DialogControlBusiness.closeDialog();
				break;
			}
		} else {
			// No pending message: release the dialog slot so other dialogs can be shown.
			DialogControlBusiness.closeDialog();
		}
	}
}
