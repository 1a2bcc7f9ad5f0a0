/*
 * Backs a ListView of removable system apps, where each row shows the app's icon, name, size, a
 * state label taken from its FabricationInfo, and an uninstall button. A button click runs through
 * a chain of dialogs: an optional tip, then either a backup-choice dialog when an SD card is
 * present or a plain confirm dialog, and finally PackageUtil either backs up and then uninstalls,
 * or only uninstalls. The isBackup field carries the chosen path from the dialogs into
 * uninstallApp. Rows are recycled, so buttons are found again by matching row tags against package
 * names. refreshView sorts and installs new data, and a successful uninstall removes the item and
 * notifies the hosting activity.
 */
package com.belnevio.android.teltatro.manage;

import com.belnevio.android.teltatro.R;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.bean.FabricationInfo;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.util.content.StorageUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.ui.BitmapUtil;
import com.belnevio.android.teltatro.util.ui.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SysFabricationAdapter extends BaseAdapter {
   /**
    * Backing list for the rows; refreshView replaces it and a successful uninstall shrinks it.
    * getData returns this same reference, so callers see later changes.
    */
   private List<InstalledAppBean> sysAppList; // 系统道具列表
   /**
    * Kept so getUnistallBtn can scan the row views that are currently attached for a given
    * package's button.
    */
   private ListView sysapplistView;
   private ImageDownloader imageDownloader;
   private Context mContext;
   private LayoutInflater mInflater;
   private PackageManager mPM;
   /**
    * Written by whichever dialog opens (false for the confirm dialog, true for the choice dialog,
    * then the checkbox value on confirm) and read by uninstallApp; being one shared field, the
    * last dialog to write it decides the path.
    */
   private boolean isBackup; // 是否要备份
   /**
    * Cleared after the first button click whether or not the tip was shown, so this instance
    * offers the tip at most once; the preference flag controls it across instances.
    */
   private boolean isFirst; // 判断软件信息提示框是否已经显示过

   /**
    * Points into the second header row; setSysAppAmount writes the count here.
    */
   private TextView sysAppAmountTextView;

   /**
    * Wires the icon loader, two header rows and one footer onto the given ListView, then attaches
    * itself as its adapter; the headers and footer are added before setAdapter, which older
    * ListView releases require.
    */
   public SysFabricationAdapter(Context context, ListView listView) {
      this.imageDownloader = new ImageDownloader();
      this.mContext = context;
      this.sysapplistView = listView;
      this.sysAppList = new ArrayList<InstalledAppBean>();
      this.isBackup = false;
      this.isFirst= true;
      mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mPM = context.getPackageManager();
      // The loader's "url" is really a package name (getView passes app.packageName), so the
      // provider turns that package's icon drawable into a Bitmap; an unknown package falls back
      // to the bitmap of a freshly created BitmapDrawable.
      imageDownloader.setBitmapProvider(new ImageDownloader.BitmapProvider() {

         @Override
         public Bitmap getBitmap(String url, ImageDownloader.Mode mode) {
            Bitmap bm = null;
            try {
               Drawable drawable = mPM.getApplicationIcon(url);
               bm = BitmapUtil.drawableToBitmap(drawable);
            } catch (PackageManager.NameNotFoundException e) {
               bm = new BitmapDrawable().getBitmap();
            }
            return bm;
         }
      });
      // Headers appear in the order they are added: this spacer first, then the count row below.
      View spaceHeadView = mInflater.inflate(R.layout.activity_head, null);
      listView.addHeaderView(spaceHeadView);
      // 尾一行，垃圾箱入口
      View footView = mInflater.inflate(R.layout.activity_foot_papierkorb, null);
      // 头二行，显示系统道具数量
      View sysAmountHeadView = mInflater.inflate(R.layout.amount_item_sys, null);
      sysAppAmountTextView = (TextView)sysAmountHeadView.findViewById(R.id.tv_sys_amount);
      listView.addHeaderView(sysAmountHeadView);
      // Tapping the footer's icon hands off to SystemFabricationActivity.intoPapierkorb with this
      // adapter's context.
      footView.findViewById(R.id.iv_papierkorb).setOnClickListener(new View.OnClickListener() {
         public void onClick(View arg0) {
            SystemFabricationActivity.intoPapierkorb(mContext);
         }
      });
      listView.addFooterView(footView);
      listView.setAdapter(this);
   }

   public List<InstalledAppBean> getData() {
      return sysAppList;
   }

   /**
    * Counts data items only; ListView adds the two headers and the footer around this adapter.
    */
   public int getCount() {
      return sysAppList.size();
   }

   public Object getItem(int position) {
      return sysAppList.get(position);
   }

   /**
    * Every item reports id 0, so ids do not tell rows apart.
    */
   public long getItemId(int position) {
      return 0;
   }

   /**
    * Binds one row, recycling convertView when given. Everything per-app, including the tag,
    * button state and click listener, is reset on each bind so a reused view never keeps a
    * previous app's data.
    */
   public View getView(int position, View convertView, ViewGroup arg2) {
      if (convertView == null) {
         convertView = mInflater.inflate(R.layout.sysapp_list_item, null);
      }
      final InstalledAppBean app = sysAppList.get(position);
      // The package-name tag is what getUnistallBtn matches on, so it must be refreshed every time
      // a view is rebound to a different app.
      convertView.setTag(app.packageName);
      ImageView appIcon = (ImageView) convertView.findViewById(R.id.sysapp_icon);
      TextView appName = (TextView) convertView.findViewById(R.id.sysapp_name);
      TextView appSize = (TextView) convertView.findViewById(R.id.app_size);
      TextView appState = (TextView) convertView.findViewById(R.id.app_state);
      final Button appUninstallBtn = (Button) convertView.findViewById(R.id.app_uninstall_button);
      // The icon is keyed by package name; the provider set in the constructor resolves it through
      // PackageManager.
      imageDownloader.download(app.packageName, appIcon);
      appName.setText(app.name);
      appSize.setText(app.size);
      //设置装备的状态信息
      setAppStateText(appState, app.fabricationInfo);
      // 判断备份和卸载状态
      if (PackageUtil.getBackupList().containsKey(app.packageName)) {
         setBackupView(appUninstallBtn, false, R.string.backuping);
      } else if (PackageUtil.getUnInstallSilenceList().containsKey(app.packageName)) {
         setBackupView(appUninstallBtn, false, R.string.uninstalling);
      } else {
         setBackupView(appUninstallBtn, true, R.string.uninstall);
      }
      // The listener is replaced on each bind so the click acts on the app currently bound, not on
      // one the view showed before.
      appUninstallBtn.setOnClickListener(new View.OnClickListener() {
         public void onClick(View arg0) {
            NdWrapAnalytics.onEvent(mContext, 182003);
            onClickUninstallBtn(app, appUninstallBtn);
         }
      });
      return convertView;
   }

   /**
    * 设置装备的状态信息
    * 1：显示下载进度或准备提示，0：显示对应状态提示，无状态信息时隐藏
    */
   private void setAppStateText(TextView textView, FabricationInfo fabricationInfo) {
      // For any state other than 1 or 0, the view is hidden.
      if (fabricationInfo != null) {
         // Progress is a fraction: a value of 0.456 gives (int) 45.6 = 45 and shows "45%"; a value
         // of exactly 0 shows the preparing text instead of "0%".
         if (fabricationInfo.getState() == 1) {
            if (fabricationInfo.getValue() != 0) {
               textView.setTextColor(0xff82c405);
               textView.setText(mContext.getString(R.string.downloading, ((int) (fabricationInfo.getValue() * 100)) + "%"));
               textView.setVisibility(View.VISIBLE);
            } else {
               textView.setTextColor(0xff82c405);
               textView.setText(R.string.preparing);
               textView.setVisibility(View.VISIBLE);
            }
         } else if (fabricationInfo.getState() == 0) {
            textView.setTextColor(0xfff5671a);
            textView.setText(R.string.already_equipped);
            textView.setVisibility(View.VISIBLE);
         } else {
            textView.setVisibility(View.GONE);
         }
      } else {
         textView.setVisibility(View.GONE);
      }
   }

   /**
    * 开始启动备份或者卸载的流程
    */
   private void setBtnAction(final InstalledAppBean appBean, final Button appUninstallBtn) {
      // With an SD card the user may back up first; without one, only the confirm dialog is
      // offered and isBackup is forced false.
      if (StorageUtil.isSdExsit()) {
         showInstallChoiceDialg(appBean, appUninstallBtn);
      } else {
         showInstallDialg(appBean, appUninstallBtn);
      }
   }

   /*
    * 首次点击且未关闭提示时显示提示框，否则直接进入卸载流程
    */
   private void onClickUninstallBtn(final InstalledAppBean appBean,
         final Button appUninstallBtn) {
      // The preference defaults to true, so the tip appears on the first click until the user
      // ticks its "don't remind" box.
      if (isFirst
            && PreferenceUtil.getBoolean(mContext,
                  "KEY_UNINSTALL_SYSTEM_FABRICATION_TIP",
                  true)) {
         showImportInstallDialg(appBean, appUninstallBtn);
      } else {
         setBtnAction(appBean, appUninstallBtn);
      }
      isFirst= false;
   }

   /**
    * 显示关于系统道具的信息提示
    */
   private void showImportInstallDialg(final InstalledAppBean appBean, final Button appUninstallBtn) {
      // Both buttons save the inverse of the checkbox, so ticking it stores false and suppresses
      // the tip later. Only the positive button continues to setBtnAction; cancel ends the flow.
      SystemAlertDialog.Builder builder = new SystemAlertDialog.Builder(mContext);
      builder.setTitle(R.string.tip);

      LinearLayout ll = new LinearLayout(mContext);
      ll.setOrientation(LinearLayout.VERTICAL);
      ll.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
      ll.setPadding(10, 0, 10, 0);

      TextView tv = new TextView(mContext);
      tv.setText(R.string.sysfab_uninstall_tips1);
      tv.setTextColor(mContext.getResources().getColor(R.color.M));
      tv.setTextSize(18);
      tv.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
      ll.addView(tv);

      TextView tvTip = new TextView(mContext);
      tvTip.setText(R.string.sysfab_uninstall_tips2);
      tvTip.setTextColor(mContext.getResources().getColor(R.color.M));
      tvTip.setTextSize(18);
      tvTip.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
      ll.addView(tvTip);

      // 下次不再提示的复选框
      LinearLayout sdcardLayout = new LinearLayout(mContext);
      sdcardLayout.setOrientation(LinearLayout.HORIZONTAL);
      sdcardLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
      final CheckBox unstallcheckBox = new CheckBox(mContext);
      unstallcheckBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
      unstallcheckBox.setChecked(false);
      sdcardLayout.addView(unstallcheckBox);
      TextView uninstallRemind = new TextView(mContext);
      uninstallRemind.setText(R.string.dialog_no_alert_next_time);
      uninstallRemind.setTextColor(mContext.getResources().getColor(R.color.M));
      uninstallRemind.setTextSize(18);
      uninstallRemind.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
      sdcardLayout.addView(uninstallRemind);
      ll.addView(sdcardLayout);

      builder.setView(ll);
      builder.setNegativeButton(R.string.install_cancel,
            new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
                  NdWrapAnalytics.onEvent(mContext, 182004);
                  // Stored even on cancel, so "don't remind" takes effect whichever button is
                  // pressed.
                  PreferenceUtil.putBoolean(mContext,
                        "KEY_UNINSTALL_SYSTEM_FABRICATION_TIP",
                        !unstallcheckBox.isChecked());
                  dialog.dismiss();
               }
            });
      builder.setPositiveButton(2131296936,
            new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
                  NdWrapAnalytics.onEvent(mContext, 182005);
                  PreferenceUtil.putBoolean(mContext,
                        "KEY_UNINSTALL_SYSTEM_FABRICATION_TIP",
                        !unstallcheckBox.isChecked());
                  dialog.dismiss();
                  // The dialog is dismissed first, then the next dialog in the flow opens.
                  setBtnAction(appBean, appUninstallBtn);
               }
            });
      builder.show();
   }

   /**
    * 显示卸载系统道具的确认提示框
    */
   private void showInstallDialg(final InstalledAppBean appBean,
         final Button appUninstallBtn) {
      // Reset to false because this path never backs up; without the reset, a true left by an
      // earlier choice dialog would trigger a backup here.
      isBackup = false;
      SystemAlertDialog.Builder builder = new SystemAlertDialog.Builder(
            mContext);
      builder.setTitle(R.string.uninstall_system_fabrication_tip_title);
      LinearLayout ll = new LinearLayout(mContext);
      ll.setOrientation(LinearLayout.VERTICAL);
      ll.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
      ll.setPadding(10, 0, 10, 0);

      TextView tv = new TextView(mContext);
      tv.setText(mContext.getString(R.string.uninstall_system_0, appBean.name));
      tv.setTextColor(mContext.getResources().getColor(R.color.M));
      tv.setTextSize(18);
      tv.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
      ll.addView(tv);

      builder.setView(ll);
      builder.setNegativeButton(R.string.install_cancel,
            new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
                  NdWrapAnalytics.onEvent(mContext, 182008);
                  dialog.dismiss();
               }
            });
      // Only confirm continues to uninstallApp; cancel just closes the dialog.
      builder.setPositiveButton(2131296920,
            new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int whichButton) {
                  NdWrapAnalytics.onEvent(mContext, 182007);
                  dialog.dismiss();
                  uninstallApp(appBean, appUninstallBtn);
               }
            });
      builder.show();
   }

   /**
    * 显示卸载选择对话框
    * @param appBean 道具对象
    * @param appUninstallBtn 道具对应的控制卸载状态的按钮
    */
   private void showInstallChoiceDialg(final InstalledAppBean appBean, final Button appUninstallBtn) {
      // Set true when the dialog opens, then overwritten from the checkbox on confirm.
      isBackup = true;
      SystemAlertDialog.Builder builder = new SystemAlertDialog.Builder(mContext);
      builder.setTitle(R.string.uninstall_system_fabrication_tip_title);
      LinearLayout ll = new LinearLayout(mContext);
      ll.setOrientation(LinearLayout.VERTICAL);
      ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      ll.setPadding(10, 0, 10, 0);

      TextView tv = new TextView(mContext);
      tv.setText(mContext.getString(R.string.cybernovice_sysapp_uninstall_tip, appBean.name));
      tv.setTextColor(mContext.getResources().getColor(R.color.M));
      tv.setTextSize(18);
      tv.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
      ll.addView(tv);

      // 卸载前是否备份的复选框
      LinearLayout sdcardLayout = new LinearLayout(mContext);
      sdcardLayout.setOrientation(LinearLayout.HORIZONTAL);
      sdcardLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
      final CheckBox unstallcheckBox = new CheckBox(mContext);
      unstallcheckBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
      // Pre-checked, so backing up before uninstall is the default.
      unstallcheckBox.setChecked(true);
      sdcardLayout.addView(unstallcheckBox);
      TextView uninstallRemind = new TextView(mContext);
      uninstallRemind.setText(R.string.backup_system_fabrication_hint);
      uninstallRemind.setTextColor(mContext.getResources().getColor(R.color.M));
      uninstallRemind.setTextSize(18);
      uninstallRemind.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
      sdcardLayout.addView(uninstallRemind);
      ll.addView(sdcardLayout);

      builder.setView(ll);
      builder.setNegativeButton(R.string.install_cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
             NdWrapAnalytics.onEvent(mContext, 182008);
             dialog.dismiss();
          }
       });
      builder.setPositiveButton(2131297946, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int whichButton) {
            NdWrapAnalytics.onEvent(mContext, 182007);
            dialog.dismiss();
            // The checkbox is read only at confirm time; an unticked box sends an extra analytics
            // event and takes the uninstall-only path.
            isBackup = unstallcheckBox.isChecked();
            if (!isBackup) {
               NdWrapAnalytics.onEvent(mContext, 182009);
            }
            uninstallApp(appBean, appUninstallBtn);
         }
      });
      builder.show();
   }

   /**
    * 道具备份，卸载操作的总入口
    */
   private void uninstallApp(final InstalledAppBean appBean, final Button appUninstallBtn) {
      // On the backup path, uninstalling starts only from the backup success callback, so a failed
      // backup leaves the app installed and its button re-enabled.
      if (isBackup) {
         startBackup(appBean);
      } else {
         startUninstallAppWithDialog(appBean);
      }
   }

   private void startBackup(final InstalledAppBean backupAppBean) {
      // Disables the button at once with a backing-up label. The button may be null if the row is
      // off screen; setBackupView tolerates that, and getView later restores the label from
      // PackageUtil's maps.
      setBackupView(getUnistallBtn(backupAppBean), false, R.string.backuping);
      PackageUtil.backupEx(backupAppBean, mContext, new PackageUtil.TaskCallBack() {

         @Override
         public void OnStartCallBack(InstalledAppBean appBean) {
         }

         @Override
         public void OnSuccessCallBack(final InstalledAppBean appBean) {
            NdWrapAnalytics.onEvent(mContext, 182011);
            // The callback's bean is passed on to the uninstall, and the uninstall starts before
            // the success toast is shown.
            startUninstallAppWithDialog(appBean);
            ToastUtil.showToast(mContext, mContext.getString(R.string.backup_success, appBean.name));
         }

         @Override
         public void OnFailCallBack(InstalledAppBean appBean) {
            NdWrapAnalytics.onEvent(mContext, 182010);
            // On failure the row goes back to an enabled uninstall button, so the user can retry.
            setBackupView(getUnistallBtn(appBean), true, R.string.uninstall);
            ToastUtil.showToast(mContext, mContext.getString(R.string.backup_fail, appBean.name));
         }
      });
   }

   // 卸载系统道具，并根据结果更新按钮和列表
   private void startUninstallAppWithDialog(final InstalledAppBean uninstallAppBean) {
      // Shows uninstalling and disables the button until one of the callbacks below restores it or
      // the row is removed.
      setBackupView(getUnistallBtn(uninstallAppBean), false, R.string.uninstalling);
      PackageUtil.uninstallSysEx(uninstallAppBean, mContext, new PackageUtil.TaskCallBack() {

         @Override
         public void OnStartCallBack(InstalledAppBean appBean) {
         }

         @Override
         public void OnFailCallBack(final InstalledAppBean appBean) {
            NdWrapAnalytics.onEvent(mContext, 182013);
            // A failed uninstall re-enables the button and leaves the list unchanged.
            setBackupView(getUnistallBtn(appBean), true, R.string.uninstall);
            ToastUtil.showToast(mContext, mContext.getString(R.string.uninstall_fail, appBean.name));
         }

         @Override
         public void OnSuccessCallBack(InstalledAppBean appBean) {
            NdWrapAnalytics.onEvent(mContext, 182012);
            final String appName = appBean.name;
            // List.remove(Object) matches by equals, so the callback's bean must equal the listed
            // entry for the row to disappear; notifyDataSetChanged then redraws the rows.
            sysAppList.remove(appBean);
            notifyDataSetChanged();
            // The host activity gets the shrunk list only when the context is a
            // SystemFabricationActivity; otherwise only this adapter updates.
            if (mContext instanceof SystemFabricationActivity) {
               ((SystemFabricationActivity)mContext).onDataRemove(sysAppList);
            }
            ToastUtil.showToast(mContext, mContext.getString(R.string.app_uninstall_success, appName));
         }
      });
   }

   /**
    * Searches only the child views currently attached, so it returns null when the app's row is
    * scrolled off screen. Rows without a tag are skipped by the null check.
    */
   private Button getUnistallBtn(InstalledAppBean appBean) {
      Button appUninstallBtn = null;
      int childCount = sysapplistView.getChildCount();
      View showView = null;
      for (int i = 0; i < childCount; i++) {
         showView = sysapplistView.getChildAt(i);
         if (showView.getTag() != null
               && showView.getTag().equals(appBean.packageName)) {
            appUninstallBtn = (Button) sysapplistView.getChildAt(i)
                  .findViewById(R.id.app_uninstall_button);
            break;
         }
      }
      return appUninstallBtn;
   }

   /**
    * Sets both clickable and enabled so a busy button neither reacts nor looks active; a null
    * button is ignored.
    */
   private void setBackupView(Button view, boolean isEnabled, int resid) {
      if (view != null) {
         view.setText(resid);
         view.setClickable(isEnabled);
         view.setEnabled(isEnabled);
      }
   }

   /*
    * 比较排序器成员
    */
    Comparator<InstalledAppBean> comparator = new Comparator<InstalledAppBean>() {
      // Ordering: apps with no FabricationInfo go last. Two apps in state 1 are ordered by value,
      // higher first. An app in state 0 goes after one in a different state. A state-1 app goes
      // before one in any other non-zero state. Any other pair ranks equal. Example: state 1 at
      // 0.8, state 1 at 0.3, state 0, then no info.
      public int compare(InstalledAppBean lhs, InstalledAppBean rhs) {
         int result = 0;

         FabricationInfo lhsInfo = lhs.fabricationInfo;
         FabricationInfo rsdInfo = rhs.fabricationInfo;
         // This reference check also catches both infos being null, so two apps without info rank
         // equal.
         if (lhsInfo == rsdInfo) {
            result = 0;
         } else if (lhsInfo == null) {
            result = 1;
         } else if (rsdInfo == null) {
            result = -1;
         } else {
            if (lhsInfo.getState() == 1 && rsdInfo.getState() == 1) {
               if (rsdInfo.getValue() != lhsInfo.getValue()) {
                  // Example: lhs value 0.3 and rhs value 0.8 give 0.8 > 0.3, so the result is 1
                  // and lhs sorts after rhs; equal values leave 0.
                  result = rsdInfo.getValue() > lhsInfo.getValue() ? 1 : -1;
               }
            } else if (lhsInfo.getState() != rsdInfo.getState()) {
               if (lhsInfo.getState() == 0) {
                  result = 1;
               } else if (rsdInfo.getState() == 0) {
                  result = -1;
               } else if (lhsInfo.getState() == 1) {
                  result = -1;
               } else if (rsdInfo.getState() == 1) {
                  result = 1;
               }
            }
         }
         return result;
      }
   };

   /**
    * The caller supplies the count, which is not derived from sysAppList, and it is passed as a
    * string into the sysfab_amount format; nothing happens if the header's text view was not
    * found.
    */
   public void setSysAppAmount(int sysAppSize) {
      if (sysAppAmountTextView != null) {
         sysAppAmountTextView.setText(mContext.getString(R.string.sysfab_amount, String.valueOf(sysAppSize)));
      }
   }

   /**
    * 实时更新可删除的系统道具信息
    */
   public void refreshView(List<InstalledAppBean> list) {
      // Sorts the caller's list in place and then adopts that same list, so caller and adapter
      // share one object afterwards. Collections.sort is stable, so entries the comparator ranks
      // equal keep their incoming order.
      Collections.sort(list, comparator);
      sysAppList = list;
      notifyDataSetChanged();
   }
}
