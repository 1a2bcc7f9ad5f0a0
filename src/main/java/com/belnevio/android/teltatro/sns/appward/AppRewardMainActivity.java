/*
 * Hosts the app reward screens as an ActivityGroup. A bottom RadioGroup picks one of three child
 * activities, whose window is started through the LocalActivityManager and placed in the
 * main_content layout. mTabsMap gives each tab a stack of child ids, and mIntentMap keeps the
 * intent started for each id, so reselecting a tab starts the same id again with the stored
 * intent. initRadioKey must fill mTabsMap before the first tab is checked. Otherwise setContent
 * finds no stack and shows nothing. The header's right button switches between login and the mall
 * entry and is rebuilt on login-change events.
 */
package com.belnevio.android.teltatro.sns.appward;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnevio.android.teltatro.R;
import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.content.TelephoneUtil;
import com.nd.analytics.NdAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class AppRewardMainActivity extends ActivityGroup implements SystemEvent.EventListener{
	private Context mContext;
	private LinearLayout mContent = null;
	protected View lastView = null;
	private Button closeButton;
	/**
	 * Keys are the three radio button ids; for a key missing here setContent does nothing.
	 */
	private Map<Integer, Stack<Integer>> mTabsMap = new HashMap<Integer, Stack<Integer>>();
	private Map<Integer, Intent> mIntentMap = new HashMap<Integer, Intent>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actionbar_leftright_bottom_container);
		mContext = this;
		initActionBar();
		initTabBarAction();
		// The listener is removed both by the close button and in onDestroy.
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_LOGIN_CHANGE, this);
	}

	@Override
	public void onEvent(int eventType, Intent data) {
		if (eventType == SystemEventConst.EVENT_TYPE_LOGIN_CHANGE) {
			initRightBtn();
		}
	}
	
	public void initActionBar() {
		closeButton = (Button) findViewById(R.id.header_left_btn);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NdWrapAnalytics.onEvent(mContext, 160063);
				SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_LOGIN_CHANGE, AppRewardMainActivity.this);
				finish();
				
			}
		});
		initRightBtn();
	}
	
	private void login() {
		// On success the right button is rebuilt so it shows the logged-in text and action.
		SessionBusiness.getInstance().login(new SessionBusiness.AbsOnLoginListener(){

			@Override
			public void OnLoginSuccess() {
				initRightBtn();
			}
		});
	}
	
	private void startMall() {
	}
	
	private void initRightBtn() {
		Button rightBtn = (Button) findViewById(R.id.header_right_btn);
		// The header may lack a right button, in which case nothing changes.
		if (rightBtn != null) {
			rightBtn.setVisibility(View.VISIBLE);
			// The login state is read each time this runs, and the click listener is replaced
			// along with the text.
			if (SessionBusiness.getInstance().isLogined()) {
				rightBtn.setText(R.string.mall_mine_title);
				rightBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						NdWrapAnalytics.onEvent(mContext, 160063);
						startMall();
					}
				});
			} else {
				rightBtn.setText(R.string.login);
				rightBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						login();
					}
				});
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics session is stopped on pause and started again on resume, so it tracks the
		// time the screen is in front.
		NdAnalytics.onStopSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NdAnalytics.onStartSession(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	void initTabBarAction() {
		mContent = (LinearLayout) findViewById(R.id.main_content);

		RadioGroup group = (RadioGroup) findViewById(R.id.bottom_menu);
		TextView bottomSelect = (TextView) findViewById(R.id.bottom_select);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View v = group.findViewById(checkedId);
				ViewGroup.LayoutParams lp = bottomSelect.getLayoutParams();
				// Sizes the selection bar to one tab; before the first layout the child width is
				// still 0, so it falls back to screen width over tab count minus 4, e.g. 720 / 3 -
				// 4 = 236.
				lp.width = group.getChildAt(0).getWidth();
				if (lp.width == 0) {
					lp.width = SystemVal.resolutionXY[0] / group.getChildCount()
							- 4;
				}
				bottomSelect.setLayoutParams(lp);
				// Only a change of tab animates and switches content; on the first check lastView
				// is null, so the bar slides from x 0.
				if (v != lastView) {
					int fromX = 0;
					if (lastView != null) {
						fromX = lastView.getLeft();
					} else {
						fromX = 0;
					}
					TranslateAnimation trans = new TranslateAnimation(fromX,
							v.getLeft(), 0, 0);
					trans.setDuration(200);
					// fillAfter keeps the bar at the new tab after the 200 ms slide ends.
					trans.setFillAfter(true);
					bottomSelect.startAnimation(trans);
					lastView = v;
					// The checked id is passed as both group and child, so each tab's stack only
					// ever holds its own id.
					setContent(checkedId, checkedId);
				}
			}
		});

		// Must run before groupCheck, because checking the game tab calls setContent, which needs
		// the stacks.
		initRadioKey(new int[] { R.id.app_menu_game, R.id.app_menu_soft, R.id.app_menu_reward, });
		groupCheck(R.id.app_menu_game);
	}

	public void groupCheck(int menuid) {
		RadioGroup group = (RadioGroup) findViewById(R.id.bottom_menu);
		group.check(menuid);
	}

	public void setContent(int groupId, int childId, Intent intent) {
		if (null == intent) {
			intent = getIntent(childId);
		}
		Stack<Integer> st = mTabsMap.get(groupId);
		if (null != st) {
			// The first selection pushes the id and stores its intent; later selections take the
			// top id and the stored intent instead of the fresh one from getIntent.
			if (st.empty() || !st.contains(childId)) {
				st.push(childId);
				mIntentMap.put(childId, intent);
			} else {
				childId = st.peek();
				intent = mIntentMap.get(childId);
			}
			if (null != intent) {
				try {
					// The child id as a string is the activity's key in the LocalActivityManager.
					Window localWindow = getLocalActivityManager()
							.startActivity(childId + "", intent);
					View currView = localWindow.getDecorView();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					params.weight = 1;
					// From Honeycomb on, every tab's view stays in the container and only the
					// current one is visible; older levels replace the container's content with
					// the single current view.
					if (TelephoneUtil.getApiLevel() >= Build.VERSION_CODES.HONEYCOMB) {
						for (int index = 0; index < mContent.getChildCount(); index++) {
							View childView = mContent.getChildAt(index);
							if (null != childView) {
								childView.setVisibility(View.GONE);
							}
						}
						if (-1 == mContent.indexOfChild(currView)) {
							mContent.addView(currView, params);
						} else {
							mContent.bringChildToFront(currView);
						}
						currView.setVisibility(View.VISIBLE);
					} else {
						mContent.removeAllViews();
						mContent.addView(currView, params);
					}
					// The shown view takes focus so it receives key input.
					currView.setFocusable(true);
					currView.setFocusableInTouchMode(true);
					currView.requestFocus();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setContent(int groupId, int childId) {
		setContent(groupId, childId, null);
	}

	/**
	 * Maps a radio id to its child activity; an unknown id opens the game tab's activity.
	 */
	private Intent getIntent(int id) {
		@SuppressWarnings("rawtypes")
		Class c = null;
		switch (id) {
			case R.id.app_menu_game:
				c = AppRewardGameActivity.class;
				break;
			case R.id.app_menu_soft:
				c = AppRewardSoftActivity.class;
				break;
			case R.id.app_menu_reward:
				c = AppRewardNewActivity.class;
				break;
			default:
				c = AppRewardGameActivity.class;
				break;
		}
		return new Intent(this, c);
	}

	private void initRadioKey(int[] ids) {
		Stack<Integer> st;
		for (int i = 0, j = ids.length; i < j; i++) {
			st = new Stack<Integer>();
			mTabsMap.put(ids[i], st);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Fires the stop event to other listeners before this activity's own login listener is
		// removed.
		SystemEvent.fireEvent(SystemEventConst.EVENT_TYPE_APPREWARD_STOP_RUNNABLE);
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_LOGIN_CHANGE, this);
	}
	

}
