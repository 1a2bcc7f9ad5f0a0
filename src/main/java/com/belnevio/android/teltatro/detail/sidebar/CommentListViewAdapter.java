/*
 * Feeds a ListView with comments laid out in this order: an optional just-posted user comment, an
 * optional editor comment, the current version's comments, a history title row, then older
 * versions' comments. Pages come from CommentBusiness. Current-version pages are fetched first,
 * and history pages only after the current version reports its last page. Each reply arrives on a
 * Handler and appendData merges it into the lists. mCurrentStatus (-2 initial, -1 normal, 0
 * loading, 1 no data, 2 failed, 3 refreshing) decides, through changeRequestStatus, what the
 * footer shows and whether scrolling may ask for the next page.
 */
package com.belnevio.android.teltatro.detail.sidebar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.bean.CommentBean;
import com.belnevio.android.teltatro.business.CommentBusiness;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.common.view.ListFooterView;
import com.belnevio.android.teltatro.pandaimage.AvaterImage;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.content.DateUtil;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the list's scroll listener in initListView, so scrolling near the end drives
 * paging and scroll-state changes decide when visible rows are rebound.
 */
public class CommentListViewAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener {
	private final String TAG = "CommentListViewAdapter";

	/**
	 * 当前状态（-2 初始，-1 正常，0 加载中，1 无数据，2 加载失败，3 刷新中）
	 */
	public int mCurrentStatus = -2;
	/**
	 * 历史评论数
	 */
	public int mHistoryVersionSize = 0;
	/**
	 * 当前版本评论
	 */
	public List<CommentBean> mCurrentCommentList = new ArrayList<>();
	/**
	 * 历史版本评论
	 */
	public List<CommentBean> mHistoryCommentList = new ArrayList<>();
	/**
	 * 隐藏历史版本评论
	 */
	public List<CommentBean> mHideHistoryCommentList = new ArrayList<>();
	/**
	 * 用户头像链接
	 */
	private String mHeadUrl = null;
	/**
	 * 评论类型 int
	 */
	private int mCommentType;
	/**
	 * 当前评论总页数
	 */
	private int mCurrentCommentTotalPage = 0;
	/**
	 * 当前评论当前页数
	 */
	private int mCurrentCommentPage = 0;
	/**
	 * 历史评论当前页数
	 */
	private int mHistoryCommentPage = 0;

	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 是否在滑动
	 */
	private boolean mOnScrolleFilpping = false;
	/**
	 * LayoutInflater
	 */
	private LayoutInflater mInflater = null;
	/**
	 * 评论listview的footerView
	 */
	protected ListFooterView mFootView;
	/**
	 * listview
	 */
	private ListView mListView;
	/**
	 * 是否添加了footviewer
	 */
	protected boolean mAddFooter = false;
	/**
	 * 无数据错误提示
	 */
	protected String mNoDataTip;
	/**
	 * 第一次加载数据的判断标志
	 */
	private boolean isFirstCurrentComment = true;
	/**
	 * One instance serves every request; the reply handler reads headUrl, totalPage, currentPage
	 * and getList() from it after each response.
	 */
	private CommentBusiness mCommentBusiness = new CommentBusiness();
	private String mIdentifyer = null;
	private String mSoftVersion = null;

	/**
	 * Passed as requestType to ask for current-version comments; setViewContent also uses it to
	 * choose relative time display.
	 */
	private final int currentType = 1;
	/**
	 * Asks for history comments in requests; getView passes the same value 0 when binding the
	 * user's own comment, which selects that row's star images and head handling in
	 * setViewContent.
	 */
	private final int historyType = 0;
	/**
	 * Set by doRequest(int, int) so that appendData and changeRequestStatus know whether a reply
	 * or failure belongs to the current or the history list and page counter.
	 */
	private boolean isLoadCurrentComment = true;
	/**
	 * Stays true until history is first requested; appendData uses it to drop the footer when the
	 * current version is finished and history was never opened.
	 */
	private boolean isFirstLoadHistory = true;
	/**
	 * 历史评论展开、更多。判断标识
	 */
	private boolean isShowHistoryComment = false;

	// listview 布局相关变量
	private final int TYPE_COMMENT_ITEM = 0;
	/**
	 * These values index the four view types reported by getViewTypeCount, so they must stay
	 * distinct and within 0..3 for recycling to hand back a matching layout.
	 */
	private final int TYPE_HISTORY_TITLE = 1;
	private final int TYPE_EDITOR_COMMENT_ITEM = 2;
	private final int TYPE_USER_COMMENT_ITEM = 3;

	/**
	 * 编辑评论
	 */
	private CommentBean mEditorComment = null;
	/**
	 * 用户编辑评论
	 */
	private CommentBean mUserComment = null;
	/**
	 * 是否已添加编辑评论视图
	 */
	private boolean isAddEditorComment = false;
	/**
	 * 是否已添加用户评论视图
	 */
	private boolean isAddUserComment = false;
	/**
	 * 当前版本评论是否已为"最后一页"的判定标识
	 */
	private boolean isCurrentLastPage;
	/**
	 * 历史评论是否已为"最后一页"的判定标识
	 **/
	private boolean isHistoryLastPage;

	/**
	 * 用户头像Map
	 */
	Map<Integer, AvaterImage> mHeadMap = new HashMap<Integer, AvaterImage>();

	/**
	 * The list view receives its footer and this adapter during construction, before any comment
	 * info is set.
	 */
	public CommentListViewAdapter(Context context, ListView listView) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initListView(listView);
	}

	/**
	 * 设置soft基本信息的identifyer，softVersion，commentType
	 * 
	 * @param inentifyer
	 * @param softVersion
	 * @param commentType
	 */
	public void setCommentInfo(String inentifyer, String softVersion,
			int commentType) {
		mIdentifyer = inentifyer;
		mSoftVersion = softVersion;
		mCommentType = commentType;
		// Re-arming both one-shot flags lets fristLoadCurrentComment and the history auto-load
		// issue a fresh first request for the new target.
		isFirstCurrentComment = true;
		isFirstLoadHistory = true;
		// 历史版本评论属于上一个应用/版本，一并清除
		mHistoryCommentList.clear();
		mHideHistoryCommentList.clear();
		// Zero means the next history request in doRequest asks for page 1.
		mHistoryCommentPage = 0;
		isHistoryLastPage = false;
		// reset clears the current-version list and user comment and sets status -2, so scrolling
		// is ignored until a request moves the status on.
		reset();
	}

	/**
	 * 得到历史评论的总数，来设置历史评论的显示
	 * 
	 * @param historyCommentTotal
	 */
	public void sethistoryCommentTotal(int historyCommentTotal) {
		// A positive total makes getCount add the history title row after the current version's
		// last page and makes that title clickable.
		mHistoryVersionSize = historyCommentTotal;
	}

	/**
	 * One-shot entry point; request() starts with current page 1 because reset left the page
	 * counter at 0 and isCurrentLastPage false.
	 */
	public void fristLoadCurrentComment() {
		if (isFirstCurrentComment) {
			// 先加载当前版本评论
			request();
			isFirstCurrentComment = false;
		}
	}

	/**
	 * Marks history as expanded before requesting, so appendData puts the first history page into
	 * the visible list rather than the hidden one; request() only reaches history when
	 * isCurrentLastPage is already true.
	 */
	private void fristLoadHistoryComment() {
		if (isFirstLoadHistory) {
			// 当前版本没有评论，则直接加载历史版本评论
			isShowHistoryComment = true;
			request();
			isFirstLoadHistory = false;
		}
	}

	/**
	 * 编辑
	 * 
	 * @param bean
	 */
	public void setEditorComment(CommentBean bean) {
		mEditorComment = bean;
	}

	/**
	 * 设置用户刚发布的评论，在当前版本显示
	 * 
	 * @param bean
	 */
	public void setUserPublishComment(CommentBean bean) {
		// Treating the current version as finished makes getCount show the title and history
		// section at once and stops scroll paging of current comments.
		mUserComment = bean;
		// 标识用户已发表评论就为最后一页
		isCurrentLastPage = true;
		// Drops at most one earlier comment by the same user and version so it does not appear
		// twice beside the new row.
		removeUserOldComment(mUserComment);
		removeFootView();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example with isCurrentLastPage true, mHistoryVersionSize 0, three current comments and a
		// user comment: 3 + 1 title + 1 user = 5 rows. Before the last page only the loaded
		// current comments are counted, so the title row and history stay out of the list.
		int size = 0;
		if (!isCurrentLastPage) {
			// 当前版本评论未请求整
			size = mCurrentCommentList.size();
		} else if (mHistoryVersionSize > 0) {
			// 包括历史版本评论title
			size = mCurrentCommentList.size() + mHistoryCommentList.size() + 1;
		} else {
			// 不包含历史版本评论title
			if (mCurrentCommentList.size() == 0) {
				// 无当前版本评论
				if (mUserComment != null || mEditorComment != null) {
					// 有用户评论
					size = 1;
				}
			} else {
				// 有评论
				size = mCurrentCommentList.size() + 1;
			}
		}
		// The user and editor rows are added on top of every branch, matching the offsets
		// getItemViewType and getItem apply.
		if (mUserComment != null) {
			size++;
		}
		if (mEditorComment != null) {
			size++;
		}
		return size;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// Stays -1 when the position falls past the current comments, title and history ranges.
		int type = -1;
		// Shifts position into list index space: with both a user and an editor comment, position
		// 2 becomes 0, the first current comment.
		if (mUserComment != null) {
			if (position == 0) {
				return TYPE_USER_COMMENT_ITEM;
			} else {
				position--;
			}
		}
		if (mEditorComment != null) {
			if (position == 0) {
				return TYPE_EDITOR_COMMENT_ITEM;
			} else {
				position--;
			}
		}
		// 当前版本评论
		if (position < mCurrentCommentList.size()) {
			type = TYPE_COMMENT_ITEM;
		}
		// 历史评论title
		if (position == mCurrentCommentList.size()) {
			// The row right after the last current comment is the title, even when
			// mHistoryVersionSize is 0 and getCount added that row in its no-history branch.
			type = TYPE_HISTORY_TITLE;
		}
		// 历史版本评论
		if (position > mCurrentCommentList.size()
				&& position < mCurrentCommentList.size()
						+ mHistoryCommentList.size() + 1) {
			type = TYPE_COMMENT_ITEM;
		}
		return type;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public CommentBean getItem(int position) {
		// getView calls this only for TYPE_COMMENT_ITEM rows, so the position here never points at
		// the user or editor row that both decrements skip over.
		CommentBean item = null;
		if (mUserComment != null) {
			position = position - 1;
		}
		if (mEditorComment != null) {
			position = position - 1;
		}
		// 当前版本评论
		if (position < mCurrentCommentList.size()) {
			item = mCurrentCommentList.get(position);
		}
		// The title slot maps to null once the current version is finished.
		if (isCurrentLastPage && mCurrentCommentList.size() == position) {
			item = null;
		}
		// 得到历史版本评论--title,获取数据请计算（position---1）
		if (position > mCurrentCommentList.size()
				&& position <= mCurrentCommentList.size()
						+ mHistoryCommentList.size()) {
			// The title takes index size, so history starts at size + 1: with four current
			// comments, shifted position 6 reads history item 6 - 5 = 1.
			int historyCommentPoisiotn = position
					- (mCurrentCommentList.size() + 1);
			item = mHistoryCommentList.get(historyCommentPoisiotn);
		}
		return item;

	}

	/**
	 * Holders cache a row's child views in the row's tag so reused rows skip findViewById.
	 */
	class HistoryTitleHolder {
		/**
		 * 评论历史
		 */
		LinearLayout commentHistoryView;
		/**
		 * 评论历史标题
		 */
		TextView historyTitle;
		/**
		 * 展开--更多标识
		 */
		ImageView showCommentOpenMark;
	}

	/**
	 * 用户评论--viewholder
	 */
	class CommentHolder {
		ImageView userHead;
		TextView userName;
		TextView commentTime;
		TextView commentContent;
		TextView userPhoneModel;
		TextView PhoneSDKVer;
		/**
		 * 用户打分view
		 */
		LinearLayout starLinear;
	}

	class EditorCommentHolder {
		TextView commentContent;
		LinearLayout starLayout;
	}

	/**
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Works in two passes: create or reuse the row view and its holder by view type, then bind
		// data. The ListView recycler keeps scrap views per type, so a non-null convertView
		// carries the holder matching getItemViewType. Title rows have no bind pass; their text,
		// mark and listener are set only when the view is created in initHistoryTitleHolder.
		CommentHolder holder = null;
		EditorCommentHolder editorHolder = null;
		HistoryTitleHolder historyTitleHolder = null;
		CommentHolder userHolder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_COMMENT_ITEM:
				convertView = createCommentItem();
				holder = initCommentHolder(convertView);
				convertView.setTag(holder);
				break;
			case TYPE_HISTORY_TITLE:
				convertView = createHistoryTitleItem();
				historyTitleHolder = initHistoryTitleHolder(convertView);
				convertView.setTag(historyTitleHolder);
				break;
			case TYPE_EDITOR_COMMENT_ITEM:
				convertView = createEditCommentItem();
				editorHolder = initEditorCommentHolder(convertView);
				convertView.setTag(editorHolder);
				break;
			case TYPE_USER_COMMENT_ITEM:
				convertView = createUserCommentItem();
				userHolder = initCommentHolder(convertView);
				convertView.setTag(userHolder);
				break;
			}
		} else {
			switch (type) {
			case TYPE_COMMENT_ITEM:
				holder = (CommentHolder) convertView.getTag();
				break;
			case TYPE_HISTORY_TITLE:
				historyTitleHolder = (HistoryTitleHolder) convertView.getTag();
				break;
			case TYPE_EDITOR_COMMENT_ITEM:
				editorHolder = (EditorCommentHolder) convertView.getTag();
				break;
			case TYPE_USER_COMMENT_ITEM:
				userHolder = (CommentHolder) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case TYPE_COMMENT_ITEM:
			// Rows from both the current and history lists are bound with currentType, so their
			// times are shown relative to the server offset.
			setViewContent(holder, getItem(position), position, currentType);
			// Both the idle and the scrolling path load the avatar through getUserHead.
			if (!mOnScrolleFilpping) {
				setOnScrollIdleView(holder, getItem(position), position);
			} else {
				setOnScrollViewContent(holder, getItem(position), position);
			}
			break;
		case TYPE_EDITOR_COMMENT_ITEM:
			setEditCommentViewContent(editorHolder, mEditorComment, position);
			break;
		case TYPE_USER_COMMENT_ITEM:
			// The user's own row uses its own layout but the same holder type as ordinary
			// comments.
			setViewContent(userHolder, mUserComment, position, 0);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Shared by the ordinary comment layout and the user comment layout, so both layouts must
	 * contain these view ids.
	 */
	protected CommentHolder initCommentHolder(View convertView) {
		CommentHolder holder = new CommentHolder();
		holder.userHead = (ImageView) convertView
				.findViewById(R.id.comment_item_userhead);
		holder.userName = (TextView) convertView
				.findViewById(R.id.comment_item_username);
		holder.starLinear = (LinearLayout) convertView
				.findViewById(R.id.comment_item_starlayout);
		holder.commentTime = (TextView) convertView
				.findViewById(R.id.comment_item_comment_time);
		holder.commentContent = (TextView) convertView
				.findViewById(R.id.comment_item_comment_content);
		holder.userPhoneModel = (TextView) convertView
				.findViewById(R.id.comment_item_phone_model);
		holder.PhoneSDKVer = (TextView) convertView
				.findViewById(R.id.comment_item_phone_appversion);
		return holder;
	}

	/**
	 * Fires an analytics event each time a title row view is created, not each time it is shown.
	 */
	private HistoryTitleHolder initHistoryTitleHolder(View convertView) {
		NdWrapAnalytics.onEvent(mContext, 181031);
		final HistoryTitleHolder holder = new HistoryTitleHolder();
		holder.commentHistoryView = (LinearLayout) convertView
				.findViewById(R.id.comment_item_history_view);
		holder.historyTitle = (TextView) convertView
				.findViewById(R.id.comment_item_history_view_title);
		holder.historyTitle.setText("(" + mHistoryVersionSize + ")");
		holder.showCommentOpenMark = (ImageView) convertView
				.findViewById(R.id.comment_item_show_history_view_mark);
		// 设置监听
		holder.commentHistoryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click toggles history. Collapsing moves loaded history into
				// mHideHistoryCommentList so reopening restores it without a new request.
				// Expanding either makes the first history request or moves the hidden items back.
				if (mHistoryVersionSize == 0) {
					removeFootView();
				}
				if (isShowHistoryComment) {
					// 隐掉历史版本评论
					if (mHistoryVersionSize == 0) {
						holder.showCommentOpenMark.setImageDrawable(null);
					} else {
						holder.showCommentOpenMark.setImageDrawable(mContext
								.getResources().getDrawable(2130838493));
					}
					// While collapsed, appendData also sends arriving history pages into the
					// hidden list, so nothing is lost between toggles.
					mHideHistoryCommentList.addAll(mHistoryCommentList);
					mHistoryCommentList.clear();
					notifyDataSetChanged();
					mFootView.hideFooterView();
					isShowHistoryComment = false;
				} else {
					// 显示历史版本评论
					if (mListView.getFooterViewsCount() != 0) {
						// 第一次加载过当前版本评论的情况
						mFootView.getFooterView().setVisibility(View.VISIBLE);
					}
					if (mHistoryVersionSize == 0) {
						holder.showCommentOpenMark.setImageDrawable(null);
					} else {
						holder.showCommentOpenMark.setImageDrawable(mContext
								.getResources().getDrawable(2130838503));
					}
					if (mHistoryVersionSize > 0) {
						// Only the first expansion fetches from the server; later expansions reuse
						// what was loaded.
						if (isFirstLoadHistory) {
							fristLoadHistoryComment();
						} else {
							mHistoryCommentList
									.addAll(mHideHistoryCommentList);
							mHideHistoryCommentList.clear();
							notifyDataSetChanged();
						}
					}
					isShowHistoryComment = true;
				}
			}
		});
		// setClickable(false) has to come after setOnClickListener, since setting a listener makes
		// the view clickable again.
		if (mHistoryVersionSize == 0) {
			holder.showCommentOpenMark.setImageDrawable(null);
			holder.commentHistoryView.setClickable(false);
		} else {
			// Matches the case where appendData found no current comments and auto-loaded history
			// already expanded, so the mark shows the expanded state from the start.
			if (isCurrentLastPage && mCurrentCommentList.size() == 0
					&& mEditorComment == null) {
				// 初次进入详情页--当前版本评论录0，有历史评论--新的交互display
				holder.showCommentOpenMark.setImageDrawable(mContext
						.getResources().getDrawable(2130838503));
			}
			holder.commentHistoryView.setClickable(true);
		}
		return holder;
	}

	private EditorCommentHolder initEditorCommentHolder(View convertView) {
		EditorCommentHolder holder = new EditorCommentHolder();
		holder.starLayout = (LinearLayout) convertView
				.findViewById(R.id.comment_item_starlayout);
		holder.commentContent = (TextView) convertView
				.findViewById(R.id.comment_item_comment_content);
		return holder;
	}

	/* create listview item */
	private View createCommentItem() {
		// Inflated without a parent; the ListView supplies layout params when it adds the row.
		return mInflater.inflate(2130903132, null);
	}

	private View createHistoryTitleItem() {
		return mInflater.inflate(2130903131, null);
	}

	private View createEditCommentItem() {
		return mInflater.inflate(2130903130, null);
	}

	private View createUserCommentItem() {
		return mInflater.inflate(2130903133, null);
	}

	/**
	 * 界面显示数据（除头像）
	 * 
	 * @param holder
	 * @param item
	 * @param position
	 * @param type
	 *            --由于在其他界面也会用到评论界面，所以抽取
	 */
	protected void setViewContent(CommentHolder holder, CommentBean item,
			int position, int type) {
		// A null item, such as the title slot from getItem, leaves the reused row as it was.
		if (item == null) {
			return;
		}
		// An empty name keeps its space (INVISIBLE), while empty content, model and SDK fields
		// collapse (GONE).
		if (null == item.PosterName || "".equals(item.PosterName)) {
			holder.userName.setVisibility(View.INVISIBLE);
		} else {
			holder.userName.setVisibility(View.VISIBLE);
			if (type == historyType) {
				holder.userName.setText(item.PosterName);
			} else {
				holder.userName.setText(item.PosterName);

			}
		}
		if (null == item.PostTime || "".equals(item.PostTime)) {
			holder.commentTime.setVisibility(View.INVISIBLE);
		} else {
			holder.commentTime.setVisibility(View.VISIBLE);
			// Only currentType rows get relative text; other rows show the raw PostTime.
			if (type == currentType) {
				this.showCommentTime(holder.commentTime, item.time,
						item.PostTime);
			} else {
				holder.commentTime.setText(item.PostTime);
			}

		}
		if (null == item.Content || "".equals(item.Content)) {
			holder.commentContent.setVisibility(View.GONE);
		} else {
			holder.commentContent.setVisibility(View.VISIBLE);
			holder.commentContent.setText(item.Content);
		}
		if (null == item.phoneModel || "".equals(item.phoneModel)) {
			holder.userPhoneModel.setVisibility(View.GONE);
		} else {
			holder.userPhoneModel.setVisibility(View.VISIBLE);
			holder.userPhoneModel.setText(item.phoneModel);
		}
		if (null == item.SDKVersion || "".equals(item.SDKVersion)) {
			holder.PhoneSDKVer.setVisibility(View.GONE);
		} else {
			holder.PhoneSDKVer.setVisibility(View.VISIBLE);
			// Prefixes the platform name, so SDKVersion "19" shows as "android19".
			holder.PhoneSDKVer.setText("android" + item.SDKVersion);
		}
		// The type 0 path is the user's own comment: it uses its own pair of star images, and a
		// signed-out session shows a default head image.
		if (type == historyType) {
			// 用户刚发表的评论：评分与头像
			UiHelper.composeStarView(
					mContext,
					holder.starLinear,
					item.star,
					2130838365,
					2130838364);
			if (SessionBusiness.getInstance().isLogined()) {
				SessionBusiness.getInstance().getUserUin();
			} else {
				holder.userHead.setImageDrawable(mContext.getResources()
						.getDrawable(2130837655));
			}
		} else {
			// 列表评论的星级超过5时减半
			if (item.star > 5) {
				item.star = item.star / 2;
			}
			UiHelper.composeStarView(mContext, holder.starLinear, item.star,
					2130837616,
					2130837617);
			return;
		}

	}

	/**
	 * 设置编辑评论界面显示数据
	 * 
	 * @param holder
	 * @param item
	 * @param position
	 */
	protected void setEditCommentViewContent(EditorCommentHolder holder,
			CommentBean item, int position) {
		// Null guard; getView passes mEditorComment, which is only bound when set.
		if (item == null) {
			return;
		}
		holder.commentContent.setText(item.Content);
		UiHelper.composeStarView(mContext, holder.starLayout, item.star,
				2130837616,
				2130837617);
	}

	protected void setOnScrollIdleView(CommentHolder holder, CommentBean item,
			int position) {
		if (holder == null || item == null) {
			return;
		}
		getUserHead(holder, item, position);
	}

	/**
	 * Keeps one AvaterImage per CommentID, so rebinding a row reuses the same image object instead
	 * of building the URL again.
	 */
	private void getUserHead(CommentHolder holder, CommentBean item,
			int position) {
		AvaterImage avaterImage = mHeadMap.get(item.CommentID);
		if (avaterImage == null) {
			avaterImage = new AvaterImage(getUserHeadUrl(String
					.valueOf(item.UserId)));
			mHeadMap.put(item.CommentID, avaterImage);
		}
		PandaImageHelper.load(holder.userHead, avaterImage,
				2130837655);
	}

	protected void setOnScrollViewContent(CommentHolder holder,
			CommentBean item, int position) {
		if (holder == null || item == null) {
			return;
		}
		getUserHead(holder, item, position);
	}

	private String getUserHeadUrl(String userId) {
		// Puts the user id into the server's head-URL template in place of "{uin}", so UserId 42
		// yields "42" in that spot. mHeadUrl is set by the reply handler before appendData adds
		// any comment rows.
		return mHeadUrl.replace("{uin}", userId);
	}

	// =======================================获取评论的相关操作=====================================
	public void initListView(ListView listView) {
		// Only the first list view is adopted; later calls leave the existing binding untouched.
		if (mListView == null) {
			mListView = listView;
			// The footer is added before setAdapter, which older ListView versions require for
			// footers to be shown.
			addFooterView();
			mListView.setAdapter(this);
			if (mListView instanceof PullToRefreshListView) {
				((PullToRefreshListView) mListView)
						.setListener(new PullToRefreshListView.P2RListViewStateListener() {
							@Override
							public void onStateChanged(int state) {
								onListViewStateChanged(state);
							}
						});
			}
			mListView.setOnScrollListener(this);
		}
	}

	/**
	 * add 当前评论 FooterView
	 */
	protected void addFooterView() {
		// Guards against adding the same footer view twice; the footer object is built once and
		// reused across add and remove cycles.
		if (mAddFooter) {
			return;
		}
		if (mFootView == null) {
			mFootView = new ListFooterView(mInflater);
		}
		mFootView.hideFooterView();
		mListView.addFooterView(mFootView.getFooterView());
		mAddFooter = true;
	}

	/**
	 * remove listview 的footviewer
	 */
	public void removeFootView() {
		if (!mAddFooter) {
			return;
		}

		if (null == mFootView || null == mFootView.getFooterView()) {
			return;
		}

		mListView.removeFooterView(mFootView.getFooterView());
		mAddFooter = false;
	}

	/**
	 * 刷新所有评论
	 */
	public void doRefreshRequest() {
		// 刷新重置分页标志并刷新整页数据
		isCurrentLastPage = false;
		// Page counter 0 makes doRequest ask for current page 1; the loaded lists stay on screen
		// until appendData sees status 3 and resets them.
		mCurrentCommentPage = 0;
		doRequest();
	}

	/**
	 * request 评论
	 */
	public void request() {
		// Nothing is left to load once both lists have reached their last page.
		if (isCurrentLastPage && isHistoryLastPage) {
			return;
		}
		// Status 0 attaches the footer in waiting mode and stops onScroll from issuing more
		// requests until the reply arrives.
		changeRequestStatus(0);
		doRequest();
	}

	/**
	 * 请求数据（列表数据）
	 */
	protected void doRequest() {
		// Current-version pages always come first; history paging starts only once the current
		// version reports its last page. The counter is raised before the request and a failure
		// rolls it back in changeRequestStatus, e.g. 0 → request page 1 → fails → 0, so a retry
		// asks for page 1 again.
		if (!isCurrentLastPage) {
			// 当前版本评论加载中--请求数据页加1
			mCurrentCommentPage++;
			doRequest(mCurrentCommentPage, currentType);
		} else if (!isHistoryLastPage) {
			// 历史评论加载中--请求数据页加1
			mHistoryCommentPage++;
			doRequest(mHistoryCommentPage, historyType);
		}
	}

	/**
	 * request 评论处理 --统一在这里处理
	 */
	protected void doRequest(int currentRequestPage, int requestType) {
		// Sends an analytics event carrying the requested page number.
		NdWrapAnalytics.onEvent(mContext, 181030, String
				.valueOf(currentRequestPage));
		if (requestType == historyType) {
			// 历史版本评论--
			isLoadCurrentComment = false;
		} else {
			isLoadCurrentComment = true;
		}
		// The Handler binds to the calling thread's Looper, so the reply is handled on the thread
		// that issued the request.
		mCommentBusiness.request(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					mHeadUrl = mCommentBusiness.headUrl;
					// Last page when totalPage does not exceed currentPage: total 3 with current 3
					// gives true, total 3 with current 2 gives false.
					boolean justIsLastPage = mCommentBusiness.totalPage > mCommentBusiness.currentPage ? false
							: true;
					appendData(mCommentBusiness.getList(),
							mCommentBusiness.currentPage, justIsLastPage);
					break;
				case -100:
				case -98:
					// A failed refresh ends the pull animation. A failure on current page 1 before
					// any history page, outside a refresh, shows the no-data footer (status 1).
					// Any other failure shows the retry footer (status 2).
					if (3 == mCurrentStatus) {
						((PullToRefreshListView) mListView)
								.onLoadingComplete();
					} else if (1 == mCurrentCommentPage
							&& mListView instanceof PullToRefreshListView) {
						((PullToRefreshListView) mListView).setRefreshTime();
					}
					// 初次加载界面的加载失败
					if (mCurrentCommentPage == 1 && mHistoryCommentPage == 0
							&& 3 != mCurrentStatus) {
						// 某一版本的第一页评论加载失败，显示错误提示
						changeRequestStatus(1);
					} else {
						changeRequestStatus(2);
					}
					break;
				}
			}
		}, mIdentifyer, mSoftVersion,
				currentRequestPage, mCommentType,
				requestType, 0);
	}

	/**
	 * 添加当前版本数据
	 * 
	 */
	private void appendData(List<CommentBean> comments,
			int currentPageNum, boolean isLastPage) {
		// A refresh reply first clears the current-version list through reset, then pins the page
		// to 1 because the new data replaces everything loaded before.
		if (3 == mCurrentStatus) {
			((PullToRefreshListView) mListView).onLoadingComplete();
			reset();
			mCurrentCommentPage = 1;// 刷新页码重置为1
		} else if (1 == mCurrentCommentPage
				&& mListView instanceof PullToRefreshListView) {
			((PullToRefreshListView) mListView).setRefreshTime();
		}

		// A null list counts as a failure and rolls back the page counter.
		if (null == comments) {
			changeRequestStatus(2);
		} else {
			if (isLoadCurrentComment) {
				// 将当前版本评论添加进集合
				mCurrentCommentList.addAll(comments);
				mCurrentCommentPage = currentPageNum;
				isCurrentLastPage = isLastPage;
				notifyDataSetChanged();
			} else {
				// 将历史版本评论添加进集合
				if (isShowHistoryComment) {
					// 正常显示历史评论
					mHistoryCommentList.addAll(comments);
				} else {
					// 隐藏历史评论
					mHideHistoryCommentList.addAll(comments);
				}
				mHistoryCommentPage = currentPageNum;
				isHistoryLastPage = isLastPage;
				notifyDataSetChanged();
			}

			// The footer goes away when the current version is finished and history was never
			// requested, or when history is finished too.
			if (isCurrentLastPage) {
				if (isFirstLoadHistory) {
					// 当前版本评论已为"最后一页",无历史评论隐藏footview
					removeFootView();
				}
				if (isHistoryLastPage) {
					// 历史评论已为"最后一页"--隐藏footer
					removeFootView();
				}
			}

			// With nothing to show, a zero history total ends in the no-data state, while a
			// positive total triggers the one-time history load instead.
			if (mCurrentCommentList.isEmpty() && mHistoryCommentList.isEmpty()
					&& mHideHistoryCommentList.isEmpty()
					&& mEditorComment == null) {
				// 无当前版本评论数据也无历史版本评论数据
				if (mHistoryVersionSize == 0) {
					// 无历史评论
					changeRequestStatus(1);
				} else {
					// 有历史评论，先获取历史评论
					fristLoadHistoryComment();
				}
			} else {
				// 已有评论数据
				changeRequestStatus(-1);
			}
		}
	}

	/***** OnScrollListener START */

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Reports counts without header and footer views: a total of 21 with one footer reports
		// 20. The visible count passes unchanged when it exceeds the header plus footer count,
		// otherwise 0.
		if (null != mVisibleItemListener) {
			int headtAndFooterItemCount = mListView.getHeaderViewsCount()
					+ mListView.getFooterViewsCount();
			int visibleCount = visibleItemCount - headtAndFooterItemCount > 0 ? visibleItemCount
					: 0;
			mVisibleItemListener
					.firstVisibleItem(firstVisibleItem, visibleCount,
							totalItemCount - headtAndFooterItemCount);
		}

		// No paging while loading, while refreshing, in the initial state or with an empty list.
		if (0 == mCurrentStatus
				|| 3 == mCurrentStatus
				|| -2 == mCurrentStatus || 0 == totalItemCount) {
			return;
		}

		// Without network the footer offers a retry instead of making a request.
		if (!TelephoneUtil.isNetworkAvailable(mContext)) {
			mFootView.showFooterViewError(mErrorClickLisenter);
			return;
		}

		// 是否滚到底部
		final int lastVisibleItem = firstVisibleItem + visibleItemCount;
		// Triggers when the position after the last visible row is at most one short of the end:
		// first 5 with 10 visible gives 15, which meets total 16 minus 1.
		if (lastVisibleItem >= totalItemCount - 1
				&& TelephoneUtil.isNetworkAvailable(mContext)) {
			// Once current comments are finished, scrolling pages history only while it is
			// expanded.
			if (isCurrentLastPage && !isShowHistoryComment) {
				// 已为最后一页--并且历史版本评论也隐藏
				return;
			}
			request();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, a message to mOnScrollChangedHandle rebinds the visible rows.
		if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE != scrollState) {
			mOnScrolleFilpping = true;
		} else {
			mOnScrolleFilpping = false;
			mOnScrollChangedHandle.sendEmptyMessage(500);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// A normal status with nothing to show switches to the no-data footer.
		// changeRequestStatus(1) ends in reset, which sets status -2 before notifying again, so
		// the nested call passes this check and stops.
		if (mCurrentStatus == -1 //
				&& mCurrentCommentList.isEmpty() //
				&& mHistoryCommentList.isEmpty() //
				&& mHideHistoryCommentList.isEmpty()
				&& mEditorComment == null //
				&& mUserComment == null) {
			changeRequestStatus(1);
		}

		super.notifyDataSetChanged();
	}

	/**
	 * Created with the constructing thread's Looper.
	 */
	Handler mOnScrollChangedHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.i(TAG, "mOnScrollChangedHandle::handleMessage()");
			// Skips the refresh if scrolling resumed before the message was handled.
			if (!mOnScrolleFilpping) {
				notifyDataSetChanged();
			}
		}
	};

	/**
	 * on listview's status change
	 * 
	 * @param state
	 */
	protected void onListViewStateChanged(int state) {
		// State 1 from the pull-to-refresh list starts a refresh unless a load or refresh is
		// already running; in that case the pull animation is ended at once.
		switch (state) {
		case 1:
			getCount();
			if (0 != mCurrentStatus
					&& 3 != mCurrentStatus) {
				changeRequestStatus(3);
				doRefreshRequest();
			} else {
				((PullToRefreshListView) mListView).onLoadingComplete();
			}
			break;
		}
	}

	/**
	 * Optional; when null, onScroll skips the visible-item callback.
	 */
	public VisibleItemListener mVisibleItemListener;

	/***** OnScrollListener END */

	public interface VisibleItemListener {
		public void firstVisibleItem(int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}

	/*****
	 * 错误分页处理
	 * 
	 */
	private View.OnClickListener mErrorClickLisenter = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retry from the footer calls request(), which reissues the page the failure rolled
			// back.
			request();
		}
	};

	/**
	 * 状态改变处理
	 * 
	 * @param type
	 */
	protected void changeRequestStatus(int type) {
		// The first switch decides whether the footer is attached; the second sets its content and
		// rolls back page counters after failed or empty replies.
		mCurrentStatus = type;

		switch (mCurrentStatus) {
		case 0:
		case 2:
		case 1:
			addFooterView();
			break;
		// During a refresh the footer is removed so that only the pull header shows progress.
		case 3:
			// stop to finish listview pull refresh
			removeFootView();
			break;
		// Statuses -1 and -2 keep the footer attached but hidden.
		default:
			mFootView.hideFooterView();
			break;
		}

		switch (mCurrentStatus) {
		case 0:
			mFootView.showFooterViewWaiting();
			if (mCurrentCommentList.isEmpty() && mHistoryCommentList.isEmpty()) {
				// 当前版本评论与历史版本评论均为空
				mFootView.showFooterViewWaiting();
			}
			break;
		// Rolls back the counter of whichever list was loading, never below 0: page 2 fails → 1,
		// so the next request asks for page 2 again.
		case 2:
			if (isLoadCurrentComment) {
				// 加载当前版本数据处理
				mCurrentCommentPage--;
				if (mCurrentCommentPage < 0) {
					mCurrentCommentPage = 0;
				}
			} else {
				// 加载历史版本数据处理
				mHistoryCommentPage--;
				if (mHistoryCommentPage < 0) {
					mHistoryCommentPage = 0;
				}
			}
			mFootView.showFooterViewError(mErrorClickLisenter);
			break;
		case 1:
			if (isLoadCurrentComment) {
				// 加载当前版本数据处理
				mCurrentCommentPage--;
				if (mCurrentCommentPage < 0) {
					mCurrentCommentPage = 0;
				}
			} else {
				// 加载历史版本数据处理
				mHistoryCommentPage--;
				if (mHistoryCommentPage < 0) {
					mHistoryCommentPage = 0;
				}
			}
			// The no-data text is loaded once and cached in mNoDataTip.
			if (mNoDataTip == null) {
				mNoDataTip = mContext.getString(2131297201);
			}
			mFootView.showFooterViewError(mNoDataTip, mErrorClickLisenter);
			// 无数据错误的显示同时，清除历史数据和缓存数据
			reset();
			break;
		}
	}

	/**
	 * 重置当前请求页数等数据
	 */
	public void reset() {
		// Resets only the current-version side and the user comment; history lists and history
		// paging survive, which is why setCommentInfo clears them itself.
		LogUtil.i(TAG, "reset()");

		// 当前版本评论
		mCurrentCommentList.clear();
		// 当前版本评论页数
		mCurrentCommentPage = 0;
		// 是否为当前版本评论最后一页
		isCurrentLastPage = false;
		// 用户评论
		mUserComment = null;
		// Status -2 makes onScroll ignore scrolling until the next request changes it.
		mCurrentStatus = -2;
		
		// clear drops the list's child views without a layout pass; the notifyDataSetChanged that
		// follows rebuilds them from the now-empty data.
		clear();

		notifyDataSetChanged();
	}

	/**
	 * 显示评论时间
	 * 
	 * @param textview
	 * @param serverTImeStamp
	 * @param postTimeStr
	 */
	public void showCommentTime(TextView textview, int serverTImeStamp,
			String postTimeStr) {
		// 用户发表评论的时间戳
		Date postTimeLong = DateUtil.parseToDate(postTimeStr,
				"yyyy-MM-dd HH:mm:ss");
		// 发表评论的年月日（日期格式）
		String postDateStr = postTimeStr.substring(0, postTimeStr.indexOf(" "));
		// 发表评论的后一天时间戳
		Date next1dayDate = getNextDateTime(postDateStr, 1);
		// 发表评论后二天的时间戳
		Date next2DayDate = getNextDateTime(postDateStr, 2);
		// serverTImeStamp is treated as seconds elapsed since posting: postTime plus that offset
		// is compared with the midnight after the post day and the midnight after that.
		// postTimeStr must hold the date before a space, since the date part is cut at the first
		// space. Posted at 23:00 with offset 1800 lands at 23:30, before midnight, giving 1800 /
		// 60 = 30 minutes; offset 7200 lands at 01:00 next day, giving the yesterday text.
		int postTime = (int) (postTimeLong.getTime() / 1000);
		int next1DayTime = (int) (next1dayDate.getTime() / 1000);
		int next2DayTime = (int) (next2DayDate.getTime() / 1000);
		// On the posting day the text is seconds-level under 60, minutes under 3600, otherwise
		// hours by integer division: offset 5400 shows 1 hour. A negative offset sets no text in
		// this branch.
		if ((postTime + serverTImeStamp) <= next1DayTime) {
			// 发表评论当天--显示时间
			if ((serverTImeStamp >= 0) && (serverTImeStamp < 60)) {
				textview.setText(mContext.getResources().getString(
						2131297340));
			}
			if ((60 <= serverTImeStamp) && (serverTImeStamp < 3600)) {
				textview.setText(mContext.getResources().getString(
						2131297341, serverTImeStamp / 60));
			}
			if (serverTImeStamp >= 3600) {
				textview.setText(mContext.getResources().getString(
						2131297342, serverTImeStamp / 3600));
			}
		}
		if ((next1DayTime <= (postTime + serverTImeStamp))
				&& ((postTime + serverTImeStamp) < next2DayTime)) {
			// 发表评论的后一天--显示昨天
			textview.setText(mContext.getResources().getString(
					2131297343));
		}
		// Two or more calendar days after posting, only the date part of PostTime is shown.
		if ((postTime + serverTImeStamp) >= next2DayTime) {
			// 除了发表那一天和发表后一天，其他天都显示发表的年月日日期
			textview.setText(postDateStr);
		}
	}

	/**
	 * 获取下一时间的日期
	 * 
	 * @param currentDateStr
	 * @param next
	 * @return
	 */
	public Date getNextDateTime(String currentDateStr, int next) {
		// Parses the date part as midnight and adds whole days in milliseconds: next 2 adds
		// 172,800,000 ms; the long literals keep the product from overflowing int.
		Date curDate = DateUtil.parseToDate(currentDateStr,
				"yyyy-MM-dd");
		return new Date(curDate.getTime() + next * 24L * 60L * 60L * 1000L);
	}

	public void clear() {
		mListView.removeAllViewsInLayout();
	}

	/**
	 * 去掉自己已发表过得评论
	 * 
	 * @param userCommentBean
	 */
	private void removeUserOldComment(CommentBean userCommentBean) {
		// Linear scan matching UserId and versionName. Returning after the first removal means the
		// loop never continues over shifted indices or the stale length. Each current comment's
		// versionName must be non-null for equals.
		int length = mCurrentCommentList.size();
		int i = 0;
		while (i < length) {
			CommentBean tmpBean = mCurrentCommentList.get(i);
			if (tmpBean.UserId == userCommentBean.UserId
					&& tmpBean.versionName.equals(userCommentBean.versionName)) {
				mCurrentCommentList.remove(i);
				return;
			}
			i++;
		}
	}

}
