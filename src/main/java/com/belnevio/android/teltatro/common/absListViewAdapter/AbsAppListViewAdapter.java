/*
 * Base adapter for AppBean lists that keeps rows in step with package changes. The constructor
 * subscribes the adapter to four SystemEvent types. onEvent redraws the list when an install,
 * uninstall or app-change event names a package shown in mBeanList, or when the event is flagged
 * as covering several packages.
 */
package com.belnevio.android.teltatro.common.absListViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;

/**
 * 应用展示列表适配器基类
 * @param <H> ViewHolder类型参数
 */
public abstract class AbsAppListViewAdapter<H> extends AbsListViewAdapter<AppBean, H> implements SystemEvent.EventListener {

    /**
     * @param context  上下文
     * @param listView 初始化需要设置的listview
     * @param url      访问的基础链接
     */
    public AbsAppListViewAdapter(Context context, ListView listView, String url){
        super(context, listView, url);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
    }

    @Override
    public void onEvent(final int type, final Intent intent) {
        // With no intent, multi stays false and packName stays null, so the scan below can never
        // match and nothing is redrawn.
        boolean multi = false;
        String packName = null;

        if(intent != null){
            multi = intent.getBooleanExtra("multiple", false);
            packName = intent.getStringExtra("packageName");
        }

        // Only these three types lead to a redraw; an upgrade event is received but falls through
        // here.
        if(type == SystemEventConst.EVENT_TYPE_INSTALL
                || type == SystemEventConst.EVENT_TYPE_UNINSTALL
                || type == SystemEventConst.EVENT_TYPE_APP_CHANGE){
            // A single-package event redraws only when some row's identifier equals the package
            // name. For example, packageName "x.y" redraws only if a bean with identifier "x.y" is
            // listed, and the break stops after the first match.
            if(!multi){
                for (AppBean item : mBeanList) {
                    if(packName != null && packName.equals(item.identifier)){
                        this.notifyDataSetChanged();
                        break;
                    }
                }
            }else{
                // A multi-package event may touch any row, so the list is redrawn without
                // scanning.
                this.notifyDataSetChanged();
            }
        }
    }
}
