/*
 * Binds a list of OnekeyBean entries to ListView rows and tracks which of them are still queued
 * for a batch download. The constructor copies every entry into downloadList, so all apps start
 * queued. Each row's ProgressButton click runs AppStateBusiness.excuteFunction, then removes the
 * bean from downloadList and adds it back only when getBtnState reports 9 or 7. The caller reads
 * the live list through getDownloadList, and setListView supplies the list that a click's progress
 * refresh works on.
 */
package com.belnevio.android.teltatro.guid;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.OnekeyBean;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.pandaimage.RemoteImage;
import com.belnevio.android.teltatro.widget.ProgressButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导，一键安装Adapter
 * @file AppsAdapter.java
 */
public class AppsAdapter extends BaseAdapter{

    /**
     * The caller's list, held by reference; row positions index straight into it.
     */
    private List<OnekeyBean> mList;
    private Context mContext;
    private ListView mListView;
    private DataChanged changedListener;
    
    /** 待下载的应用列表 */
    private List<AppBean> downloadList;
    /**
     * The listener is only stored, because DataChanged declares no methods; InitList runs here so
     * downloadList exists before any row is bound.
     */
    public AppsAdapter(List<OnekeyBean> list, Context context, DataChanged listener) {
        mList = list;
        mContext = context;
        changedListener = listener;
        InitList();
    }
    
    /**
     * Rebuilds downloadList as a fresh copy of mList, which queues every app; calling it again
     * discards the changes made by clicks, and an empty mList gives an empty queue.
     */
    public void InitList(){
    	downloadList = new ArrayList<AppBean>();
    	
    	for(int i= 0 ;i<mList.size();i++){
    		downloadList.add(mList.get(i));
    	}
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
       return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position, so ids are not stable if mList changes order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        ViewHolder hold;
        // Standard holder recycling: views are looked up once per inflated row and cached in the
        // tag, so scrolling reuses them without repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater. from(mContext) .inflate(R.layout.guide_all_install_item, null);
            hold = new ViewHolder();
            hold.appIco = (ImageView) convertView.findViewById(R.id.guide_oneKey_ico);
            hold.appName = (TextView) convertView.findViewById(R.id.guide_oneKey_name);
            hold.appSize = (TextView) convertView.findViewById(R.id.guide_oneKey_size);
            hold.appIntro = (TextView) convertView.findViewById(R.id.guide_oneKey_intro);
            hold.app_btn = (ProgressButton) convertView.findViewById(R.id.guide_oneKey_download);
            convertView.setTag(hold);
        } else {
            hold = (ViewHolder) convertView.getTag();
        }
        // Guards against a recycled view whose tag is not a ViewHolder cast result of null.
        if (hold != null) {
            setData(hold, position);
        }
        return convertView;
    }

    public void setListView(ListView list) {
        mListView = list;
    }

    /**
     * Fills one row from mList at position; the bean and holder are final because the click
     * listener below captures them.
     */
    public void setData(final ViewHolder hold, int position) {
    	final OnekeyBean bean = mList.get(position);
        
    	// 设置Logo图片
        RemoteImage logoImage = RemoteImage
                .getRemoteImage(bean.logo);
        PandaImageHelper.load(hold.appIco, logoImage, R.drawable.ic_default_logo);
        
        hold.appName.setText(bean.name);   
        hold.appSize.setText(Html.fromHtml(mContext.getResources().getString(R.string.guid_app_from,bean.size,bean.number)));         
        hold.appIntro.setText(bean.intro);
        
        // A focusable button inside a ListView row keeps the row itself from receiving clicks, so
        // focus is turned off here.
        hold.app_btn.setFocusable(false);
        // The row may be recycled from another app, so the button state is cleared before this
        // bean's text and progress are applied.
        hold.app_btn.resetButton();
        hold.app_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 执行应用程序
                AppStateBusiness.excuteFunction(mContext, bean, hold.app_btn);
                
                // 刷新基本信息
                UiHelper.updateAppProgress(mListView);
                
                /**更新待下载列表**/
                //如果存在改应用，先去除
                if (downloadList.contains(bean)) {
                	// Removing first and re-adding only for the matching states keeps each bean in
                	// the queue at most once, whatever state it had before the click.
                	downloadList.remove(bean);
                }
                // The state is read after excuteFunction, so it reflects the action the click just
                // started.
                int state = AppStateBusiness.getBtnState(mContext, bean);
                if((state == 9) || (state == 7)){
                	if (!downloadList.contains(bean)) {
                    	downloadList.add(bean);
                    }
                }	
            }
        });

         // The text, the resId tag and the progress refresh are applied in this order on every
         // bind, so a recycled button shows this bean's state and not the previous one's.
         AppStateBusiness.setBtnText(mContext, bean, hold.app_btn);
         hold.app_btn.setTag(bean.resId);
         UiHelper.updateAppProgress(hold.app_btn);
    }
    
    class ViewHolder {
        ImageView appIco;
        TextView appName;
        TextView appSize;
        TextView appIntro;
        ProgressButton app_btn;  
    }
    
    /**
     * Returns the live list, not a copy, so the activity sees the clicks made up to the moment it
     * reads it.
     */
    public List<AppBean> getDownloadList(){
    	return downloadList;
    }
    
    public interface DataChanged{

    }
    
}
