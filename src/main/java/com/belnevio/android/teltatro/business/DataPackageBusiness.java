/*
 * Fetches a data package's details from the address carried in the bean and copies the JSON fields
 * back onto that same DataPackageBean. It then reports 0, -98 or -100 to the caller's Handler.
 * showDataPackageTipDialog reads the name, size and rslt fields that this fetch fills. It shows a
 * system-level dialog that can be closed only by its two buttons, stores the user's choice under
 * the KEY_*DATAPACKAGE preferences and may queue a package download.
 */
package com.belnevio.android.teltatro.business;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.bean.DataPackageBean;
import com.belnevio.android.teltatro.bean.ItemType;
import com.belnevio.android.teltatro.net.NetFetcherImp;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.pandaspace.download.flow.TaskHelper;

import org.json.JSONObject;

public class DataPackageBusiness {    
	
	public static void requestDownloadDataPackage(final Handler handle,  final DataPackageBean packageBean){
		NetFetcherImp net = new NetFetcherImp();
		// downAct is used as the complete request address, with no added region or parameters.
		net.setUrl(opertaTheUrl(packageBean.downAct));
		net.setHandler(getDataPackageContentCallback(handle ,packageBean));
		net.request();
	}
	
	/**
	 * 获取数据包的下载地址
	 */
	private static String opertaTheUrl(String downAct){
		UrlParse param = null;
		if(downAct != null){
			param = new UrlParse(downAct);
		}
		return param.toString();
	}
	
	/**
	 * 解析数据包内容的回调
	 */
	private static NetFetcherImp.IFetchHandler getDataPackageContentCallback(final Handler handle, final DataPackageBean packageBean) {
		return new NetFetcherImp.IFetchHandler() {
			
			@Override
			public void sendErrorMessage(Throwable err) {
				handle.sendEmptyMessage(-100);
			}
			
			@Override
			public void sendCompletedMessage(String stream, String strUrl) {
			    try {
			    	// The bean is filled before 0 is sent, so the handler can read its fields
			    	// straight away.
			    	praseDataPackageContent(stream, packageBean);
			    	handle.sendEmptyMessage(0);
	            } catch (Exception e) {
	                e.printStackTrace();
	                handle.sendEmptyMessage(-98);
	            }
			}
		};
	}
	
	/**
     * 解析数据包的内容
     * @param stream
     * @param packageBean
     * @throws Exception
     */
    protected static void praseDataPackageContent(String stream, DataPackageBean packageBean) throws Exception{
			// optString returns "" and optInt returns 0 for absent keys, so only malformed JSON
			// reaches the -98 path.
			JSONObject obj = new JSONObject(stream);
			packageBean.downloadUrl = obj.optString("fileUrl");
			/* 数据包已经安装的目录地址 */
			packageBean.installedPath = obj.optString("path");
			/* 数据包对应的图标 */
			packageBean.icon = obj.optString("icon");
			/* 数据包的大小 */
			packageBean.size = obj.optString("size");
			packageBean.name = obj.optString("name");
			packageBean.resId = obj.optInt("resId");
			/* 数据包是否已安装和有无安装包标识 */
			packageBean.rslt = obj.optString("rslt");
    }
	
	/**
	 * 数据包的弹框提示
	 */
	public static void showDataPackageTipDialog(final Context ctx, final DataPackageBean info){
		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setPadding(10, 0, 10, 0);
		
		TextView contentView = new TextView(ctx);
		// The tip text is formatted with the name, the size formatted by StringUtil.formatSize and
		// rslt. size must parse as a long.
		contentView.setText(ctx.getString(R.string.datapackage_dialog_msg_tip, info.name, StringUtil.formatSize(Long.valueOf(info.size)), info.rslt));
		contentView.setTextColor(ctx.getResources().getColor(R.color.color_purple));
		contentView.setTextSize(18);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(contentView);
		
		LinearLayout layout2 = new LinearLayout(ctx);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		layout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		final CheckBox checkBox = new CheckBox(ctx);
		checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		// The box starts checked, so keeping the default both silences later tips and stores the
		// remind flag.
		checkBox.setChecked(true);
		layout2.addView(checkBox);
		
		TextView remindView = new TextView(ctx);
		remindView.setText(R.string.dialog_checkbox_remind);
		remindView.setTextColor(ctx.getResources().getColor(R.color.color_purple));
		remindView.setTextSize(18);
		remindView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout2.addView(remindView);
		layout.addView(layout2);
		
		Dialog dataPackagedialog = new SystemAlertDialog.Builder(ctx)
			   .setTitle(R.string.datapackage_dialog_title)
			   .setView(layout)
			   /* 不可取消 */
			   .setCancelable(false)
			   .setPositiveButton(R.string.dialog_button_nowork, new DialogInterface.OnClickListener(){
			       
			            @Override
			            public void onClick(DialogInterface arg0, int arg1) {
			            	// With the box checked, TIP, USE and REMIND all end false. With it
			            	// unchecked, TIP becomes true and USE is rewritten to true, and REMIND
			            	// is left unchanged.
			            	PreferenceUtil.putBoolean(ctx, "KEY_TIP_DATAPACKAGE", !checkBox.isChecked());
			                PreferenceUtil.putBoolean(ctx, "KEY_USE_DATAPACKAGE", false);
			                if (checkBox.isChecked()) {
			                	/* 仅限于选择了 记住选择项的情况下 */
			                	PreferenceUtil.putBoolean(ctx, "KEY_USE_DATAPACKAGE_REMIND", false);
			                } else {
			                	PreferenceUtil.putBoolean(ctx, "KEY_USE_DATAPACKAGE", true);
			                }
			            }
			        }).setNegativeButton(R.string.dialog_button_only, new DialogInterface.OnClickListener() {
                   
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	/* 下载到数据包到 本地文件夹下 */
        				TaskHelper.addDataPackageTask(ctx, info, ItemType.ZIPPACKAGE);
        				
                        // The download task is queued before the flags are stored. USE is always
                        // true on this path. Only a checked box logs event 183006 and sets REMIND
                        // to true.
                        PreferenceUtil.putBoolean(ctx, "KEY_TIP_DATAPACKAGE", !checkBox.isChecked());
                        PreferenceUtil.putBoolean(ctx, "KEY_USE_DATAPACKAGE", true);
                        if (checkBox.isChecked()) {
                            NdWrapAnalytics.onEvent(Teltatro.getContext(), 183006);
                        	PreferenceUtil.putBoolean(ctx, "KEY_USE_DATAPACKAGE_REMIND", true);
                        }
                    }
                }).create();
		// Consuming the back key, together with setCancelable(false), means only the buttons close
		// the dialog.
		dataPackagedialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		            return true; /* 关闭返回键 */
		        }
		        
		        return false;
		    }
		});
		// TYPE_SYSTEM_ALERT lets the dialog show from a non-activity context, but this window type
		// needs the SYSTEM_ALERT_WINDOW permission.
		dataPackagedialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dataPackagedialog.show();
		
	}
}
