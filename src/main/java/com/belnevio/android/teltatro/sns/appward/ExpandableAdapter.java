/*
 * Binds a list of reward apps to an ExpandableListView: each group row shows one app with its
 * download button, type badge and optional countdown, and its children are point rules. The
 * constructor attaches itself as adapter and registers for login, install, uninstall and
 * app-change events, and each of these ends in notifyDataSetChanged. Children are filled only when
 * the group handler is tapped, either built locally by appendData or fetched by doRequest, and
 * then updateExpandable opens the group. closeId remembers the group this adapter last opened, so
 * opening another one collapses it.
 */
package com.belnevio.android.teltatro.sns.appward;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.bean.IntegralRuleBean;
import com.belnevio.android.teltatro.business.AppFilterBusiness;
import com.belnevio.android.teltatro.business.UrlManager;
import com.belnevio.android.teltatro.common.DataResult;
import com.belnevio.android.teltatro.common.util.UiHelper;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.detail.DetailActivity;
import com.belnevio.android.teltatro.download.AppStateBusiness;
import com.belnevio.android.teltatro.net.FetchCategoryHandler;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.pandaimage.PandaImageHelper;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.data.CacheDataUtil;
import com.belnevio.android.teltatro.widget.ProgressButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandableAdapter extends BaseExpandableListAdapter implements
		SystemEvent.EventListener {
	/**
	 * The constructor replaces this empty list with the caller's list, so appendData changes each
	 * bean's ruleBean inside the list the caller passed in.
	 */
	private List<AppRewardNewBean> myList = new ArrayList<AppRewardNewBean>();
	private Context mContext;
	private LayoutInflater mInflater;
	private ExpandableListView myListView;
	/**
	 * Position of the group this adapter last expanded, or -1 when there is none; updateExpandable
	 * and closeGroup read it to collapse that group again.
	 */
	private Integer closeId = -1;
	/**
	 * Package names that app-change events reported as installed, each waiting for the next bind
	 * of its group to trigger one refresh of its rules.
	 */
	private List<String> tempInstalledPackages = new ArrayList<String>();
	private boolean installNotify = false;

	public ExpandableAdapter(Context context, List<AppRewardNewBean> list,
			ExpandableListView listView) {
		myList = list;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		myListView = listView;
		myListView.setAdapter(this);
		// Returning true consumes the click, so tapping a group row opens DetailActivity with that
		// app's detail URL instead of expanding it; only the group handler expands groups.
		myListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						AppRewardNewBean bean = myList.get(groupPosition);
						String url = bean.detailUrl;
						Intent intent = new Intent(mContext, DetailActivity.class);
						intent.putExtra("URL", url);
						mContext.startActivity(intent);
						return true;
					}
				});
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_LOGIN_CHANGE, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_INSTALL, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_UNINSTALL, this);
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_APP_CHANGE, this);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return myList.get(groupPosition).ruleBean.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		IntegralRuleBean bean = myList.get(groupPosition).ruleBean
				.get(childPosition);
		ChildViewHolder viewHolder = null;
		// Rows are recycled: the holder built on first inflation is kept in the view's tag and
		// reused on later binds.
		if (convertView == null) {
			viewHolder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.integral_rule_list_item,
					null);
			viewHolder = initChildViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		setViewContent(viewHolder, bean, myList.get(groupPosition));
		return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return myList.get(groupPosition).ruleBean.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return myList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return myList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final int groupId = groupPosition;
		final AppRewardNewBean myBean = myList.get(groupPosition);
		GroupViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.appreward_new_group_item,
					null);
			viewHolder = initGroupViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		if (myBean != null) {
			setGroupView(viewHolder, myBean, groupId);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Toggles one group and collapses the one opened before it. With closeId 2 and a tap on group
	 * 5, group 2 collapses, group 5 expands and closeId becomes 5; tapping 5 again collapses it
	 * and resets closeId to -1. notifyDataSetChanged redraws the handler icons, which setGroupView
	 * picks from isGroupExpanded.
	 */
	private void updateExpandable(int groupPosition,
			final ImageView expand_or_collapse) {
		if (closeId != -1 && closeId != groupPosition) {
			myListView.collapseGroup(closeId);
		}
		if (myListView != null) {
			if (myListView.isGroupExpanded(groupPosition)) {
				myListView.collapseGroup(groupPosition);
				closeId = -1;
			} else {
				myListView.expandGroup(groupPosition);
				closeId = groupPosition;
			}
			notifyDataSetChanged();
		}

	}

	/**
	 * Fetches the rules for appbean.resId. Both outcomes rebuild the children through appendData,
	 * so the score row appears even when the request fails. When installNotify is set as the
	 * request is made, its response only refreshes the children, without toggling expansion.
	 */
	protected void doRequest(AppRewardNewBean appbean, final int groupId,
			final ImageView expand_or_collapse) {

		final String url = UrlManager.getAppRewardIntegralRuleUrl(String
				.valueOf(appbean.resId));
		// The callbacks test this copy because setGroupView clears installNotify right after this
		// method returns.
		final boolean silent = installNotify;
		FetchDataHelper.request(url,
				new FetchCategoryHandler<IntegralRuleBean>() {
					@Override
					public void onError(int code, String error) {
						appendData(null, groupId);
						if (!silent) {
							updateExpandable(groupId, expand_or_collapse);
						} else {
							installNotify = false;
						}
					}

					@Override
					public void onSuccessed(
							DataResult<IntegralRuleBean> result) {
						appendData(result.list, groupId);
						if (!silent) {
							updateExpandable(groupId, expand_or_collapse);
						} else {
							installNotify = false;
						}
					}

					@Override
					public IntegralRuleBean parseItem(JSONObject json)
							throws JSONException {
						IntegralRuleBean coinHistoryItem = new IntegralRuleBean();
						// Fetched rules get type 1, so setViewContent does not recompute their
						// status; only the locally built score row, type 0, gets its status from
						// the session and the install cache.
						coinHistoryItem.type = 1;
						coinHistoryItem.initDataFormJSONObject(json);
						return coinHistoryItem;
					}

				});
	}

	/**
	 * Rebuilds a group's children from scratch: a leading score row when score is positive, then
	 * the given rules, and stores their point sum in taskReward. For score 50 and rules worth 20
	 * and 30, the children are [50, 20, 30] and taskReward is 100; with score 0 and a null list,
	 * the children are empty and taskReward is 0.
	 */
	private void appendData(List<IntegralRuleBean> list, int groupId) {
		AppRewardNewBean bean = myList.get(groupId);
		bean.ruleBean.clear();
		if (bean.score > 0) {
			IntegralRuleBean rule = new IntegralRuleBean();
			rule.note = mContext.getString(R.string.user_coin_num,
					Integer.valueOf(bean.score));
			rule.rulePoint = bean.score;
			rule.type = 0;
			bean.ruleBean.add(rule);
		}
		if (list != null && !list.isEmpty()) {
			bean.ruleBean.addAll(list);
		}

		int sumScore = 0;
		for (final IntegralRuleBean i : bean.ruleBean) {
			sumScore += i.rulePoint;
		}
		bean.taskReward = sumScore;
		notifyDataSetChanged();
	}

	private void setViewContent(ChildViewHolder holder, IntegralRuleBean bean,
			AppRewardNewBean appRewardbean) {
		holder.integral_name.setText(bean.note);
		// Only the score row's status depends on the user: -1 when no uin is available, 1 when the
		// cache records this app as installed for the account, otherwise 0.
		if (bean.type == 0) {
			final String uin = SessionBusiness.getInstance().getUserUin();
			if (!TextUtils.isEmpty(uin)) {
				boolean containByAccount = CacheDataUtil
						.containByAccount(mContext, "key_had_installed",
								appRewardbean.identifier);
				bean.status = containByAccount ? 1 : 0;
			} else {
				bean.status = -1;
			}
		}
		PandaImageHelper.load(holder.integral, bean.iconUrl,
				R.drawable.integral_ruledefaulticon);
		// Status 1 swaps the icon for the default one and shows the question background with no
		// number, which hides the points.
		if (bean.status == 1) {
			holder.integral.setImageResource(R.drawable.integral_ruledefaulticon);
			holder.integral_point.setBackgroundResource(R.drawable.question);
			holder.integral_point.setText("");
		} else {
			holder.integral_point.setBackgroundResource(0);
			// Text shrinks as the number gets longer: 500 shows at size 22, 5000 at 16 and 12000
			// at 14, while exactly 999 already falls to 16. Zero or negative points leave the text
			// blank.
			if (bean.rulePoint > 0) {
				if (bean.rulePoint < 999) {
					holder.integral_point.setTextSize(22);
				} else if (bean.rulePoint < 9999) {
					holder.integral_point.setTextSize(16);
				} else {
					holder.integral_point.setTextSize(14);
				}
				holder.integral_point.setText(bean.rulePoint + "");
			} else {
				holder.integral_point.setText("");
			}
		}
	}

	private ChildViewHolder initChildViewHolder(View view) {
		ChildViewHolder viewHolder = null;
		viewHolder = new ChildViewHolder();
		viewHolder.integral = (ImageView) view
				.findViewById(R.id.integral_ruleicon);
		viewHolder.integral_name = (TextView) view
				.findViewById(R.id.integral_rulename);
		viewHolder.integral_point = (TextView) view
				.findViewById(R.id.integral_rulepoint);
		return viewHolder;
	}

	private void setGroupView(final GroupViewHolder viewHolder,
			final AppRewardNewBean bean, final int groupId) {
		if (bean != null) {
			PandaImageHelper.load(viewHolder.app_icon_iv, bean.icon,
					R.drawable.defaultappicon);
			viewHolder.app_name_tv.setText(bean.name);
			viewHolder.soft_desc.setText(bean.downnum + "次下載" + " | "
					+ bean.size);
			viewHolder.summary_tv.setText(bean.summary);
			viewHolder.descName_tv.setText(Html.fromHtml(bean.descName));
			// Hidden on every bind because rows are recycled; only the time-limited case with an
			// end time shows it again.
			viewHolder.timing_tv.setVisibility(View.INVISIBLE);
			switch (bean.appType) {
			case 1:// 普通app
				viewHolder.app_type_iv.setVisibility(View.GONE);
				viewHolder.app_type_logo
						.setImageResource(R.drawable.appicon_app_new);
				break;
			case 2:// 限时app
				viewHolder.app_type_iv.setVisibility(View.VISIBLE);
				viewHolder.app_type_iv
						.setImageResource(R.drawable.appicon_appreward_new);
				viewHolder.app_type_logo
						.setImageResource(R.drawable.appicon_timing_limit_new);
				if (!StringUtil.isNullOrEmpty(bean.appEndTime)) {
					viewHolder.timing_tv.setVisibility(View.VISIBLE);
					// An end time with a fractional part is cut at the dot before parsing, so
					// "3600.5" becomes 3600 seconds of remaining time passed to setTime.
					if (bean.appEndTime.contains(".")) {
						viewHolder.timing_tv
								.setTime(
										Long.valueOf(bean.appEndTime.substring(
												0, bean.appEndTime.indexOf("."))),
										viewHolder.descName_tv, bean);
					} else {
						viewHolder.timing_tv.setTime(
								Long.valueOf(bean.appEndTime),
								viewHolder.descName_tv, bean);
					}
				}
				break;
			case 3:
				viewHolder.app_type_iv.setVisibility(View.VISIBLE);
				viewHolder.app_type_iv.setImageResource(R.drawable.newtag_hot);
				viewHolder.app_type_logo
						.setImageResource(R.drawable.appicon_appreward_appointment_new);
				break;
			}
			// Reset first because a recycled button may still hold state from another app's row.
			viewHolder.state.resetButton();
			viewHolder.state.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppStateBusiness.excuteFunction(mContext, bean,
							viewHolder.state);
					UiHelper.updateAppProgress(myListView);
				}
			});
			viewHolder.expand_or_collapse.setVisibility(View.VISIBLE);
			// The loading bar shown while rules are being prepared is hidden again on the rebind
			// that notifyDataSetChanged triggers once the children change.
			viewHolder.appreward_pb.setVisibility(View.GONE);
			if (myListView.isGroupExpanded(groupId)) {
				viewHolder.expand_or_collapse
						.setImageResource(R.drawable.group_handler_collapse);
			} else {
				viewHolder.expand_or_collapse
						.setImageResource(R.drawable.group_handler_expand);
			}

			viewHolder.group_handler.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (myListView.isGroupExpanded(groupId)) {
						viewHolder.expand_or_collapse
								.setImageResource(R.drawable.group_handler_collapse);
						updateExpandable(groupId, viewHolder.expand_or_collapse);
					} else {
						viewHolder.expand_or_collapse
								.setImageResource(R.drawable.group_handler_expand);
						// Cached children are enough with at least one child and appState 0, or
						// with more than one child and appState 1, because a single child may be
						// only the score row. Otherwise the loading bar shows, and the children
						// are built locally for appState 0 or fetched for any other state.
						if (bean.ruleBean != null && bean.ruleBean.size() > 0
								&& bean.appState== 0
								|| (bean.ruleBean != null
										&& bean.ruleBean.size() > 1 && bean.appState== 1)) {
							updateExpandable(groupId, viewHolder.expand_or_collapse);
						} else {
							viewHolder.appreward_pb.setVisibility(View.VISIBLE);
							if (bean.appState== 0) {
								appendData(null, groupId);
								updateExpandable(groupId, viewHolder.expand_or_collapse);
							} else {
								doRequest(bean, groupId,viewHolder.expand_or_collapse);
							}
						}
					}
				}
			});
			// A package reported installed by an app-change event triggers one silent refetch on
			// its next bind. The entry is removed here so the refetch happens only once. The flag
			// is set only around the call, so it applies to this request alone.
			if (tempInstalledPackages.contains(bean.identifier)) {
				installNotify = true;
				doRequest(bean, groupId, viewHolder.expand_or_collapse);
				installNotify = false;
				tempInstalledPackages.remove(bean.identifier);
			}

			UiHelper.composeStarViewInList(mContext, viewHolder.soft_star,
					bean.star);
			AppStateBusiness.setBtnText(mContext, bean, viewHolder.state);
			UiHelper.updateAppProgress(viewHolder.state);
			viewHolder.state.setTag((Integer) bean.resId);
		}

	}

	private GroupViewHolder initGroupViewHolder(View view) {
		GroupViewHolder viewHolder = null;
		viewHolder = new GroupViewHolder();
		viewHolder.app_icon_iv = (ImageView) view.findViewById(R.id.app_icon);
		viewHolder.app_name_tv = (TextView) view.findViewById(R.id.app_name);
		viewHolder.soft_star = (LinearLayout) view
				.findViewById(R.id.appstar_holder);
		viewHolder.soft_desc = (TextView) view
				.findViewById(R.id.app_star_description);
		viewHolder.state = (ProgressButton) view
				.findViewById(R.id.appreward_new_download_btn);
		viewHolder.summary_tv = (TextView) view.findViewById(R.id.summary_tv);
		viewHolder.group_handler = (LinearLayout) view
				.findViewById(R.id.group_handler);
		viewHolder.app_type_logo = (ImageView) view
				.findViewById(R.id.app_type_logo);
		viewHolder.descName_tv = (TextView) view.findViewById(R.id.desc_tv);
		viewHolder.timing_tv = (TimeingTextView) view
				.findViewById(R.id.timing_tv);
		viewHolder.app_type_iv = (ImageView) view
				.findViewById(R.id.app_type_iv);
		viewHolder.expand_or_collapse = (ImageView) view
				.findViewById(R.id.expand_or_collapse);
		viewHolder.appreward_pb = (ProgressBar) view
				.findViewById(R.id.appreward_pb);
		return viewHolder;
	}

	public class GroupViewHolder {
		public ImageView app_icon_iv;
		public ImageView app_type_iv;
		public TextView app_name_tv;
		public LinearLayout soft_star;
		public TextView soft_desc;
		public ProgressButton state;
		public TextView summary_tv;
		public LinearLayout group_handler;
		public ImageView app_type_logo;
		public TextView descName_tv;
		public TimeingTextView timing_tv;
		public ImageView expand_or_collapse;
		public ProgressBar appreward_pb;
	}

	public class ChildViewHolder {
		public ImageView integral;
		public TextView integral_name;
		public TextView integral_point;
	}

	/**
	 * An app-change event whose package is now installed queues that package; the
	 * notifyDataSetChanged that follows rebinds the groups, and setGroupView then refetches that
	 * app's rules. Login, install and uninstall events only redraw, which lets setViewContent
	 * recompute the status of the score rows.
	 */
	@Override
	public void onEvent(int eventType, Intent data) {
		if (SystemEventConst.EVENT_TYPE_LOGIN_CHANGE == eventType) {
			notifyDataSetChanged();
		} else if (SystemEventConst.EVENT_TYPE_APP_CHANGE == eventType) {
			if (data != null) {
				final String pckname = data.getStringExtra("packageName");
				final boolean installed = AppFilterBusiness.isAppInstalled(pckname, mContext.getPackageManager(), false, 0);
				if (installed) {
					tempInstalledPackages.add(pckname);
				}
			}
			notifyDataSetChanged();
		} else if(SystemEventConst.EVENT_TYPE_INSTALL==eventType||SystemEventConst.EVENT_TYPE_UNINSTALL==eventType){
			notifyDataSetChanged();
		}
	}

	/**
	 * Collapses only the group this adapter opened; if that group is already collapsed, closeId
	 * keeps its value.
	 */
	public void closeGroup() {
		if (closeId != -1) {
			if (myListView.isGroupExpanded(closeId)) {
				myListView.collapseGroup(closeId);
				closeId = -1;
			}
		}
	}
}
