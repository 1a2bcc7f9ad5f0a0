/*
 * Paged-loading base adapter bound to one ListView. request builds the next URL from mUrl, either
 * a page number through UrlManager or an "index" query value, and hands it to doRequest(String)
 * for a subclass to fetch. The subclass reports back through appendData or notifyRequestError.
 * mCurrentStatus decides what the LoadingView and ListFooterView show: 0 loading, 1 no data, 2
 * error, 3 pull refresh, -1 complete, -2 after reset. onScroll requests the next page near the
 * list end, and onScrollStateChanged tracks flinging so rows can bind lighter content while
 * moving.
 */
package com.belnevio.android.teltatro.common.absListViewAdapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.view.ListFooterView;
import com.belnevio.android.teltatro.common.view.LoadingView;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 适用于ListView和GridView的带分页加载的数据适配器的基类
 * 
 * @param <B>  bean的类型
 * @param <H> ViewHolder的类型
 */
public abstract class BaseAbsListViewAdapter<B, H> extends BaseAdapter implements AbsListView.OnScrollListener {
    
    /**
     * Receives positions from onScroll, with header and footer rows taken out of the total count.
     */
    public interface VisibleItemListener {
        void firstVisibleItem(int firstIndex, int visibleCount, int totalCount);
    }
    protected Context mContext;
    /** 加载相关的view, 局部刷新区域属于footview */
    // 初始化的加载view
    protected LoadingView mLoadView;
    // 列表footview
    protected ListFooterView mFootView;
    /**
     * Added as a list header only if set before initListView binds the list; when the
     * three-argument constructor runs, it is still null.
     */
    public LinearLayout headView;
    public ListView mListView;

    /** 布局加载器 */
    protected LayoutInflater mInflater;
    /** 当前要访问的网络请求的基础链接 */
    protected String mUrl;
    /** 展示的数据列表(子类支持任意类型) */
    protected List<B> mBeanList = new ArrayList<B>();

    /** 当前的列表状态 */
    public int mCurrentStatus = -2;

    /**
     * Read by subclasses when a fetch succeeds, to drop apps that are already installed.
     */
    protected boolean isFilter = false;

    protected String mNoDataTip;

    /** 当前的下标 */
    protected int mIndex = 0;
    /** 当前的页面 */
    protected int mCurrentPage = 0;
    /**
     * Once true, request() does nothing until reset or a refresh result clears it.
     */
    protected boolean isLastPage = false; // 是否最后一页

    /** 是否是 listview fling状态。滑动图片显示优化。 */
    protected boolean mOnScrolleFilpping = false;
    /**
     * Tracks whether the footer is attached, so addFooterView and removeFootView never add or
     * remove it twice.
     */
    protected boolean mAddFooter = false;
    private String mErrorDesc = null;
    
    protected String tag = "BaseAbsListViewAdapter";
    /**
     * When true, removeDuplicateWithOrder passes each page through unchanged.
     */
    protected boolean cacheHttpData=false;
    /**
     * 初始化构造函数
     * 
     * @param context
     */
    public BaseAbsListViewAdapter(Context context) {

        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
    }
    // 是否缓存上次数据
    public void setCacheHttp(boolean flag){
    	cacheHttpData=flag;
    }
    /**
     * Retries through request(), which does nothing once isLastPage is true.
     */
    protected View.OnClickListener mErrorClickLisenter = new View.OnClickListener() {
        public void onClick(View v) {
            // 重新发起请求
            request();
        }
    };

    /**
     * @param context  上下文
     * @param listView 初始化需要设置的listview
     * @param url      访问的基础链接
     */
    public BaseAbsListViewAdapter(Context context, ListView listView, String url) {
        this(context);
        // Checked before any view setup, so a null list fails here with a clear message.
        if(listView == null){
            throw new NullPointerException("listview is null");
        }
        // mLoadView must exist before initListView, which passes it the list only when it is
        // non-null.
        initCommonView();
        mUrl = url;
        initListView(listView);
    }
    
    public void initCommonView(){
        mLoadView = new LoadingView(mContext);
    }

    /**
     * 设置空数据展示提示
     */
    public void setNullTip(int resId){
        // Resolved at once, so the context must be able to load the resource when this is called.
        mNoDataTip = mContext.getString(resId);
    }
    
    public void setNullTip(String tip){
        mNoDataTip = tip;
    }

    /** 是否采用下标加载模式。false:页面加载模式 */
    protected boolean mIndexMode;

    /**
     * Switches doRequest and doRefreshRequest between sending mIndex as "index" and sending a page
     * number.
     */
    public void setIndexMode(boolean isIndexMode) {

        this.mIndexMode = isIndexMode;
    }

    /**
     * 设置是否过滤已安装应用
     * 
     * @param isFilter true 表示过滤已安装应用
     */
    public void setFilter(boolean isFilter) {
        this.isFilter = isFilter;
    }

    /**
     * 添加list尾部的footview
     */
    protected void addFooterView() {

        // The footer view is created only once and stays hidden until a status change shows it.
        if (!mAddFooter) {
            if (mFootView == null) {
                mFootView = new ListFooterView(mInflater);
            }
            mFootView.hideFooterView();
            mListView.addFooterView(mFootView.getFooterView());
            mAddFooter = true;
        }
    }

    /**
     * 移除 尾部的footview
     */
    public void removeFootView() {

        if (mAddFooter && mFootView != null && mFootView.getFooterView() != null) {
            mListView.removeFooterView(mFootView.getFooterView());
            mAddFooter = false;
        }
    }

    /**
     * 初始化listview
     * 
     * @param listView 需要初始化的listview
     */
    public void initListView(ListView listView) {

        // Only the first list is bound; later calls are ignored until clear() sets mListView back
        // to null.
        if (mListView == null) {
            mListView = listView;
            if(headView != null)
                mListView.addHeaderView(headView);
            // The footer is added before setAdapter, because older ListView versions accept
            // footers only before an adapter is set.
            addFooterView();
            mListView.setAdapter(BaseAbsListViewAdapter.this);
            // Pull states are forwarded only for PullToRefreshListView, which is the only way
            // onListViewStateChanged is reached.
            if (mListView instanceof PullToRefreshListView) {
                ((PullToRefreshListView) mListView).setListener(new PullToRefreshListView.P2RListViewStateListener() {
                    public void onStateChanged(int state) {
                        onListViewStateChanged(state);
                    }
                });
            }
            mListView.setOnScrollListener(BaseAbsListViewAdapter.this);
            
            if(mLoadView != null){
                mLoadView.setEmptyView(listView);
            }
        }
    }

    /**
     * 发起请求，根据当前的 mCurrentPage 还是 mIndex 进行请求
     */
    public void request() {
        // Status 0 is set first, so onScroll, which returns while loading, cannot start a second
        // request for the same page.
        if(!isLastPage){
            changeRequestStatus(0);
            doRequest();
        }
    }

    /**
     * 刷新当前页面数据
     * @param url 需要刷新的url
     */
    public void request(String url) {
        // An empty url is ignored. Otherwise reset clears data, page and isLastPage so the fetch
        // starts again from the first page.
        if (!TextUtils.isEmpty(url)) {
            mUrl = url;
            reset();
            request();
        }

    }

    /**
     * 子类需要实现该方法,进行网络请求。
     * 
     * @param url
     */
    protected void doRequest(String url) {

    }

    /**
     * 请求第一页数据
     */
    protected void doRefreshRequest() {
        // A refresh always asks for the first page, index 0 or page 1, without touching
        // mCurrentPage. appendData sets the page to 1 when the result arrives in status 3. Within
        // this class it is only reached from the pull-to-refresh listener, which is why the cast
        // below holds.
        if (StringUtil.isNullOrEmpty(mUrl)) {
            changeRequestStatus(-1);
            ((PullToRefreshListView) mListView).setRecover();
        } else {
            String url;
            if (mIndexMode) {
                UrlParse urlParse = new UrlParse(mUrl);
                urlParse.putValue("index", String.valueOf(0));
                url = urlParse.toString();
            } else {
                url = UrlManager.getUrl(mUrl, 1);
            }

            doRequest(url);
        }
    }

    /**
     * 网络请求中出现错误。
     * @param errorDesc 错误描述
     */
    public void notifyRequestError(String errorDesc) {

        // A failed pull refresh marks the request done and restores the header, keeping the rows
        // already shown. Any other failure goes to status 2, which rolls back the page and offers
        // a retry.
        mErrorDesc = errorDesc;
        if (3 == mCurrentStatus) {
            changeRequestStatus(-1);
            ((PullToRefreshListView) mListView).setRecover();
        } else {
            changeRequestStatus(2);
        }
    }

    public void notifyRequestError() {
        notifyRequestError(null);
    }

    /**
     * 请求状态信息
     * 
     * @param status 状态信息
     */
    protected void changeRequestStatus(int status) {
        mCurrentStatus = status;
        switch (mCurrentStatus) {
            case 0: // 加载中
                // The loading state shows the full-screen loading view while nothing is listed,
                // and the waiting footer otherwise.
                addFooterView();
                if (mBeanList.isEmpty()) {
                    mLoadView.showViewLoading();
                } else {
                    mFootView.showFooterViewWaiting();
                }
                break;
            case 2: // 请求出错
                addFooterView();
                // Undoes doRequest's pre-increment, so a retry asks for the same page: page 3
                // fails, the counter goes back to 2, and the next doRequest asks for 3 again. The
                // value is clamped at 0 for index mode, where no increment happened.
                if (--mCurrentPage<0) mCurrentPage=0;// 页码回退
                if (mBeanList.isEmpty()) {
                    mLoadView.showLoadFailed(mErrorDesc, mErrorClickLisenter);
                } else {
                    mFootView.showFooterViewError(mErrorClickLisenter);
                }

                break;
            case -1: // 请求完成
            // Completion and refresh change nothing on screen here; completion only enables paging
            // in onScroll.
            case 3: // 下拉刷新请求中
                break;
            case 1: // 无数据
                addFooterView();
                // Rolls back the page exactly as in the error case.
                if(--mCurrentPage<0) mCurrentPage=0;// 页码回退
                if(mNoDataTip == null){
                    // Falls back to a string resource when no tip was set.
                    mNoDataTip = mContext.getString(2131297201);
                }
                if(mBeanList.isEmpty()){
                    mLoadView.showNotice(mNoDataTip, mErrorClickLisenter);
                }else{
                    mFootView.showFooterViewError(mNoDataTip, mErrorClickLisenter);
                }
                // reset clears the list and sets status -2, so the notifyDataSetChanged inside it
                // does not re-enter this case, and further scroll paging stops until request() is
                // called.
                reset();
                break;
            default:
                // Reached for -2 or any unlisted value, and only hides the footer.
                mFootView.hideFooterView();
                break;
        }
    }

    protected void onStatePull() {
        
    }
    
    protected void onStateRecover() {
        
    }
    
    protected void onListViewStateChanged(final int state) {
        switch (state) {
            case 0: // 下拉
                // Clears the previous page on pull, so the refreshed first page is not
                // deduplicated against rows loaded earlier.
                lastPageList=null;
                onStatePull();
                break;
            case 1: // 释放刷新
                // A refresh starts only when no load or refresh is running. Status 3 then tells
                // appendData and notifyRequestError that the result belongs to the refresh.
                if (0 != mCurrentStatus && 3 != mCurrentStatus) {
                    changeRequestStatus(3);
                    doRefreshRequest();
                }
                break;
            case 2: // 恢复
                onStateRecover();
                break;
            default:
                break;
        }
    }
    
    public void appendData(List<B> list, boolean isLastPage, int index) {
        // A refresh result replaces all rows: reset drops them and the page is set to 1, because
        // doRefreshRequest fetched page 1 without counting it.
        if (3 == mCurrentStatus) {
            ((PullToRefreshListView) mListView).onLoadingComplete();
            reset();
            mCurrentPage = 1;
        } else if(mIndex == 0 || 1 == mCurrentPage) {
            // Any other first-page load, with index 0 or page 1, also stamps the pull header's
            // refresh time.
            if(mListView instanceof PullToRefreshListView) ((PullToRefreshListView) mListView).setRefreshTime();
        }
        // Keeps the index returned with this page for the next index-mode request.
        mIndex = index;
        appendData(list, isLastPage);
    }

    public void appendDataByManual(List<B> list, boolean isLastPage, int index) {
        // Increments the page itself, unlike appendData, which relies on doRequest's increment,
        // and skips the refresh handling.
        mCurrentPage++;
        mIndex = index;
        appendData(list, isLastPage);
    }

    @Override
    public void notifyDataSetChanged() {
        // A redraw while the last request is complete and the list is empty shows the no-data
        // state. That path calls reset, which changes the status to -2, so the nested redraw does
        // not loop.
        if(mCurrentStatus == -1 && mBeanList.isEmpty()){
            changeRequestStatus(1);
        }
        super.notifyDataSetChanged();
    }

    public B getItem(int position) {
        return mBeanList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Redraws once scrolling has stopped. The flag is checked again because a new fling may start
     * before the message runs, and the message's what value is not read.
     */
    Handler mOnScrollChangedHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!mOnScrolleFilpping) {
                BaseAbsListViewAdapter.this.notifyDataSetChanged();
            }
        }
    };

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
       // Any touch or fling state counts as moving, so getView picks the lighter binding.
       if( scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
           mOnScrolleFilpping  = true;
       }else {
           mOnScrolleFilpping  = false;
           
           //通知数据发生变化。去掉这个会导致。滚动时不显示数据。需要再移下才能显示。 mOnScrolleFilpping  = false的时候，先不要通知。
           mOnScrollChangedHandle.sendEmptyMessage(500);
       }
    }

    /**
     * 返回当前的请求状态
     * 
     * @return 请求状态
     */
    public int getRequestState() {

        return mCurrentStatus;
    }

    /**
     * 滚动停止时设置item内容
     */
    protected void setOnScrollIdleView(H holder, B bean, int position){
        
    }
    
    protected void setOnScrollViewContent(H holder, B bean, int position){
        
    }
    
    /**
     * 清除列表视图和数据
     */
    public void clear() {
        // Nulls mListView and mAddFooter so a later initListView can bind a list and add the
        // footer anew.
        mListView.removeAllViewsInLayout();
        mBeanList.clear();
        mListView = null;
        mAddFooter = false;
    }
    
    public VisibleItemListener mVisibleItemListener;
    public void setVisibleItemListener(VisibleItemListener visibleItemListener){
        mVisibleItemListener = visibleItemListener;
    }
    
    /**
     * 对数据的绑定。由子类实现。与项目的数据相关
     * @param holder  ViewHolder
     * @param bean      列表数据bean
     */
    protected abstract void setViewContent(H holder, B bean, int position);
    
    /**
     * 创建 ViewHolder 的类型对象
     * @param convertView
     * @return ViewHolder的对象
     */
    protected abstract H initHolder(View convertView);
    
    /**
     * 创建展示view的item
     * @return 展示view的对象
     */
    protected abstract View createItem();
    
    /** 当点击item时回调 */
    protected void onDataItemClick(View view, int position){
        
    }
    
    protected void onDataEmpty(){
        
    }
    
    /**
     * 重置
     */
    public void reset(){
        // Returns to status -2 with page and index at zero and isLastPage false, so the next
        // request() fetches the first page. lastPageList is dropped, so that page is not compared
        // with old data.
        mBeanList.clear();
        mCurrentPage = 0;
        mIndex = 0;
        isLastPage = false;
        mCurrentStatus = -2;
        lastPageList=null;
        notifyDataSetChanged();
    }
    
    /**
     * 请求下一页数据
     */
    protected void doRequest() {
        // An empty mUrl is treated as an error, status 2. Index mode sends the last index saved by
        // appendData. Page mode pre-increments, so right after reset the counter goes from 0 and
        // page 1 is requested.
        if (StringUtil.isNullOrEmpty(mUrl)) {
            changeRequestStatus(2);
        } else {

            String url;
            if (mIndexMode) {
                UrlParse urlParse = new UrlParse(mUrl);
                urlParse.putValue("index", String.valueOf(mIndex));
                url = urlParse.toString();
            } else {
                // 当前显示的页面信息
                url = UrlManager.getUrl(mUrl, ++mCurrentPage);
            }
            doRequest(url);
        }
    }
    
    public void appendData(List<B> list, boolean isLastPage) {

        // A null list means the fetch failed, and it gets the error state with a retry.
        if (null == list) {
            changeRequestStatus(2);
        } else {
            // isLastPage is stored before the redraw, so two-column subclasses count the odd final
            // bean in that same redraw.
            this.isLastPage = isLastPage;
            
            if(!list.isEmpty()){
                // The redraw runs while the status is still 0, so it cannot trigger the no-data
                // check.
                mBeanList.addAll(removeDuplicateWithOrder(list));
                notifyDataSetChanged();
            }
            
            if (this.isLastPage) {
                // No more pages means no loading footer, and onScroll's request() does nothing
                // from now on.
                removeFootView();
            }
            if(mBeanList.isEmpty()){
                onDataEmpty();
            }
            boolean isEmpty = (mBeanList.size() == 0? true:false);
            // Status -1 lets onScroll request the next page at the list end; status 1 shows the
            // empty tip and resets.
            if (isEmpty) { // 列表为空
                changeRequestStatus(1);

            } else {
                // for request complete;
                changeRequestStatus(-1);
            }
        }

    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if(mVisibleItemListener != null){
            // Header and footer rows are taken out of the count. With one footer, 5 visible rows
            // report 5 and a lone visible footer reports 0, while the total reported is
            // totalItemCount minus 1.
            final int headerFooterCount = mListView.getHeaderViewsCount() + mListView.getFooterViewsCount();
            int visibleCount;
            if(visibleItemCount-headerFooterCount > 0){
                visibleCount = visibleItemCount;
            }else{
                visibleCount = 0;
            }
            mVisibleItemListener.firstVisibleItem(firstVisibleItem, visibleCount, totalItemCount - headerFooterCount);
        }
        // No paging during a load or refresh, after reset until request() is called directly, or
        // while the list has no rows.
        if (mCurrentStatus == 0 || mCurrentStatus == 3 ||
                mCurrentStatus == -2 || totalItemCount == 0) {
            return;
        }

        // 判断网络是否正常
        if (!TelephoneUtil.isNetworkAvailable(mContext)) {
            // Without a network, only the error footer with retry is shown, and no request is
            // made.
            mFootView.showFooterViewError(mErrorClickLisenter);
        } else {
            // 如果滚动到了最后一个且显示了footview
            if ((firstVisibleItem + visibleItemCount >= totalItemCount - 1)
                    && TelephoneUtil.isNetworkAvailable(mContext)) {
                request(); // 请求下一页数据
            }
        }
    }
    /**
     * The most recent page's list object as it was returned, kept for comparing with the next
     * page.
     */
    private List<B> lastPageList=null;
    /**
     * Removes in place every incoming item that equals (by equals()) an item of the previous page,
     * keeping the remaining order. Previous [a,b] with incoming [b,c] gives [c], and only the
     * immediately previous page is checked. With cacheHttpData set, the list passes through and
     * lastPageList is not updated.
     */
    public List<B> removeDuplicateWithOrder(List<B> list) {
    	if(cacheHttpData)
    		return list;
        if(lastPageList != null){
            Iterator<B> iter =list.iterator(); 
            while (iter.hasNext()) { 
                B b=iter.next();
                if(lastPageList.contains(b)){
                    iter.remove();
                }
            } 
        }
        lastPageList=list;
        return list;
    }
}
