/*
 * Binds a list of check results to rows, each showing the installed app's icon, its name and a
 * button. For results with status 1, the button is labelled and a tap starts an uninstall. On
 * non-rooted devices the tap calls PackageUtil.uninstall. On rooted ones it calls uninstallEx with
 * callbacks that disable the button and hold isUnistalling while the uninstall runs. The tapped
 * app is kept in the static removeBean, which CheckedListActivity's removal receiver reads through
 * getRemoveBean. setList only swaps the backing list, so callers follow it with
 * notifyDataSetChanged.
 */
package com.belnevio.android.teltatro.more;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.CheckResultBean;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.belnevio.android.pandaspace.util.jni.RootUtil;

import java.util.List;

public class AppCheckedResultAdapter extends BaseAdapter {
    
    /**
     * Backing list, read directly by getCount and getItem, so it must not be null.
     */
    private List<CheckResultBean> mResult;
    
    private Context mContext;
    
    /**
     * Static, so it is shared across all adapter instances and outlives this one. It is set on
     * each status-1 tap and reset only through clearRemoveBean.
     */
    private static AppBean removeBean ;
    
    private CheckResultBean checkBean ;
    
    public AppCheckedResultAdapter(List<CheckResultBean> _result, Context context) {
        mResult = _result;
        mContext = context;
       
    }
    
    @Override
    public int getCount() {
        return mResult.size();
    }

    @Override
    public Object getItem(int position) {
        return mResult.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change when setList replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder hold = null;
        // A new row is inflated and its views are cached in a holder stored as the tag. Recycled
        // rows reuse that holder, and setData rebinds it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(2130903113, null);
            hold = new ViewHolder();
            hold.appIco = (ImageView) convertView.findViewById(2131231006);
            hold.appName = (TextView) convertView.findViewById(2131231008);
            hold.btnProgress = (ProgressButton)convertView.findViewById(2131231007);
            convertView.setTag(hold);
        } else {
            hold = (ViewHolder) convertView.getTag();
        }
        if (hold != null) {
            setData(hold, mResult.get(position));
        }
        return convertView;
    }
    
    class ViewHolder {
        ImageView appIco;
        TextView appName;
        ProgressButton  btnProgress;

    }
    
    public void setData(final ViewHolder hold, final CheckResultBean result){
        // The AppBean is rebuilt on every bind from the result, and a tap hands it to removeBean.
        final AppBean bean = new AppBean();
        bean.downloadUrl = result.downloadUrl;
        bean.resId = result.resId;
        bean.identifier = result.packageName;
        bean.name = result.appName;
        // If the package is not installed, the exception is printed and the icon is cleared.
        try {
            // The icon is looked up by package name through PackageManager.
            Drawable icon = mContext.getPackageManager().getApplicationIcon(result.packageName);
            hold.appIco.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            hold.appIco.setImageDrawable(null);
            e.printStackTrace();
        }
       hold.btnProgress.setTag(result.resId);
       hold.appName.setText(result.appName);
       // Only status 1 gets this label; other statuses leave the button's text as it is.
       if(result.status==1){
           hold.btnProgress.setText(2131298044);
       }
       hold.btnProgress.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // isUnistalling is one flag for the whole adapter, so while a rooted uninstall
                // runs, taps on every row are ignored.
                if (!isUnistalling) {
                    // Only status 1 acts; every other status falls through to default and does
                    // nothing.
                    switch (result.status) {
                    case 1:
                        NdWrapAnalytics.onEvent(mContext, 160048);
                        // The non-rooted path passes no callbacks, so the button stays enabled and
                        // isUnistalling stays false.
                        if (!RootUtil.isPhoneRoot()) {
                            PackageUtil.uninstall(mContext, result.packageName);
                        } else {
                            PackageUtil.isDefaultString = false;
                            PackageUtil.uninstallEx(mContext, result.packageName, result.appName, new PackageUtil.CallBack() {
                                
                                @Override
                                public void OnStartUninstall(String name) {
                                    // The button is disabled for the duration of the uninstall.
                                    // Fail and Cancel restore the label and re-enable it, while
                                    // Finish only clears the flag.
                                    hold.btnProgress.setText(2131297145);
                                    hold.btnProgress.setClickable(false);
                                    isUnistalling = true;
                                }
                                
                                @Override
                                public void OnFinishUninstall(String name) {
                                    isUnistalling = false;
                                }
                                
                                @Override
                                public void OnFailUninstall(String name) {
                                    hold.btnProgress.setText(2131298044);
                                    hold.btnProgress.setClickable(true);
                                    isUnistalling = false;
                                }
                                
                                @Override
                                public void OnCancelUninstall(String name) {
                                    hold.btnProgress.setText(2131298044);
                                    hold.btnProgress.setClickable(true);
                                    isUnistalling = false;
                                }

                            });
                        }
                        // Recorded after either uninstall call returns, so removeBean holds the
                        // last tapped app even if that uninstall later fails or is cancelled.
                        removeBean = bean;
                        checkBean = result;
                        break;
                    default:
                        break;
                    }
                }
            }
            
            
        });
       }
    private boolean isUnistalling = false;
    /**
     * The view is not refreshed here; the caller must call notifyDataSetChanged.
     */
    public void setList(List<CheckResultBean> list){
        this.mResult = list;
    }
    
    public static  AppBean getRemoveBean(){
        return removeBean;
    }
    public static void clearRemoveBean(){
        removeBean = null;
    }
    
}
