package com.belnevio.android.teltatro.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.bean.AppBean;
import com.belnevio.android.teltatro.bean.InstalledAppBean;
import com.belnevio.android.teltatro.business.InstalledAppUpdate;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.widget.ProgressButton;
import com.teltatro.sdk.R;

import java.util.List;

/**
 * Empty view of the upgrade list, shown while no app has an update: a note that all apps are up to
 * date, a row that opens the ignored updates (mUpdateIgnoreLayout, shown by the activity when there
 * are any), and a grid of the recommended apps of the shared guess-you-like list. Registers for
 * package events in getHeadView; clear removes them.
 */
public class UpgradedHeadView implements SystemEvent.EventListener {
    /**
     * True once the empty view has been shown since the activity's last onStart, which sets it back
     * to false; the first show after that redraws the grid and the ignored count.
     */
    public static boolean isEmptyViewShow = false;

    /** Row leading to the ignored updates */
    public View mUpdateIgnoreLayout;

    private Context mContext;
    private List<AppBean> mGuessYouLikeList;
    private TextView mIgnoreText;
    private GridView mGridView;
    private RecommendAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * @param context          the upgrade activity
     * @param listView         the upgrade list this view stands in for while it is empty
     * @param guessYouLikeList the recommended apps; the activity fills it, then calls setAdapter
     */
    public UpgradedHeadView(Context context, ListView listView, List<AppBean> guessYouLikeList) {
        mContext = context;
        mGuessYouLikeList = guessYouLikeList;
    }

    public View getHeadView() {
        FrameLayout headView = new FrameLayout(mContext) {
            @Override
            protected void onVisibilityChanged(View changedView, int visibility) {
                super.onVisibilityChanged(changedView, visibility);
                if (changedView == this && visibility == View.VISIBLE && !isEmptyViewShow) {
                    isEmptyViewShow = true;
                    refresh();
                }
            }
        };
        View.inflate(mContext, R.layout.soft_upgraded_empty_view, headView);

        ImageView tipIcon = (ImageView) headView.findViewById(R.id.upgraded_empty_icon);
        tipIcon.setImageResource(R.drawable.me_tab_no_upgrade);
        TextView tip = (TextView) headView.findViewById(R.id.upgraded_empty_tip);
        tip.setText(R.string.update_no_upgrad_tips);

        mUpdateIgnoreLayout = headView.findViewById(R.id.upgraded_ignore_layout);
        mIgnoreText = (TextView) headView.findViewById(R.id.upgraded_ignore_text);
        mUpdateIgnoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, SoftUpgradedIgnoreActivity.class));
            }
        });

        mGridView = (GridView) headView.findViewById(R.id.upgraded_recommend_grid);
        mAdapter = new RecommendAdapter();
        mGridView.setAdapter(mAdapter);
        // Download progress reaches the buttons in the grid through their resId tags.
        UiHelper.updateAppProgress(mGridView);

        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
        SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
        refresh();
        return headView;
    }

    /**
     * Shows the recommended apps now in the list.
     */
    public void setAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the event listeners and drops any pending redraw.
     */
    public void clear() {
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UPGRADE, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
        SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onEvent(int type, Intent data) {
        // Events may come from any thread; the views are touched on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /**
     * Recounts the ignored updates, as the activity's ignore button does, and redraws the grid so
     * the buttons follow the apps' install states.
     */
    private void refresh() {
        if (mIgnoreText == null) {
            return;
        }
        int ignored = 0;
        for (InstalledAppBean app : InstalledAppUpdate.getMap().values()) {
            if (app.ignore) {
                ignored++;
            }
        }
        mIgnoreText.setText(mContext.getString(R.string.upgrad_ignore_app_num, ignored));
        mAdapter.notifyDataSetChanged();
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        ProgressButton stateView;
    }

    /**
     * One cell per recommended app: tapping it opens the app's detail page, the button downloads
     * or opens the app as its state says.
     */
    private class RecommendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mGuessYouLikeList == null ? 0 : mGuessYouLikeList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGuessYouLikeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.soft_upgraded_empty_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.stateView = (ProgressButton) convertView.findViewById(R.id.btn_state);
                holder.stateView.setFocusable(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AppBean info = mGuessYouLikeList.get(position);
            holder.name.setText(info.name);
            PandaImageHelper.load(holder.icon, info.logo, R.drawable.default_app_icon);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra("URL", info.detailUrl);
                    mContext.startActivity(intent);
                }
            });

            // Cells are recycled, so the button is reset and tagged with this app's resId on every
            // bind.
            final ProgressButton pb = holder.stateView;
            pb.resetButton();
            pb.setTag(info.resId);
            pb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppStateBusiness.excuteFunction(mContext, info, pb);
                    UiHelper.updateAppProgress(mGridView);
                }
            });
            AppStateBusiness.setBtnText(mContext, info, pb);
            return convertView;
        }
    }
}
