/*
 * Applies an audio file as the default call or notification sound. Each apply method finds the
 * file's MediaStore audio row by its DATA path, inserts a new row when none exists, passes the
 * row's content Uri to RingtoneManager, and reports success or failure with a toast. setRingtone
 * wraps the two RingBean variants in a choice dialog, while the File variants pass the numeric
 * sound types 8 and 16. Every lookup casts the Context to Activity for managedQuery, so callers
 * must pass an Activity.
 */
package com.belnevio.android.teltatro.util.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.bean.RingBean;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;

import java.io.File;

public class RingtoneApplyUtil {

	public static void setRingtone(Context ctx, RingBean ringbean) {
        // Same as the three-argument form, with no callback.
        setRingtone(ctx, ringbean, null);
    }
    
    public static void setRingtone(final Context ctx, final RingBean ringbean, final PackageUtil.CallBackCommon callback) {
        String[] contextMenu = ctx.getResources().getStringArray(R.array.ringtone_context_menu);
        // -1 means no item is preselected. Choice 0 sets the call sound and 1 the notification
        // sound; for any choice, the ring-apply event fires, then the callback runs, then the
        // dialog closes.
        Dialog alertDialog = new SystemAlertDialog.Builder(ctx).setTitle(R.string.prompt_title_ring_options).setSingleChoiceItems(contextMenu, -1, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (whichButton) {
                case 0: {
                    setCallRingtone(ctx, ringbean);
                    break;
                }
                case 1: {
                    setNotifycationRingtone(ctx, ringbean);
                    break;
                }
                default:
                    break;
                }
                SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_RING_APPLY);
                if (callback != null){
                    callback.callback();
                }
                dialog.dismiss();
            }
        }).create();
        alertDialog.show(); 
    }
    
    /**
     * Returns the Uri that was applied, or null on any failure, after showing the matching toast.
     */
    public static Uri setCallRingtone(Context ctx, RingBean ringBean) {
        Uri uri = null;
        try {
        	
        	NdWrapAnalytics.onEvent(ctx, 150121);
        	
            // The bean's url is used as a local file path, both for the lookup and as the DATA of
            // a new row.
            String path = ringBean.getUrl();
            Uri oldRingtoneUri = MediaStore.Audio.Media.getContentUriForPath(path);
            Cursor c = ((Activity) ctx).managedQuery(oldRingtoneUri,
                    new String[] { MediaStore.Audio.Media._ID },
                    MediaStore.Audio.Media.DATA + " = ?",
                    new String[] { path }, null);
            
            String tmpModel= TelephoneUtil.getMachineName();
            
            boolean bMxPhone = IsMXPhone(tmpModel);
            // On the listed models, a new row is inserted even when one exists. Otherwise an
            // existing row is reused as it is, without setting IS_RINGTONE on it.
            if (c.getCount() < 1 || bMxPhone) {// 如果没有此歌曲或是MX机型,则插入

                ContentValues content = new ContentValues();
                content.put(Audio.Media.DATA, ringBean.getUrl());
                content.put(Audio.Media.TITLE, ringBean.name);
                content.put(Audio.Media.IS_RINGTONE, true);
                uri = ctx.getContentResolver().insert(
                        oldRingtoneUri, content);
            } else {
                c.moveToNext();
                int columnIndex = c.getColumnIndex(MediaStore.Audio.Media._ID);
                // Takes the first matching row; for example, an _ID of 42 appends /42 to the
                // collection Uri.
                long newId = c.getLong(columnIndex);
                uri = ContentUris.withAppendedId(oldRingtoneUri, newId);
            }

            RingtoneManager.setActualDefaultRingtoneUri(ctx,
                    RingtoneManager.TYPE_RINGTONE, uri);
            ToastUtil.showToast(ctx, R.string.prompt_ring_set_success);
        } catch (Exception e) {
            ToastUtil.showToast(ctx, R.string.prompt_ring_set_failure);
            uri = null;
        }
        return uri;
    }
    
    /**
     * Exact, case-sensitive match against seven model strings. A null model throws here, and
     * setCallRingtone's catch turns that into the failure toast.
     */
    public static boolean IsMXPhone(String szModel){
        boolean bMxPhone = false;
        if (szModel.equals("M030")||szModel.equals("M031")
                ||szModel.equals("M032")||szModel.equals("M040")
                ||szModel.equals("M045")||szModel.equals("M351")
                ||szModel.equals("M353"))
        {
            bMxPhone = true;
        }
        return bMxPhone;
    }
    
    /**
     * File-based variant for the call sound: getCallRingtone looks up or inserts the row, using
     * the file name as its title, and the Uri goes to RingtoneManager with type 8; nothing is
     * returned.
     */
    public static void setCallRingtone2Samsung(Context ctx, File ringtoneFile) {
    	try {
    		
    		NdWrapAnalytics.onEvent(ctx, 150121);
    		
    		Uri ringtoneUri = getCallRingtone(ctx, ringtoneFile);
    	
    		RingtoneManager.setActualDefaultRingtoneUri(ctx,
                8, ringtoneUri);// 设置第二张卡的铃声
    		ToastUtil.showToast(ctx, R.string.prompt_ring_set_success);
    	} catch (Exception e) {
    		ToastUtil.showToast(ctx, R.string.prompt_ring_set_failure);
    	}
    }
    
    /**
     * Has no try block, so query or insert failures propagate to the caller's catch; unlike
     * setCallRingtone, it has no model check.
     */
    private static Uri getCallRingtone(Context ctx, File ringtoneFile) {
    	Uri ringtoneUri = null;
    	String path = ringtoneFile.getAbsolutePath();

    	Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);

    	Cursor c = ((Activity) ctx).managedQuery(uri,
    			new String[] { MediaStore.Audio.Media._ID },
    			MediaStore.Audio.Media.DATA + " = ?", new String[] { path },
    			null);

    	if (c.getCount() < 1) {
    		ContentValues content = new ContentValues();
    		content.put(Audio.Media.DATA, ringtoneFile.getAbsolutePath());
    		content.put(Audio.Media.TITLE, ringtoneFile.getName());
    		content.put(Audio.Media.IS_RINGTONE, true);
    		ringtoneUri = ctx.getContentResolver().insert(uri, content);
    	} else {
    		c.moveToNext();
    		long newId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
    		ringtoneUri = ContentUris.withAppendedId(uri, newId);
    	}
    	return ringtoneUri;
    }
    
    /**
     * Notification counterpart of setCallRingtone2Samsung, using type 16 and the notification
     * toasts.
     */
    public static void setNotifycationRingtone2Samsung(Context ctx, File ringtoneFile) {
    	try {
    		
    		NdWrapAnalytics.onEvent(ctx, 150121);
    		
    		Uri ringtoneUri = getNotifycationRingtone(ctx, ringtoneFile);
    		 RingtoneManager.setActualDefaultRingtoneUri(ctx,
                 16, ringtoneUri);// 设置第二张卡的通知铃声
    		ToastUtil.showToast(ctx, R.string.prompt_notice_ring_set_success);
    	} catch (Exception e) {
    		ToastUtil.showToast(ctx, R.string.prompt_notice_ring_set_failure);
    	}
    }
    
    /**
     * Same lookup as getCallRingtone, except that a new row is flagged IS_NOTIFICATION instead of
     * IS_RINGTONE.
     */
    private static Uri getNotifycationRingtone(Context ctx, File ringtoneFile) {
		Uri ringtoneUri = null;
		String path = ringtoneFile.getAbsolutePath();
		// 通过音乐文件在sdcard中的路径得到该文件对应的uri
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);

		Cursor c = ((Activity) ctx).managedQuery(uri,
				new String[] { MediaStore.Audio.Media._ID },
				MediaStore.Audio.Media.DATA + " = ?", new String[] { path },
				null);

		if (c.getCount() < 1) {
			ContentValues content = new ContentValues();
			content.put(Audio.Media.DATA, ringtoneFile.getAbsolutePath());
			content.put(Audio.Media.TITLE, ringtoneFile.getName());
			content.put(Audio.Media.IS_NOTIFICATION, true);
			ringtoneUri = ctx.getContentResolver().insert(uri,
					content);
		} else {
			c.moveToNext();
			long newId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID));
			ringtoneUri = ContentUris.withAppendedId(uri,
					newId);
		}
		return ringtoneUri;
	}
    
    /**
     * Like setCallRingtone, but for the notification sound and without the model check, so an
     * existing row is always reused; it returns null on failure.
     */
    public static Uri setNotifycationRingtone(Context ctx, RingBean ringBean) {
        Uri uri = null;
        try {
        	
        	NdWrapAnalytics.onEvent(ctx, 150121);
        	
            String path = ringBean.getUrl();
            Uri oldRingtoneUri = MediaStore.Audio.Media.getContentUriForPath(path);
            Cursor c = ((Activity) ctx).managedQuery(oldRingtoneUri,
                    new String[] { MediaStore.Audio.Media._ID },
                    MediaStore.Audio.Media.DATA + " = ?",
                    new String[] { path }, null);
            if (c.getCount() < 1) {// 如果没有此歌曲,则插入
                ContentValues content = new ContentValues();
                content.put(Audio.Media.DATA, ringBean.getUrl());
                content.put(Audio.Media.TITLE, ringBean.name);
                content.put(Audio.Media.IS_NOTIFICATION, true);
                uri = ctx.getContentResolver().insert(
                        oldRingtoneUri, content);
            } else {
                c.moveToNext();
                int columnIndex = c.getColumnIndex(MediaStore.Audio.Media._ID);
                long newId = c.getLong(columnIndex);
                uri = ContentUris.withAppendedId(oldRingtoneUri, newId);
            }
            RingtoneManager.setActualDefaultRingtoneUri(ctx,
                    RingtoneManager.TYPE_NOTIFICATION, uri);// 设置铃声
            ToastUtil.showToast(ctx, R.string.prompt_notice_ring_set_success);
        } catch (Exception e) {
            ToastUtil.showToast(ctx, R.string.prompt_notice_ring_set_failure);
            uri = null;
        }
        return uri;
    }
}
