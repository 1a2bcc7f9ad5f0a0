/*
 * Binds the shared boot app list to rows and turns a tap on a row or on its toggle into a
 * boot-start change. Without root, a dialog is shown and nothing changes. With root, a worker
 * thread calls SafeUtil.forbidBootStart for the app's first component and posts the outcome to a
 * main-thread Handler. The handler flips the app's boot state and changed flag on success, or
 * shows a toast on failure, then rebinds the rows. stateIsChange tells BootActivity a report may
 * be due, and the two comparators give the list its sort orders.
 */
package com.belnevio.android.teltatro.manage.speedup.boot;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.activity.customdialog.SystemAlertDialog;
import com.belnevio.android.teltatro.manage.cacheclean.bean.SafeCenterAppBean;
import com.belnevio.android.teltatro.manage.cacheclean.util.SafeUtil;
import com.belnevio.android.teltatro.manage.cacheclean.util.SystemUtil;

import java.util.Comparator;
import java.util.List;

public class BootAdapter extends BaseAdapter {

    private Context mContext;

    private List<SafeCenterAppBean> bootList;

    private LayoutInflater mInflater;
    
    private ListView bootListView;
    
    private SystemAlertDialog dialog;
    
    /**
     * Shown while a worker thread changes the boot state; it is not cancelable, so only the
     * handler dismisses it.
     */
    private ProgressDialog waitDialog;
    
    // 状态是否有更改
    private boolean stateIsChange = false;
    
    /**
     * Created when BootActivity.initView builds the adapter, so it runs on the main thread and may
     * touch views and the list. Worker threads send results here with arg1 set to 1 for success
     * and arg2 set to the row position.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                SafeCenterAppBean bean = bootList.get(msg.arg2);
                if (msg.arg1 == 1) {
                    if (bean.getBootStart()) {
                        NdWrapAnalytics.onEvent(mContext, 182135);
                        bean.setBootStart(false);
                    } else {
                        NdWrapAnalytics.onEvent(mContext, 182136);
                        bean.setBootStart(true);
                    }
                    // The changed flag flips with each successful toggle, so switching an app off
                    // and back on leaves it false, and that app is not reported.
                    if (bean.isChanged()) {
                        bean.setChanged(false);
                    } else {
                        bean.setChanged(true);
                    }
                } else if (bean.getBootStart()) {
                    Toast.makeText(mContext, R.string.boot_boot_set_fail,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.boot_boot_eliminate_fail,
                            Toast.LENGTH_SHORT).show();                    
                }
                break;
            }
            stateIsChange = true;
            if (waitDialog.isShowing()) {
                waitDialog.dismiss();
            }
            // Rebinding makes each row's toggle match its bean again, whatever the tap did to it.
            notifyDataSetChanged();
        }

    };
    
    public BootAdapter(Context context, List<SafeCenterAppBean> list) {
        this.mContext = context;
        this.bootList = list;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog = new SystemAlertDialog.Builder(context)
                .setTitle(R.string.boot_dialog_title)
                .setMessage(R.string.boot_dialog_content)
                .setPositiveButton(R.string.ok, null)
                .create();
        waitDialog = getComProDialog(context, false);
    }
    
    public boolean getStateChange() {
        return stateIsChange;
    }
    
    @Override
    public int getCount() {
        return bootList.size();
    }

    @Override
    public Object getItem(int position) {
        return bootList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled: a new row stores its views in a ViewHolder tag, and a reused row
        // reads them back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.boot_list_item, null);
            
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.appName = (TextView) convertView.findViewById(R.id.app_name);
            holder.appDetail = (TextView) convertView.findViewById(R.id.app_info);
            holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_btn);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        SafeCenterAppBean app = bootList.get(position);
        holder.image.setImageDrawable(app.getAppIcon());
        holder.appName.setText(app.getName());
        
        // A ratio of 0, which includes apps with no server data, shows no text. Otherwise the
        // ratio is truncated to a whole percent, so 0.456 shows as 45%.
        if (app.getDisableRatio() <= 0) {
            holder.appDetail.setText("");
        } else {
            int ratio = (int) (app.getDisableRatio() * 100);
            holder.appDetail.setText(mContext.getString(R.string.boot_boot_disable, ratio + "%"));
        }
        
        // Reset from the bean on every bind, since a recycled toggle may carry another row's
        // state; the click, not the checked change, drives the work.
        holder.toggleButton.setChecked(app.getBootStart());
        
        holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {    
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        
        holder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without root, nothing changes, and notifyDataSetChanged rebinds the rows so the
                // toggle's own flip is undone.
                if (!SystemUtil.hasRootPermission()) {
                    dialog.show();
                    notifyDataSetChanged();
                } else {
                    // Guards against a position past the end of the list.
                    if (bootList != null && bootList.size() > 0 && bootList.size() >= position + 1) {
                        final SafeCenterAppBean appBean = bootList.get(position);
                        waitDialog.show();
                        Thread th = new Thread() {
                           @Override
                            public void run() {                   
                               // Only the first component name is used; an app with an empty
                               // component list would throw in this thread.
                               String componentName = SafeUtil.getComponentNameStr(appBean.getComponentNames().get(0));
                               // The current boot state is passed so forbidBootStart can act on
                               // it; its result goes back to the handler as arg1.
                               boolean success = SafeUtil.forbidBootStart(mContext, appBean.getBootStart(), componentName);
                               Message msg = new Message();
                               msg.what = 0;
                               msg.arg1 = success ? 1 : 0;
                               msg.arg2 = position;
                               handler.sendMessage(msg);
                            } 
                        };
                        th.start();

                    }
                }
                
            }
        });
        
        return convertView;
    }
    
    /**
     * Orders apps with boot start enabled before disabled ones. Equal states compare as 0, so a
     * stable sort keeps their earlier order.
     */
    public static final class ComparatorValues implements Comparator<SafeCenterAppBean>{
        @Override
        public int compare(SafeCenterAppBean object1, SafeCenterAppBean object2) {
            final boolean m1 = object1.getBootStart();
            final boolean m2 = object2.getBootStart();
            return m1 == m2 ? 0 : m1 ? -1 : 1;
        }
    }
    
    /**
     * Orders higher disable ratios first; equal ratios compare as 0.
     */
    public static final class DisableComparatorValues implements Comparator<SafeCenterAppBean>{
        @Override
        public int compare(SafeCenterAppBean object1, SafeCenterAppBean object2) {
            final float m1 = object1.getDisableRatio();
            final float m2 = object2.getDisableRatio();
            return m1 == m2 ? 0 : m1 > m2 ? -1 : 1;
        }
    }
    
    /**
     * Row taps repeat the toggle's click logic, so tapping anywhere on a row starts the same root
     * check and worker.
     */
    public void setListView(ListView listView) {
        bootListView = listView;
        
        bootListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (!SystemUtil.hasRootPermission()) {
                    dialog.show();
                    notifyDataSetChanged();
                } else {
                    if (bootList != null && bootList.size() > 0 && bootList.size() >= position + 1) {
                        final SafeCenterAppBean appBean = bootList.get(position);
                        waitDialog.show();
                        Thread th = new Thread() {
                           @Override
                            public void run() {                   
                               String componentName = SafeUtil.getComponentNameStr(appBean.getComponentNames().get(0));
                               boolean success = SafeUtil.forbidBootStart(mContext, appBean.getBootStart(), componentName);
                               Message msg = new Message();
                               msg.what = 0;
                               msg.arg1 = success ? 1 : 0;
                               msg.arg2 = position;
                               handler.sendMessage(msg);
                            } 
                        };
                        th.start();

                    }
                }
                
            }
        });
    }
    
    /**
     * With cancel set to false, the back key cannot close the dialog, which leaves the handler to
     * dismiss it.
     */
    public ProgressDialog getComProDialog(Context context, boolean cancel){
        
        ProgressDialog mComProDialog;
        
        mComProDialog = new ProgressDialog(context);
        mComProDialog.setMessage("處理中，請稍候...");
        mComProDialog.setCancelable(cancel);
        return mComProDialog;
    }
    
    class ViewHolder {
        ImageView image;
        TextView appName;
        ToggleButton toggleButton;
        RelativeLayout contentLayout;
        TextView appDetail; 
    }

}
