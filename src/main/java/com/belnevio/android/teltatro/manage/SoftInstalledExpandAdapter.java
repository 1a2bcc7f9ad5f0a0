/*
 * Expandable list adapter of installed apps that shows each app's version and storage location and
 * offers uninstall for each row. The inherited base class builds the rows, and this class adds the
 * uninstall button state, the uninstalling status text and a per-row check box. Checked apps
 * collect in an ordered map that getCheckedList exposes and cancelCheckedList resets. Row taps
 * open the app's detail screen by package name.
 */
package com.belnevio.android.teltatro.manage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.teltatro.sdk.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 安装过的app显示列表
 * 
 */
public class SoftInstalledExpandAdapter extends AbstractExpandableAdapter {

    /**
     * Checked apps keyed by package name; LinkedHashMap keeps the order in which they were
     * checked.
     */
    private LinkedHashMap<String, MyAppBean> mHashMap = new LinkedHashMap<String, MyAppBean>();

    private final String TAG = "SoftInstalledExpandAdapter";
    private boolean isShow = false;
    private SingleCheckedHelper mCheckHelper;

    public SoftInstalledExpandAdapter(Context mContext, SortType msortType) {
        super(mContext, msortType);
        this.mCheckHelper = new SingleCheckedHelper(this);
    }

    @Override
    MyAppBean getAppBean(String key) {
        // Returns a new, empty bean for any key.
        MyAppBean bean = new MyAppBean();
        return bean;
    }

    @Override
    public View getChildView(final int parentPosition, int childPosition, boolean isLast, View v, ViewGroup parent) {
        View itemView = super.getChildView(parentPosition, childPosition, isLast, v, parent);
        MyAppBean bean = (MyAppBean) getChild(parentPosition, childPosition);
        try {
            // Reloads ApplicationInfo on each bind; if the package is gone, the exception is
            // printed and the bean keeps its earlier info.
            bean.applicationInfo = mContext.getPackageManager().getApplicationInfo(bean.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (PackageUtil.isExternal(bean.applicationInfo) == true) {
            TextView apkSizeText = (TextView) itemView.findViewById(R.id.apk_size);
            apkSizeText.setText(apkSizeText.getText().toString() + " " + mContext.getString(2131296910));
        }

        Button app_btn = (Button) itemView.findViewById(R.id.app_btn);
        app_btn.setTag(bean.packageName);

        TextView uninstalling = (TextView) itemView.findViewById(R.id.task_state_text);
        if (isShow) {
            mCheckHelper.clearCheck();
            app_btn.setVisibility(View.GONE);
        } else {

            // Packages in the silent-uninstall list show the disabled "uninstalling" button.
            if (PackageUtil.getUnInstallSilenceList().containsKey(bean.packageName) == true) {
                setUninstallView(app_btn, true);
            } else {
                setUninstallView(app_btn, false);
            }
            app_btn.setVisibility(View.VISIBLE);
            uninstalling.setVisibility(View.GONE);
        }

        // Status text applies only to checked apps: silent-uninstall takes priority, then state 10
        // in red, and otherwise it is hidden.
        MyAppBean myb = mHashMap.get(bean.packageName);
        if (myb != null) {
            if (PackageUtil.getUnInstallSilenceList().containsKey(bean.packageName) == true) {
                uninstalling.setText(2131296914);
                uninstalling.setTextColor(Color.BLACK);
                uninstalling.setVisibility(View.VISIBLE);
            } else if (myb.state == 10) {
                uninstalling.setText(2131297103);
                uninstalling.setTextColor(Color.RED);
                uninstalling.setVisibility(View.VISIBLE);
            } else {
                uninstalling.setVisibility(View.GONE);
            }
        } else {
            uninstalling.setVisibility(View.GONE);
        }
        String key = bean.packageName;
        if (mCheckHelper.isChecked(key) == true && isShow == false) {
            //isShow为true时不显示选中图标
            itemView.findViewById(R.id.right_img).setVisibility(View.VISIBLE);
        }
        // The row's check box puts the app in, or takes it out of, the checked list batch uninstall reads.
        CheckBox check = (CheckBox) itemView.findViewById(R.id.right_img);
        check.setChecked(mHashMap.containsKey(key));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns null when the package was not checked, so the same click toggles
                // it in or out.
                if (mHashMap.remove(bean.packageName) == null) {
                    mHashMap.put(bean.packageName, bean);
                }
            }
        });
        return itemView;
    }

    @Override
    String getDesStr(MyAppBean bean) {
        // The version is passed through StringUtil.limitStr with a limit of 7 before formatting.
        return mContext.getString(2131296903, StringUtil.limitStr(bean.version, 7));
    }

    @Override
    void setBtnAction(final MyAppBean bean, final ViewHolder holder) {
        NdWrapAnalytics.onEvent(mContext, 140108);

        holder.app_btn.setTag(bean.packageName);

        // The button is disabled when uninstall starts and re-enabled on finish, failure or
        // cancel; finish and failure log different analytics events.
        PackageUtil.uninstallEx(mContext, bean.packageName, bean.label, new PackageUtil.CallBack() {

            @Override
            public void OnStartUninstall(String packageName) {
                setUninstallView(holder.app_btn, true);
            }

            @Override
            public void OnFinishUninstall(String packageName) {
                setUninstallView(holder.app_btn, false);
                NdWrapAnalytics.onEvent(mContext, 190039);
            }

            @Override
            public void OnFailUninstall(String packageName) {
                setUninstallView(holder.app_btn, false);
                NdWrapAnalytics.onEvent(mContext, 190040);
            }

            @Override
            public void OnCancelUninstall(String packageName) {
                setUninstallView(holder.app_btn, false);
            }
        });

    }

    /**
     * Text, clickability and enabled state are switched together so an uninstalling row can't
     * start a second uninstall.
     */
    private void setUninstallView(Button btn, boolean isUnistalling) {
        if (isUnistalling) {
            btn.setText(2131297145);
        } else {
            btn.setText(2131297143);
        }
        btn.setClickable(!isUnistalling);
        btn.setEnabled(!isUnistalling);
    }

    @Override
    void setBtnText(ViewHolder holder) {

    }

    @Override
    void showItemClickDlg(int group, int child) {
        NdWrapAnalytics.onEvent(mContext, 182039);

        MyAppBean bean = (MyAppBean) getChild(group, child);
        Intent intent = new Intent(mContext, DetailActivity.class);
        // The detail screen is opened by package name under "IDENTIFIER", not by URL.
        intent.putExtra("IDENTIFIER", bean.packageName);
        mContext.startActivity(intent);
       
    }

    @Override
    public View createItemView() {
        View v = mInflater.inflate(2130903353, null);
        return v;
    }

    /**
     * 
     * @param position 第一个可见项的位置
     * @return 该位置所在分组的名称
     */
    public String getTitleByFirstVisibleItem(int position) {
        // Each group takes one header row plus its children, so index is the running row count
        // after each group, e.g. groups of 3 and 2 give 4 and 7: position 2 falls in group 0,
        // position 5 in group 1, and 7 or more returns null.
        int tmpPosition = 0;
        int index = 0;
        Iterator<Map.Entry<String, List<MyAppBean>>> iter = mItem.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<MyAppBean>> entry = iter.next();
            index += entry.getValue().size();
            index++;
            if (index > position) {
                // tmpPosition is the group's place in mItem's iteration order, passed to
                // getGroupName.
                return getGroupName(tmpPosition);
            }
            tmpPosition++;
        }

        return null;
    }

    /**
     * 取消删除框
     */
    public void cancelCheckedList() {
        Iterator<Map.Entry<String, MyAppBean>> iter = mHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, MyAppBean> entry = iter.next();
            // Each checked bean's state is reset to 6 before the map is cleared and the list
            // redrawn.
            entry.getValue().state = 6;
        }
        mHashMap.clear();
        notifyDataSetChanged();
    }

    /**
     * 得到选中的delete列表
     */
    public LinkedHashMap<String, MyAppBean> getCheckedList() {
        // Returns the live map, so changes the caller makes alter this adapter's checked set.
        return mHashMap;
    }
}
