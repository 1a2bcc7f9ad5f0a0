/*
 * Records come from MessageProvider on an AsyncTask and are copied into mList, which the inner
 * adapter reads directly, so the list and adapter share that one field. Loading runs once on
 * create, again when the pull-to-refresh list reports state 1, and on each NOTIFY_CHANGED event.
 * Tapping a row marks it read both in memory and through MessageBusiness, then opens
 * MessageDetailActivity with the row's detailUrl. mList is only changed inside onPostExecute, on
 * the main thread.
 */
package com.belnevio.android.teltatro.message;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnevio.android.teltatro.Teltatro;
import com.belnevio.android.teltatro.activity.base.NdAnalyticsActivity;
import com.belnevio.android.teltatro.common.util.ActionBarUtility;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.util.content.DateUtil;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshListView;
import com.teltatro.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists messages from MessageProvider and reloads them on pull-to-refresh or on a notify-changed
 * event. When opened with the "isFromNotification" extra, Back and the action-bar back call
 * Teltatro.activityExit instead of only finishing.
 */
public class MessageListActivity extends NdAnalyticsActivity implements
        SystemEvent.EventListener {

    private PullToRefreshListView mListView;
    private FrameLayout mFrameLayout; // 主布局文件
    private LoadingView mLoadView; // 加载等待View
    /**
     * Read from the intent in initViews; a missing extra means false, and it picks between
     * Teltatro.activityExit and a plain finish.
     */
    private boolean isFromNotification;
    
    ListViewMessageAdapter mAdapter;

    /**
     * Backing list for the adapter; it is cleared and refilled in place and never reassigned, so
     * the adapter always sees the current rows.
     */
    List<MessageBean> mList = new ArrayList<MessageBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Added before initViews and removed in onDestroy.
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_NOTIFY_CHANGED, this);
        initViews();
    }

    /**
     * Back while a WaitingView is showing dismisses it and finishes. Back otherwise calls
     * Teltatro.activityExit and then passes the key to the superclass when opened from a
     * notification, or finishes otherwise. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK && WaitingView.isShow()) {
            WaitingView.cancelProgress();
            result = true;
            finish();
        }else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFromNotification) {
                Teltatro.activityExit(this);
                result = super.onKeyDown(keyCode, event);
            }else {
                finish();
                result = true;
            }
        }else {
            result  = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    private void initActionBar() {
        ActionBarUtility.initTitle(this, R.string.app_name,
                new ActionBarUtility.OnBackListener() {
                    @Override
                    public void onBackFinish() {
                        if(isFromNotification){
                            Teltatro.activityExit(MessageListActivity.this);
                        }else {
                            MessageListActivity.this.finish();
                        }
                    }
                });
    }

    private void initViews() {
        try {
            isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
            initActionBar();
            mFrameLayout = (FrameLayout) findViewById(R.id.detail_fl);
            mListView = (PullToRefreshListView) findViewById(R.id.list);
            mAdapter = new ListViewMessageAdapter(this);
            mListView.setAdapter(mAdapter);
            mListView.setListener(new PullToRefreshListView.P2RListViewStateListener() {

                @Override
                public void onStateChanged(int state) {
                    MessageListActivity.this.onListViewStateChanged(state);
                }
            });
            // Converts the clicked position into an index into mList by subtracting header rows;
            // with one header, position 3 becomes index 2.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    int idx = position;
                    final int headerCount = mListView.getHeaderViewsCount();
                    final int footCount = mListView.getFooterViewsCount();
                    if (headerCount > 0 || footCount > 0) {
                        idx = position - headerCount;
                    }

                    // Header and footer positions fall outside 0..size-1 and are skipped.
                    if (idx >= 0 && idx < mList.size()) {
                        final MessageBean bean = mList.get(idx);
                        final String url = bean.detailUrl;
                        // The row is marked read before the detail opens, and even when its
                        // detailUrl is empty and nothing opens.
                        updateNewState(bean);
                        if (!StringUtil.isNullOrEmpty(url)) {
                            startDetailActivity(url);
                        }
                    }
                }
            });
            mLoadView = new LoadingView(this);
            mFrameLayout.addView(mLoadView.getView());
            request();
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }

    /**
     * Only state 1 starts a reload; every other state is ignored.
     */
    protected void onListViewStateChanged(int state) {
        switch (state) {
            case 1:
                request();
                break;
            default:
                break;
        }
    }

    /**
     * Re-adds the loading view if an earlier load removed it, looking it up by its fixed id. It
     * then loads records on a background thread, and in onPostExecute on the main thread replaces
     * the list's rows with them and tells the adapter, so overlapping loads leave one copy.
     */
    private void request() {
        final View loadingView = mLoadView.getView();
        loadingView.setId(2004318071);
        // The lookup by the id just assigned keeps the same loading view from being added to the
        // frame layout a second time when an earlier load did not remove it.
        if (mFrameLayout.findViewById(mLoadView.getView().getId()) == null) {
            mFrameLayout.addView(loadingView);
        }
        mLoadView.showViewLoading();
        new AsyncTask<String, Intent, List<MessageBean>>() {
            protected List<MessageBean> doInBackground(String... params) {
               return MessageProvider.getInstance(MessageListActivity.this).findRecords();
            };

            protected void onPostExecute(List<MessageBean> result) {
                mList.clear();
                // A null result leaves mList empty, which makes notifyList show the no-message
                // notice.
                if(result != null){
                    mList.addAll(result);
                }
                notifyList();
            }
        }.execute();
    }
    
    /**
     * Refreshes the adapter, ends the pull-to-refresh loading state, then removes the loading view
     * when there are rows or turns it into the no_message notice when there are none.
     */
    private void notifyList() {
        if (mList != null) {
            mAdapter.notifyDataSetChanged();
            mListView.onLoadingComplete();
            if (mList.size() > 0) {
                mFrameLayout.removeView(mLoadView.getView());
            }else {
                mLoadView.showNotice(getString(R.string.no_message), null);
            }
        }
    }

    private void startDetailActivity(String url) {
        final Intent intent;
        intent = new Intent(this, MessageDetailActivity.class);
        intent.putExtra("URL", url);
        this.startActivity(intent);
    }

    /**
     * Only isNew == 0 counts as unread; it is set to 1 in memory and updateNum is called once, so
     * a second tap on the same row does not call it again.
     */
    private void updateNewState(MessageBean mb) {
        if (mb != null) {
            if (mb.isNew == 0) {
                mb.isNew = 1;
                MessageBusiness.getInstance().updateNum(this, mb.mId);
            }
        }
    }
    
    /**
     * Reads the outer mList directly, and each row's id is its position.
     */
    class ListViewMessageAdapter extends BaseAdapter {
        public Context mContext;

        public ListViewMessageAdapter(Context ctx) {
            mContext = ctx;
        }

        public int getCount() {
            return mList.size();
        }

        public MessageBean getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its ViewHolder tag when given, so findViewById runs only on
         * inflation. Backgrounds follow position: 3 rows get first, mid, last. A single row is
         * both first and last, and the first branch wins, giving bg_first with bottom padding 0.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.list_message_item, null);
                holder = new ViewHolder();
                holder.iconView = ((ImageView) convertView.findViewById(R.id.icon));
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                holder.nameView = (TextView) convertView.findViewById(R.id.app_name_txt);
                holder.timeView = (TextView) convertView.findViewById(R.id.message_time);
                holder.newView = (TextView) convertView.findViewById(R.id.new_flag);
                holder.layoutView = (RelativeLayout)convertView.findViewById(R.id.list_ll);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag(); 
            }
            if (position == 0) {
                holder.layoutView.setBackgroundResource(R.drawable.bg_first);
                convertView.setPadding(10, 10, 10, 0);
            }else if(position == getCount() - 1){
                holder.layoutView.setBackgroundResource(R.drawable.bg_last);
                convertView.setPadding(10, 1, 10, 10);
            }else {
                holder.layoutView.setBackgroundResource(R.drawable.bg_mid);
                convertView.setPadding(10, 1, 10, 0);
            }
            
            final MessageBean info = getItem(position);
            holder.nameView.setText(info.title);
            // The summary is parsed as HTML so its markup shows as styled text.
            holder.contentView.setText(Html.fromHtml(info.summary));
            // The stored time string is parsed to a date by DateUtil and formatted for display by
            // UiHelper.
            holder.timeView.setText(UiHelper.convertTimeToString(mContext, DateUtil.parseToDate(info.time)));
            // The new flag shows only for isNew == 0; INVISIBLE keeps its space so rows line up.
            if (info.isNew == 0) {
                holder.newView.setVisibility(View.VISIBLE);
            }else {
                holder.newView.setVisibility(View.INVISIBLE);
            }

            PandaImageHelper.load(holder.iconView, info.iconUrl, R.drawable.loop_img_fail_default);
            return convertView;
        }
        
    }

    /**
     * Caches a row's child views on the row through its tag.
     */
    class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView contentView;
        public TextView timeView;
        public RelativeLayout layoutView;
        public TextView newView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_NOTIFY_CHANGED, this);
    }

    /**
     * Only NOTIFY_CHANGED reloads the list; the intent data is not used.
     */
    @Override
    public void onEvent(int eventType, Intent data) {
        if (eventType == SystemEventConst.EVENT_TYPE_NOTIFY_CHANGED) {
            request();
        }
    }
}
