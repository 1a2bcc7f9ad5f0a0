/*
 * Keeps static, process-wide counters on how a user browsed a list on an activity page: the first
 * and last visible rows between two samplings, and enter and quit times for a stay duration.
 * Positions come from the ListView that ListViewUtility.getAdapterListview returns, with header
 * rows subtracted and negatives clamped to 0. Each position getter compares the fresh value with
 * the one stored by its previous call and then overwrites it, so results depend on the order of
 * calls. Record both the enter and the quit time before asking for the stay time.
 */
package com.belnevio.android.teltatro.business;

import android.widget.ListView;

import com.belnevio.android.teltatro.common.util.ListViewUtility;

public class FocusActDataBrowsStats {

	/**
	 * Set by recodeEnterFocusActBtimeAndPos and subtracted from the quit time in
	 * GetBrowsActionStayTime.
	 */
	private static int nStartEnterToFocusActTime = 0;

	/**上一次listview中滑动到的起始位置*/
	private static int nEyePos = 1;
    private static int nQuitToFocusActTime = 0;

	/** 推荐位ListView总滚动条个数 */
	private static int nBrowPos = 0;

	/**本次浏览的推荐位数*/
	private static int nEyeViewCount = 0;

	/** 是否第一次进入推荐位公共方法 */
	private static boolean isFirstToFoucAct = false;

	/**上次滚动到最尾部位置*/
	private static int nLastBrowPos = 0;

	/**本次滚动到最尾部位置*/
	private static int nLastViewCount = 0;


	/**
	 *
	 * @param nFocusActStatsCount
	 *            推荐位可翻滚到括的最大大小
	 */
	public static void setFocusActityBrowsViewTotalCount(int nFocusActStatsCount) {
		nBrowPos = nFocusActStatsCount;
	}

	/**
	 * 获取上一次列表滑动到的起始位置
	 */
	public static int getFocusActityCurViewBrowsNum() {
		return nEyePos;
	}

	/**
	 * 设置列表滑动到的起始位置
	 */
	public static void setFocusActityCurViewBrowsNum(int nEyeViewCount) {
		nEyePos = nEyeViewCount;
	}

	/**
	 * 获取上次列表滚到的位置
	 */
	public static int getFocusActityCurViewLastNum() {
		return nLastBrowPos;
	}

	/**
	 * 设置列表滚到的位置
	 */
	public static void setFocusActityCurViewLastNum(int nLastViewCount) {
		nLastBrowPos = nLastViewCount;
	}

	/**
	 * 获取活动页滑动浏览的起始位置（取本次与上次中较小者）
	 */

	public static int getFocusActEyeViewCount() {
		ListView lstView = ListViewUtility.getAdapterListview();
		if (lstView != null) {
			// Header rows are subtracted so 0 is the first data row; e.g. first visible 1 with 2
			// headers gives -1, which is clamped to 0.
			int nEyePosNext = lstView.getFirstVisiblePosition() - lstView.getHeaderViewsCount();
			if (0 > nEyePosNext) {
				nEyePosNext = 0;
			}
			int nEyePosPre = getFocusActityCurViewBrowsNum();
			// Takes the smaller of this sample and the previous one only: stored 5 and now 3
			// returns 3 and stores 3; a later sample of 7 returns 3 again and stores 7.
			if (nEyePosNext <= nEyePosPre) {
				nEyeViewCount = nEyePosNext;
			} else {
				nEyeViewCount = nEyePosPre;
			}
			setFocusActityCurViewBrowsNum(nEyePosNext);
		}
		// With no ListView, neither the stored position nor the last result changes, and the
		// previous result is returned.
		return nEyeViewCount;
	}

	/**
	 * 获取活动页滑动浏览到最底部的位置（取本次与上次中较大者）
	 */
	public static int getFocusActLastViewCount() {
		ListView lstView = ListViewUtility.getAdapterListview();
		if (lstView != null) {
			int nEyePosNext = ListViewUtility.getLastVisiblePosition(lstView) - lstView.getHeaderViewsCount();
			if (0 > nEyePosNext) {
				nEyePosNext = 0;
			}
			int nEyePosPre = getFocusActityCurViewLastNum();
			// Mirror of the start-position logic, keeping the larger of this and the previous
			// last-visible row, e.g. stored 12 and now 9 returns 12 and stores 9.
			if (nEyePosNext >= nEyePosPre) {
				nLastViewCount = nEyePosNext;
			} else {
				nLastViewCount = nEyePosPre;
			}
			setFocusActityCurViewLastNum(nEyePosNext);
		}
		return nLastViewCount;

	}
	/***
	 * 记录进入页面时的时间
	 */
	public static void recodeEnterFocusActBtimeAndPos(int nBeginTime) {
		nStartEnterToFocusActTime = nBeginTime;
	}

    public static void recodeQuitFocusActBtimeAndPos(int nQuitTime) {
        nQuitToFocusActTime = nQuitTime;
    }
	/***
	 * 计算页面停留时间差
	 */
	public static int GetBrowsActionStayTime() {
		int nTimeDefrent = 0;
		// A plain difference of the two stored values in whatever unit the callers passed; it is 0
		// when neither time has been recorded.
		nTimeDefrent = nQuitToFocusActTime
				- nStartEnterToFocusActTime;
		return nTimeDefrent;
	}

	/**设置是否第一次进入活动页*/
	public static void setFirstToEnterFocusActStatus(boolean isFirst) {
		isFirstToFoucAct  = isFirst;
	}

}
