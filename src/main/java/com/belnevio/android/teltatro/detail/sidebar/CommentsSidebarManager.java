/*
 * Drives the comments sidebar of an app detail screen. initCommentManager binds views inside the
 * SlidingLayout and creates two CommentListViewAdapter lists, one for high scores and one for low
 * scores. It then shows a progress indicator and asks CommentBusiness for the comment counts. The
 * Handler callback in getCommentBasicInfo copies those counts into fields and configures the
 * adapters. It then builds the tab header with initTabButton and shows the selected list with
 * exchangeCommentType. Tab clicks and setUserComment go back through the same methods, and shared
 * boolean flags record which tab is selected and which list has already had its first load.
 * initCommentManager must run before the other public methods, because it sets the layout, context
 * and business object they all read.
 */
package com.belnevio.android.teltatro.detail.sidebar;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.CommentBean;
import com.belnevio.android.teltatro.bean.SoftDetialBean;
import com.belnevio.android.teltatro.business.CommentBusiness;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.widget.WaitingView;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshListView;

public class CommentsSidebarManager implements View.OnClickListener {
    private final String TAG = "CommentsSidebarManager";
    private SlidingLayout mSlidingLayout = null;
    private CommentBusiness mCommentBusiness = null; // 评论Business
    private CommentBean mUserComment;
    private Button closeCommentSidebarButton;
    private TextView commentTotalNum;
    private TextView hightCommentRatio;
    private TextView lowCommentRatio;
    private LinearLayout commentTabView;
    private ScrollView commentNoticeView;
    private TextView commentNotice;
    private LinearLayout highCommentView;
    private LinearLayout lowCommentView;
    private PullToRefreshListView lowCommentListView = null;
    private PullToRefreshListView highCommentListView = null;
    private CommentListViewAdapter mHighPointListAdapter = null;
    private CommentListViewAdapter mLowPointListAdapter = null;
    private CommentBean mEditorComment = null;

    private SoftDetialBean mBean;
    private DetailActivity mContext;
    private Button writeCommentButton;
    private int commentTotal = 0;// 总评论数
    private int highCommentTotal = 0;// 高分评论数
    private int lowCommentTotal = 0;// 低分评论数
    /**
     * History counts are only passed on to the adapters through sethistoryCommentTotal; this class
     * does not read them otherwise.
     */
    private int highHistoryCommentTotal = 0;//有历史记录的高分评论数
    private int lowHistoryCommentTotal = 0;//有历史记录的低分评论数

    // 评论加载标识量
    private boolean isFirstLoadHighComment = false;
    private boolean isFirstLoadLowComment = false;
    /**
     * Only the basic-data callback sets this flag. initView reads it together with bean identity
     * to decide whether the views can be kept.
     */
    private boolean isLoadingCommentBasicDataSuccess = false;
    /**
     * The selected tab. The callback reads it after the counts arrive to decide which list to
     * show.
     */
    private boolean isShowHighCommentView = true;
    /**
     * Once this is true, the callback stops calling setCommentInfo, so the adapters keep the query
     * settings they already have.
     */
    private boolean isUserNewComment = false;

    /**
     * Every call resets the load and tab flags. The context is cast to DetailActivity, so any
     * other Activity throws ClassCastException here. initView runs before initData because the
     * count callback uses the adapters and mBean that initView sets up.
     */
    public void initCommentManager(Activity context, SoftDetialBean bean, CommentBean editorComment, SlidingLayout slideLayout) {
        this.isFirstLoadHighComment = true;
        this.isFirstLoadLowComment = true;
        this.isShowHighCommentView = true;
        this.isUserNewComment = false;
        mUserComment = null;
        mEditorComment = editorComment;
        mSlidingLayout = slideLayout;
        mContext = (DetailActivity) context;
        initView(bean);
        initCommentLoadingView();
        initData();
    }
    
    private void initData() {
        // The business object is created once and then reused by later re-initialisations and by
        // setUserComment.
        if (mCommentBusiness == null) {
            mCommentBusiness = new CommentBusiness();
        }
        getCommentBasicInfo();
    }
    
	/**
	 * Clears any rows already in the adapters and shows the shared WaitingView. The count
	 * callback, or the close button, cancels it.
	 */
	public void initCommentLoadingView(){
		if(mHighPointListAdapter != null){
			mHighPointListAdapter.clear();
		}
		if(mLowPointListAdapter != null){
			mLowPointListAdapter.clear();
		}
		WaitingView.showProgress(mContext);
	}
    
    /**
     * A null comment only clears mUserComment. For a non-null comment, both first-load flags are
     * cleared so exchangeCommentType will not start a first load over the inserted comment. A star
     * below 3 routes to the low list and 3 or more to the high list, the same threshold used for
     * the editor comment. For example, star 2 inserts into the low adapter and resets and
     * refreshes the high adapter.
     */
    public void setUserComment(CommentBean commentBean){
    	mUserComment = commentBean;
    	if(commentBean != null){
    		isUserNewComment = true;
    		isFirstLoadLowComment = false;
            isFirstLoadHighComment = false;
            //重新获取评论基本数据
    		getCommentBasicInfo();
    		if(commentBean.star < 3 ){
    			//显示低分评论界面
            	isShowHighCommentView = false;
            	//前端隐藏高分评论界面
            	highCommentListView.setVisibility(View.GONE);
                if (mLowPointListAdapter != null) {
                	mLowPointListAdapter.setUserPublishComment(commentBean);
                }
                if(mHighPointListAdapter != null){
                	mHighPointListAdapter.reset();
                	mHighPointListAdapter.doRefreshRequest();
                }
            }
            else{
                isShowHighCommentView = true;
                lowCommentListView.setVisibility(View.GONE);
                if (mHighPointListAdapter != null) {
                	mHighPointListAdapter.setUserPublishComment(commentBean);
                }
                if(mLowPointListAdapter != null){
                	mLowPointListAdapter.reset();
                	mLowPointListAdapter.doRefreshRequest();
                }
            }
    	}
    }
    
	private void initView(SoftDetialBean bean) {
        // Views are rebound unless this is the same bean instance and its last count load
        // succeeded. When both hold, the existing views and adapters are kept.
        if (!(mBean == bean && isLoadingCommentBasicDataSuccess)) {
            mBean = bean;
            // 关闭评论栏
            closeCommentSidebarButton = (Button) mSlidingLayout
                .findViewById(R.id.detail_content_closeBtn);
            closeCommentSidebarButton.setOnClickListener(this);
            commentTotalNum = (TextView) mSlidingLayout
                .findViewById(R.id.detail_comment_totalnum);
            // 书写评论
            writeCommentButton = (Button) mSlidingLayout
                .findViewById(R.id.button_write_comment);
            // The notice views, the list views and the adapters are bound only when the
            // write-comment button is found in the layout.
            if (writeCommentButton == null) {
                if (mSlidingLayout == null)
                    LogUtil.d("TAG", "mSlidingLayout is null");
                LogUtil.d("TAG", "writeCommentButton is null");
            } else {
                writeCommentButton.setOnClickListener(this);
                // 评论说明
                commentNoticeView = (ScrollView) mSlidingLayout
                    .findViewById(R.id.detail_comment_notice_scrollView);
                commentNoticeView.setVisibility(View.VISIBLE);
                commentNotice = (TextView) mSlidingLayout
                    .findViewById(R.id.detail_comment_notice);
                // 评论页
                highCommentListView = (PullToRefreshListView) mSlidingLayout
                    .findViewById(R.id.detail_high_commentlistview);
                lowCommentListView = (PullToRefreshListView) mSlidingLayout
                    .findViewById(R.id.detail_low_commentlistview);
                initCommentListView();
            }
        }
    }
    
    /**
     * 初始化评论列表
     */
    private void initCommentListView() {
        // Both lists start INVISIBLE, and initTabButton shows them only once there is at least one
        // comment.
        mHighPointListAdapter = new CommentListViewAdapter(mContext,highCommentListView);
        highCommentListView.setVisibility(View.INVISIBLE);
        mLowPointListAdapter = new CommentListViewAdapter(mContext,lowCommentListView);
        lowCommentListView.setVisibility(View.INVISIBLE);
        if (mEditorComment != null) {
            // The editor comment goes to the high list at star 3 or more, matching how the
            // callback adds it to highCommentTotal or lowCommentTotal.
            if (mEditorComment.star >= 3) {
                mHighPointListAdapter.setEditorComment(mEditorComment);
            }
            else {
                mLowPointListAdapter.setEditorComment(mEditorComment);
            }
        }
        
    }

    /**
     * 初始化tab
     * 
     * @param isSuccess 评论基础数据下载是否成功
     */
    private void initTabButton(boolean isSuccess) {
        // 设置tab页
        if (mSlidingLayout != null) {
            // The tab view is looked up again on every call, not cached from initView.
            commentTabView = (LinearLayout) mSlidingLayout
                .findViewById(R.id.comment_painter_tab);
            // 如果此软件对应评论总数大于0，则显示评论总数，否则显示无评论信息
            if (commentTotal > 0) {
                if (commentTabView == null) {
                    if (mSlidingLayout == null)
                        LogUtil.d("TAG", "mSlidingLayout null");
                    LogUtil.d("TAG", "commentTabView null");
                } else {
                    // 显示评论总数目
                    commentTabView.setVisibility(View.VISIBLE);
                    highCommentListView.setVisibility(View.VISIBLE);
                    lowCommentListView.setVisibility(View.VISIBLE);
                    // 1.计算好评和差评的百分比
                    int highPointPre = 0;
                    if (highCommentTotal != 0 && commentTotal != 0) {
                        // The percentage is truncated by the int cast. For example, 7 high out of
                        // 9 total gives 77.77, which shows as 77%.
                        highPointPre = (int) (highCommentTotal / (float) commentTotal * 100);
                    }
                    // 2.显示tab
                    commentTabView.setVisibility(View.VISIBLE);
                    commentNoticeView.setVisibility(View.GONE);
                    commentNotice.setVisibility(View.GONE);
                    highCommentView = (LinearLayout) mSlidingLayout
                        .findViewById(R.id.comment_high_ll);
                    highCommentView.setOnClickListener(this);
                    hightCommentRatio = (TextView) mSlidingLayout
                        .findViewById(R.id.comment_hight_ratio);
                    hightCommentRatio.setText(mContext.getString(R.string.tab_good_evaluation,highPointPre + "%"));
                    lowCommentView = (LinearLayout) mSlidingLayout
                        .findViewById(R.id.comment_low_ll);
                    lowCommentView.setOnClickListener(this);
                    lowCommentRatio = (TextView) mSlidingLayout
                        .findViewById(R.id.comment_low_ratio);
                    // The low ratio is the complement of the high ratio, so 77% high shows 23%
                    // low. The two labels always sum to 100, whatever lowCommentTotal holds.
                    lowCommentRatio.setText(mContext.getString(R.string.tab_bad_evaluation,(100 - highPointPre) + "%"));
                }
            } else {
                // Both an empty result and a failure land here, because the failure path sets
                // commentTotal to 0. isSuccess picks the message to show.
                if (isSuccess) {
                    // 显示无协评论信息
                    commentNotice.setText(mContext.getString(R.string.no_comment_content));
                } else {
                    // 显示信息获取失败
                    commentNotice.setText(mContext.getString(R.string.no_comment_content_for_Failurl));
                }
                commentNotice.setVisibility(View.VISIBLE);
                commentNoticeView.setVisibility(View.VISIBLE);
                commentTabView.setVisibility(View.GONE);
                highCommentListView.setVisibility(View.INVISIBLE);
                lowCommentListView.setVisibility(View.INVISIBLE);
            }
            
        }
    }

    private void getCommentBasicInfo() {
        // The anonymous Handler is constructed on the calling thread's Looper, so handleMessage
        // runs on that thread.
        mCommentBusiness.getCommentBasicData(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // While the static SlidingLayout.isDetail flag is true, the result is dropped
                // entirely: the counts, the views and the progress indicator stay as they were.
                if (!SlidingLayout.isDetail) {
                	WaitingView.cancelProgress();
                    // A what value of 0 is treated as success; any other value resets the total to
                    // 0.
                    if (msg.what == 0) {
                        isLoadingCommentBasicDataSuccess = true;
                        commentTotal = mCommentBusiness.totalComment;
                        highCommentTotal = mCommentBusiness.highNum;
                        lowCommentTotal = mCommentBusiness.lowNum;
                        // The editor comment is added on top of the fetched totals. For example,
                        // totals of 10/6/4 with an editor star of 4 become 11 total, 7 high and 4
                        // low.
                        if (mEditorComment != null) {
                            commentTotal++;
                            if (mEditorComment.star >= 3) {// TODO
                                // 需要确定一下什么样的值是高分，什么样的值是低分
                                highCommentTotal++;
                            } else {
                                lowCommentTotal++;
                            }
                        }
                        highHistoryCommentTotal = mCommentBusiness.hishighNum;
                        lowHistoryCommentTotal = mCommentBusiness.hislowNum;
                        commentTotalNum.setText("(" + commentTotal + ")");
                        if(!isUserNewComment){
                        	// The last argument selects the list type, 1 for the high adapter and
                        	// 2 for the low adapter.
                        	mHighPointListAdapter.setCommentInfo(mBean.identifier, mBean.version, 1);
                            mLowPointListAdapter.setCommentInfo(mBean.identifier, mBean.version, 2);
                        }
                        mHighPointListAdapter.sethistoryCommentTotal(highHistoryCommentTotal);
                        mLowPointListAdapter.sethistoryCommentTotal(lowHistoryCommentTotal);
                    } else {
                        commentTotal = 0;
                        isLoadingCommentBasicDataSuccess = false;
                    }
                    initTabButton(isLoadingCommentBasicDataSuccess);
                    // exchangeCommentType is skipped when there are no comments. In that case
                    // initTabButton never looked up the tab views and ratio labels that it styles.
                    if (commentTotal > 0) {
                        exchangeCommentType(isShowHighCommentView);
                    }
                }

            }
        }, mBean.identifier, mBean.version,mBean.resId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.detail_content_closeBtn:
            // 关闭评论窗口事件点击
            NdWrapAnalytics.onEvent(mContext, 181026);
            // Cancels the progress indicator in case the count request has not returned yet.
            WaitingView.cancelProgress();
            mSlidingLayout.closeSidebar();
            break;
        case R.id.comment_high_ll:
            // 好评tab点击
            NdWrapAnalytics.onEvent(mContext, 181027);
            isShowHighCommentView = true;
            exchangeCommentType(isShowHighCommentView);
            break;
        case R.id.comment_low_ll:
            // 差评tab点击
            NdWrapAnalytics.onEvent(mContext, 181028);
            isShowHighCommentView = false;
            exchangeCommentType(isShowHighCommentView);
            break;
        case R.id.button_write_comment:
            // 书写评论事件点击
            NdWrapAnalytics.onEvent(mContext, 181029);
            mContext.gotoComment();
            break;
        default:
            break;
        }
    }

    /**
     * 根据当前选择的tab切换不同的评论展示
     * 
     * @param isAbove true 好评 false 差评
     */
    private void exchangeCommentType(boolean isAbove) {
        // Highlights the chosen tab and recolours both ratio labels. If the chosen list has
        // comments, it hides the notice and starts that list's first load once. Otherwise it shows
        // the list-specific empty notice.
        if (isAbove) {
        	
            // 好评
            lowCommentListView.setVisibility(View.GONE);
            highCommentListView.setVisibility(View.VISIBLE);
            lowCommentView.setBackgroundDrawable(null);
            highCommentView.setBackgroundDrawable(mContext.getResources().getDrawable(
                R.drawable.comment_painter_tab_bg));
            // 改变字体颜色
            hightCommentRatio.setTextColor(mContext.getResources().getColor(R.color.white));
            lowCommentRatio.setTextColor(mContext.getResources().getColor(R.color.state_text_normal));
            if (highCommentTotal > 0) {
                commentNotice.setVisibility(View.GONE);
                commentNoticeView.setVisibility(View.GONE);
                if(isFirstLoadHighComment){
                	mHighPointListAdapter.fristLoadCurrentComment();
                	isFirstLoadHighComment = false;
                }
            } else {
                // An empty high list is hidden with GONE.
                highCommentListView.setVisibility(View.GONE);
                // 显示无具体评论信息
                commentNotice.setText(mContext.getString(R.string.no_high_comment));
                commentNotice.setVisibility(View.VISIBLE);
                commentNoticeView.setVisibility(View.VISIBLE);
            }
        } else {
            // 差评
            highCommentListView.setVisibility(View.GONE);
            lowCommentListView.setVisibility(View.VISIBLE);
            highCommentView.setBackgroundDrawable(null);
            lowCommentView.setBackgroundDrawable(mContext.getResources().getDrawable(
                R.drawable.comment_painter_tab_bg));
            // 改变字体颜色
            hightCommentRatio.setTextColor(mContext.getResources().getColor(R.color.state_text_normal));
            lowCommentRatio.setTextColor(mContext.getResources().getColor(R.color.white));
            if (lowCommentTotal > 0) {
                commentNotice.setVisibility(View.GONE);
                commentNoticeView.setVisibility(View.GONE);
                if(isFirstLoadLowComment){
                	mLowPointListAdapter.fristLoadCurrentComment();
                	isFirstLoadLowComment = false;
                }
            } else {
                // An empty low list is hidden with INVISIBLE, unlike the GONE used for an empty
                // high list.
                lowCommentListView.setVisibility(View.INVISIBLE);
                // 显示无具体评论信息
                commentNotice.setText(mContext.getString(R.string.no_low_comment));
                commentNotice.setVisibility(View.VISIBLE);
                commentNoticeView.setVisibility(View.VISIBLE);
            }
        }
    }
}
