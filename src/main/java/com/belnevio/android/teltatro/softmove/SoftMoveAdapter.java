/*
 * List adapter for one tab. The boolean given to the constructor chooses its list: true loads
 * SoftUtil.getSDCardAppList and false loads getPhoneCanMoveAppList. It registers itself for
 * install, uninstall and upgrade events when constructed and reloads the list on each one, so its
 * owner must call unregisterSystemEvent when it is done with it. Each row shows an icon fetched
 * through an ImageDownloader keyed by package name, plus the app's name and size, and a button
 * that passes the package name to SoftUtil.showInstalledAppDetails.
 */
package com.belnevio.android.teltatro.softmove;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.manage.ImageDownloader;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.data.PackageUtil;
import com.belnevio.android.teltatro.util.ui.BitmapUtil;
import com.teltatro.sdk.R;

import java.util.List;

public class SoftMoveAdapter extends BaseAdapter implements SystemEvent.EventListener {
    /**
     * Chooses the list loaded in initData and the analytics id sent on click.
     */
    protected boolean phoneToSD;
    protected LayoutInflater mInflater;
    private Context mContext;
    protected PackageManager mPM;
    /**
     * One downloader per adapter. Its provider below reads icons from the PackageManager and does
     * not fetch them over the network.
     */
    private final ImageDownloader imageDownloader = new ImageDownloader();
    private List<InstalledAppBean> appList;

    /**
     * Registers for events before the fields are set. initData runs last so that appList is filled
     * before getCount can be called.
     */
    public SoftMoveAdapter(Context context,boolean flag) {
        mContext = context;
        registerSystemEvent();
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        phoneToSD = flag;
        mPM = mContext.getPackageManager();
        imageDownloader.setBitmapProvider(new ImageDownloader.BitmapProvider() {

            @Override
            public Bitmap getBitmap(String key, ImageDownloader.Mode mode) {
                Bitmap bitmap = null;
                try {
                    // The key is the package name passed in by getView.
                    Drawable iconDrawable = mPM.getApplicationIcon(key);
                    bitmap = BitmapUtil.drawableToBitmap(iconDrawable);
                } catch (PackageManager.NameNotFoundException e) {
                    bitmap = new BitmapDrawable().getBitmap();
                }
                return bitmap;
            }
        });
        initData();
    }

    private void registerSystemEvent() {
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
    }

    /**
     * The activity calls this before each rebuild and in onDestroy. Without it, dropped adapters
     * would keep reloading on every event.
     */
    public void unregisterSystemEvent() {
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
    }

    /**
     * Replaces the whole list on each call and tells attached views to redraw.
     */
    private void initData() {
        if (phoneToSD) {
            appList = SoftUtil.getSDCardAppList(mContext);
        } else {
            appList = SoftUtil.getPhoneCanMoveAppList(mContext);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses recycled rows and looks up the child views again on each bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.a_nd_application_list_item, null);
        }
        final InstalledAppBean app = appList.get(position);
        ImageView appIcon = (ImageView) convertView.findViewById(R.id.item_picture);
        TextView appName = (TextView) convertView.findViewById(R.id.item_name);
        TextView appSize = (TextView) convertView.findViewById(R.id.item_size);
        Button appmoveBtn = (Button) convertView.findViewById(R.id.item_mamage_btn);
        imageDownloader.download(app.packageName, appIcon);
        appName.setText(app.name);
        appSize.setText(app.size);
        // The button label comes from where the app is installed now, not from phoneToSD.
        if (PackageUtil.isExternal(app.packageInfo.applicationInfo)) {
            appmoveBtn.setText(R.string.soft_manage_move_back);
        } else {
            appmoveBtn.setText(R.string.soft_manage_move);
        }
        // A new listener is attached on each bind so a recycled row acts on its current app.
        appmoveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NdWrapAnalytics.onEvent(mContext, phoneToSD ? 182040 : 182041);
                SoftUtil.showInstalledAppDetails(mContext, app.packageName);
            }
        });
        return convertView;
    }

    @Override
    public void onEvent(int eventType, Intent data) {
        // Any of the three registered event types triggers a full reload; data is not used.
        initData();
    }
}
