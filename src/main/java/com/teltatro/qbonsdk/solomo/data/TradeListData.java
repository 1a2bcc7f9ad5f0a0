package com.teltatro.qbonsdk.solomo.data;

import java.util.ArrayList;

/**
 * One row of the brand wall, holding up to three brands in the order they were added.
 */
public class TradeListData {
	private static final int ROW_SIZE = 3;

	private ArrayList<TradeMark> trades = new ArrayList<TradeMark>();

	/**
	 * Adds the brand and returns true when the row is now full.
	 */
	public boolean addTrade(TradeMark tradeMark) {
		trades.add(tradeMark);
		return trades.size() == ROW_SIZE;
	}

	public TradeMark get(int index) {
		return trades.get(index);
	}

	public int size() {
		return trades.size();
	}
}
