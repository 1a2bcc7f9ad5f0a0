package com.teltatro.qbonsdk.solomo.data;

import java.util.ArrayList;

/**
 * Reply of the brands call: the envelope plus "data", the brands of the requested page.
 */
public class TradeMarkWallResponse extends BaseResponse {
	private ArrayList<TradeMark> data = new ArrayList<TradeMark>();

	public ArrayList<TradeMark> getData() {
		return data;
	}
}
