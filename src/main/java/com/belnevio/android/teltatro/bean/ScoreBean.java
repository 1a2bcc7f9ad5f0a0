/*
 * Rating summary: a total, an average, and ScoreItem entries holding score, vote count and percent
 * in an Integer-keyed map that starts empty.
 */
package com.belnevio.android.teltatro.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 评分信息
 */
public class ScoreBean {
	public int total;
	public double averge;
	public Map<Integer, ScoreItem> scoreItemMap = new HashMap<Integer, ScoreItem>();

	public static class ScoreItem {
		/** 分数 */
		public int score;
		public int votes;
		public float percent;
	}
}
