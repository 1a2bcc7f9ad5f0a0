/*
 * Shows a scrolling list of trademark rows, each row holding up to three trademarks, loaded page
 * by page from the trademark wall API. initSolomoWithRefreshTrade first has Model prepare
 * solomoSelf, then calls refreshTrade, which requests either the first page or the next page at
 * the current offset. The success callback merges the new items into tradeMarkArray and hands it
 * to the adapter. The scroll listener requests further pages, and onPageVisible reloads from the
 * first page when the "refresh_key" fragment data is true. listViewUtil is created in init and is
 * used by onCreate, setLayout and the callbacks.
 */
package com.teltatro.qbonsdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.teltatro.qbonsdk.R;
import com.teltatro.qbonsdk.adapter.ObjectAdapter;
import com.teltatro.qbonsdk.adapter.TradeMarkAdapter;
import com.teltatro.qbonsdk.data.Const;
import com.teltatro.qbonsdk.data.Model;
import com.teltatro.qbonsdk.solomo.data.BaseResponse;
import com.teltatro.qbonsdk.solomo.data.TradeListData;
import com.teltatro.qbonsdk.solomo.data.TradeMark;
import com.teltatro.qbonsdk.solomo.data.TradeMarkWallResponse;
import com.teltatro.qbonsdk.solomo.trans.ParserTool;
import com.teltatro.qbonsdk.solomo.trans.TradeMarkParser;
import com.teltatro.qbonsdk.util.ApiHandler;
import com.teltatro.qbonsdk.util.ListScrollUpdateUtil;
import com.teltatro.qbonsdk.util.SolomoSelf;
import com.teltatro.qbonsdk.util.ViewUtil;
import com.teltatro.qbonsdk.view.layout.TradeMarkWallLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 트레이드마크 월
 */
public class TradeMarkWallFragment extends BaseFragment {

    private TradeMarkWallLayout layout;
    private TradeMarkAdapter adapter;
    /**
     * Created in the constructor, so the adapter built in setLayout and the paging code here both
     * work on this same list instance.
     */
    private ArrayList<TradeListData> tradeMarkArray;
    private SolomoSelf solomoSelf;
    private ImageLoader imageLoader;
    protected ListScrollUpdateUtil listViewUtil;

    public TradeMarkWallFragment() {
        tradeMarkArray = new ArrayList<TradeListData>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listViewUtil is assigned in init, so init must already have run by this line or it is
        // null.
        listViewUtil.setPreloadCount(Const.TRADE_MARK_PRELOAD_COUNT);
        listViewUtil.setChangeListener(new ListScrollUpdateUtil.ScrollListener() {
            @Override
            public void onRefresh() {
                // A scroll-triggered load passes false, which appends the next page instead of
                // clearing the list.
                initSolomoWithRefreshTrade(false);
            }

            @Override
            public void onShowFastButton(boolean isShow) {
            }
        });
        initSolomoWithRefreshTrade(true);
    }

    /**
     * Returns the offset for the next page as the number of trademarks loaded so far, which is not
     * the number of rows; for example, rows holding 3, 3 and 2 items give "8".
     */
    private String getTradeStart() {
        int count = 0;
        for (TradeListData tradeListData : tradeMarkArray) {
            count += tradeListData.size();
        }
        return String.valueOf(count);
    }


    private void refreshTrade(final boolean isRefresh) {
        String start = String.valueOf(Const.API_START_NUMBER);

        // A full refresh starts at API_START_NUMBER and uses the page-wide progress bar, while
        // paging starts at the loaded item count and shows a progress row in the list.
        if (isRefresh) {
            showProgressBar();
        } else {
            start = getTradeStart();
            listViewUtil.showProgressItem();
        }

        solomoSelf.getTradeMarkWall(start, String.valueOf(Const.TRADE_MARK_WALL_LIMIT), new ApiHandler(getActivity(), this) {
            @Override
            public void onSuccess(String json) {
                dismissProgressBar();
                TradeMarkParser parser = ParserTool.parse(new TradeMarkParser(), json);
                TradeMarkWallResponse response = parser.getParserObject();

                TradeListData tradeRow;
                TradeMark tradeMark;

                if (isRefresh) {
                    dismissProgressBar();
                    // A refresh throws away every row loaded earlier, so the new first page is not
                    // appended after stale data.
                    tradeMarkArray.clear();
                } else {
                    listViewUtil.dismissProgressItem();
                }

                // If the last row has fewer than three items, it is taken off the list so the new
                // items can keep filling it before it is added back, which keeps gaps out of the
                // grid between pages.
                if (tradeMarkArray.size() > 0) {
                    if (tradeMarkArray.get(tradeMarkArray.size() - 1).size() == 3) {
                        tradeRow = new TradeListData();
                    } else {
                        tradeRow = tradeMarkArray.remove(tradeMarkArray.size() - 1);
                    }

                } else {
                    tradeRow = new TradeListData();
                }

                // An empty page marks the list as complete, so scrolling does not keep requesting
                // further pages.
                if (response.getData().size() == 0) {
                    listViewUtil.setUpdateDone(true);
                }

                for (int i = 0; i < response.getData().size(); i++) {
                    tradeMark = response.getData().get(i);
                    // Each time addTrade reports true, the current row is stored and a fresh row
                    // is started for the remaining items.
                    if (tradeRow.addTrade(tradeMark)) {
                        tradeMarkArray.add(tradeRow);
                        tradeRow = new TradeListData();
                    }
                }

                // 다 채워지지 않은 마지막 행도 추가한다.
                if (tradeRow.size() > 0) {
                    tradeMarkArray.add(tradeRow);
                }

                adapter.setList(tradeMarkArray);
                // The request flag is cleared on both success and failure, so a later scroll can
                // start another load.
                listViewUtil.setRequest(false);
            }

            @Override
            public void onFail(BaseResponse response) {
                dismissProgressBar();
                if (!isRefresh) {
                    listViewUtil.dismissProgressItem();
                }
                listViewUtil.setRequest(false);
                showSimpleDialog(response.getMessage());
            }
        });
    }

    private void initSolomoWithRefreshTrade(final boolean isRefresh) {

        // solomoSelf is prepared by Model before any request, and refreshTrade runs only from the
        // callback.
        Model.getInstance().initSolomoWithSelf(
                solomoSelf, new Model.SolomoSelfInitListener() {
                    @Override
                    public void call() {
                        refreshTrade(isRefresh);
                    }
                });
    }

    @Override
    public ViewGroup getLayout() {
        return layout;
    }

    @Override
    protected void setLayout() {
        layout = new TradeMarkWallLayout(getActivity());
        layout.titleText.setText(context.getString(R.string.qbon_title_trade_mark));
        ViewUtil.setMenuLayout(this, layout.menuLayout);
        layout.menuHeightLayout.setVisibility(View.VISIBLE);
        listViewUtil.setParams(layout.listView);

        adapter = new TradeMarkAdapter(getActivity(), tradeMarkArray);
        adapter.setImageLoader(imageLoader);
        layout.listView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        adapter.setAdapterListener(new ObjectAdapter.ObjectAdapterListener() {
            @Override
            public void onItemClick(Object object) {
                TradeMark tradeMark = (TradeMark) object;

                HashMap<String, Object> fragmentData = new HashMap<String, Object>();
                // The brand id and name go to the offer list screen under these keys in its
                // fragment data.
                fragmentData.put("trade_wall_search_id", tradeMark.getBrandId());
                fragmentData.put("trade_wall_title_name", tradeMark.getName());

                TradeMarkOfferListFragment fragment = new TradeMarkOfferListFragment();
                fragment.setFragmentData(fragmentData);

                fragmentState.onChange(TradeMarkWallFragment.this, fragment);
            }
        });

        layout.closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button closes every fragment, not just this one.
                fragmentState.onFragmentAllClose();
            }
        });
    }

    @Override
    protected void init() {
        model.setCurrentMenu(INDEX_TRADEWALL);
        solomoSelf = Model.getInstance().getSolomoSelf(context, solomoSelf);
        imageLoader = model.getImageLoader(context, R.drawable.qbon_img_list);

        listViewUtil = new ListScrollUpdateUtil(context);
        // Seeds "refresh_key" with false so the Boolean cast in onPageVisible never unboxes null,
        // which would throw a NullPointerException.
        getFragmantData().put("refresh_key", false);
    }

    @Override
    protected void onPageVisible() {
        model.setCurrentMenu(INDEX_TRADEWALL);
        imageLoader = model.getImageLoader(context, R.drawable.qbon_img_list);
        // The loader is fetched again and given to the adapter each time the page becomes visible.
        adapter.setImageLoader(imageLoader);
        boolean isRefresh = (Boolean) getFragmantData().get("refresh_key");

        listViewUtil.setSelectionFromTop();
        if (isRefresh) {
            // Clearing the done flag lets paging resume after an earlier empty page had stopped
            // it.
            listViewUtil.setUpdateDone(false);
            initSolomoWithRefreshTrade(true);
        }

        // The flag is reset after it is read, so a reload happens once per request and not on
        // every later visit.
        getFragmantData().put("refresh_key", false);
    }

    @Override
    protected void onPageInVisible() {
    }
    public void topClick(){
        listViewUtil.setListViewToTop();
    }

}
