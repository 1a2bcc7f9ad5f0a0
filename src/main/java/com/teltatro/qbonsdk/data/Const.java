package com.teltatro.qbonsdk.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.teltatro.qbonsdk.util.SpInfo;

import java.security.SecureRandom;

/**
 * Fixed values of the SDK: colours (parsed with Color.parseColor), sort fields, paging sizes, the
 * search range, the key of the stored profile and the city list.
 */
public class Const {

	public static final String COLOR_ORANGE = "#ff8a00";
	public static final String COLOR_ORANGE_BASE = "#f57c22";
	public static final String COLOR_ORANGE_BASE_ON = "#d8631a";
	public static final String COLOR_YELLOW_1 = "#ffd200";
	public static final String COLOR_BLUE_1 = "#3d8fd1";
	public static final String COLOR_GREEN_BLUE = "#27b9b2";
	public static final String COLOR_BLACK1 = "#333333";
	public static final String COLOR_BLACK_GREY = "#4a4a4a";
	public static final String COLOR_BLACK_GREY1 = "#5a5a5a";
	public static final String COLOR_GRAY_16 = "#666666";
	public static final String COLOR_GREY_1 = "#999999";
	public static final String COLOR_GREY_4 = "#8c8c8c";
	public static final String COLOR_GREY_6 = "#b4b4b4";
	public static final String COLOR_GREY_10 = "#f0f0f0";
	public static final String COLOR_GREY_11 = "#f5f5f5";
	public static final String COLOR_GREY_12 = "#ebebeb";
	/**
	 * Translucent grey laid over used or expired coupons.
	 */
	public static final String COLOR_TRANS_GREY = "#99808080";

	/**
	 * Sort fields of the offer list: "1" hot, "2" nearest. OfferListManager caches only the
	 * first page sorted by "1".
	 */
	public static final String[] OfferList_SEARCH_SORTS = { "1", "2" };

	/**
	 * Sort fields of the search result list: "0" default order, "1" hot, "2" nearest.
	 */
	public static final String[] FLITER_SEARCH_SORTS = { "0", "1", "2" };

	/**
	 * Offers asked for per page.
	 */
	public static final int OFFER_LIST_LIMIT = 20;

	/**
	 * Search radius in km; callers turn it into miles with SolomoUtil.kmToMile.
	 */
	public static final double OFFER_SEARCH_RANGE = 10;

	public static final int OFFER_FLITER_SEARCH_PRELOAD_COUNT = 6;

	/**
	 * Start offset of a first page.
	 */
	public static final int API_START_NUMBER = 0;

	/**
	 * Brands asked for per page, a whole number of rows of three.
	 */
	public static final int TRADE_MARK_WALL_LIMIT = 30;

	/**
	 * Rows left below the visible ones when the brand wall asks for the next page.
	 */
	public static final int TRADE_MARK_PRELOAD_COUNT = 3;

	/**
	 * AES-256 key (32 bytes) of the stored profile, made at random on this install's first use and
	 * kept in its private preferences, so no two installs share it.
	 */
	public static synchronized String getAesKey(Context context) {
		SpInfo spInfo = new SpInfo(context);
		String key = spInfo.getString(SpInfo.KEY_STRING_AES_KEY);
		if (TextUtils.isEmpty(key)) {
			byte[] random = new byte[24];
			new SecureRandom().nextBytes(random);
			key = Base64.encodeToString(random, Base64.NO_WRAP);
			spInfo.putString(SpInfo.KEY_STRING_AES_KEY, key);
		}
		return key;
	}

	/**
	 * Facebook application id of the missions, as set by the host in ParamsSetting.
	 */
	public static String getFacebookId() {
		return ParamsSetting.facebookAppId;
	}

	/**
	 * Cities of Taiwan as a JSON array. Each city has "city", "id" and "data", its areas, each
	 * with "area", "code" (postal code), "lat" and "long". Model.initCity reads it.
	 */
	public static final String assestFile = "["
			+ "{\"city\":\"台北市\",\"id\":\"1\",\"data\":["
			+ "{\"area\":\"中正區\",\"code\":\"100\",\"lat\":\"25.0324\",\"long\":\"121.5199\"},"
			+ "{\"area\":\"大同區\",\"code\":\"103\",\"lat\":\"25.0634\",\"long\":\"121.5130\"},"
			+ "{\"area\":\"中山區\",\"code\":\"104\",\"lat\":\"25.0685\",\"long\":\"121.5266\"},"
			+ "{\"area\":\"松山區\",\"code\":\"105\",\"lat\":\"25.0497\",\"long\":\"121.5578\"},"
			+ "{\"area\":\"大安區\",\"code\":\"106\",\"lat\":\"25.0264\",\"long\":\"121.5436\"},"
			+ "{\"area\":\"萬華區\",\"code\":\"108\",\"lat\":\"25.0286\",\"long\":\"121.4980\"},"
			+ "{\"area\":\"信義區\",\"code\":\"110\",\"lat\":\"25.0330\",\"long\":\"121.5654\"},"
			+ "{\"area\":\"士林區\",\"code\":\"111\",\"lat\":\"25.0928\",\"long\":\"121.5246\"},"
			+ "{\"area\":\"北投區\",\"code\":\"112\",\"lat\":\"25.1321\",\"long\":\"121.4987\"},"
			+ "{\"area\":\"內湖區\",\"code\":\"114\",\"lat\":\"25.0694\",\"long\":\"121.5886\"},"
			+ "{\"area\":\"南港區\",\"code\":\"115\",\"lat\":\"25.0550\",\"long\":\"121.6066\"},"
			+ "{\"area\":\"文山區\",\"code\":\"116\",\"lat\":\"24.9898\",\"long\":\"121.5706\"}]},"
			+ "{\"city\":\"新北市\",\"id\":\"2\",\"data\":["
			+ "{\"area\":\"板橋區\",\"code\":\"220\",\"lat\":\"25.0115\",\"long\":\"121.4628\"},"
			+ "{\"area\":\"汐止區\",\"code\":\"221\",\"lat\":\"25.0632\",\"long\":\"121.6410\"},"
			+ "{\"area\":\"新店區\",\"code\":\"231\",\"lat\":\"24.9676\",\"long\":\"121.5418\"},"
			+ "{\"area\":\"永和區\",\"code\":\"234\",\"lat\":\"25.0104\",\"long\":\"121.5163\"},"
			+ "{\"area\":\"中和區\",\"code\":\"235\",\"lat\":\"24.9994\",\"long\":\"121.4990\"},"
			+ "{\"area\":\"土城區\",\"code\":\"236\",\"lat\":\"24.9723\",\"long\":\"121.4435\"},"
			+ "{\"area\":\"三重區\",\"code\":\"241\",\"lat\":\"25.0615\",\"long\":\"121.4881\"},"
			+ "{\"area\":\"新莊區\",\"code\":\"242\",\"lat\":\"25.0358\",\"long\":\"121.4500\"},"
			+ "{\"area\":\"淡水區\",\"code\":\"251\",\"lat\":\"25.1695\",\"long\":\"121.4409\"}]},"
			+ "{\"city\":\"基隆市\",\"id\":\"3\",\"data\":["
			+ "{\"area\":\"仁愛區\",\"code\":\"200\",\"lat\":\"25.1276\",\"long\":\"121.7405\"},"
			+ "{\"area\":\"中正區\",\"code\":\"202\",\"lat\":\"25.1423\",\"long\":\"121.7744\"},"
			+ "{\"area\":\"七堵區\",\"code\":\"206\",\"lat\":\"25.0957\",\"long\":\"121.7135\"}]},"
			+ "{\"city\":\"桃園市\",\"id\":\"4\",\"data\":["
			+ "{\"area\":\"中壢區\",\"code\":\"320\",\"lat\":\"24.9653\",\"long\":\"121.2245\"},"
			+ "{\"area\":\"平鎮區\",\"code\":\"324\",\"lat\":\"24.9459\",\"long\":\"121.2181\"},"
			+ "{\"area\":\"桃園區\",\"code\":\"330\",\"lat\":\"24.9936\",\"long\":\"121.3010\"},"
			+ "{\"area\":\"龜山區\",\"code\":\"333\",\"lat\":\"24.9925\",\"long\":\"121.3380\"},"
			+ "{\"area\":\"八德區\",\"code\":\"334\",\"lat\":\"24.9286\",\"long\":\"121.2848\"}]},"
			+ "{\"city\":\"新竹市\",\"id\":\"5\",\"data\":["
			+ "{\"area\":\"東區\",\"code\":\"300\",\"lat\":\"24.8016\",\"long\":\"120.9716\"},"
			+ "{\"area\":\"北區\",\"code\":\"300\",\"lat\":\"24.8166\",\"long\":\"120.9609\"},"
			+ "{\"area\":\"香山區\",\"code\":\"300\",\"lat\":\"24.7769\",\"long\":\"120.9211\"}]},"
			+ "{\"city\":\"新竹縣\",\"id\":\"6\",\"data\":["
			+ "{\"area\":\"竹北市\",\"code\":\"302\",\"lat\":\"24.8390\",\"long\":\"121.0046\"},"
			+ "{\"area\":\"竹東鎮\",\"code\":\"310\",\"lat\":\"24.7364\",\"long\":\"121.0916\"}]},"
			+ "{\"city\":\"苗栗縣\",\"id\":\"7\",\"data\":["
			+ "{\"area\":\"頭份市\",\"code\":\"351\",\"lat\":\"24.6878\",\"long\":\"120.9033\"},"
			+ "{\"area\":\"苗栗市\",\"code\":\"360\",\"lat\":\"24.5602\",\"long\":\"120.8214\"}]},"
			+ "{\"city\":\"台中市\",\"id\":\"8\",\"data\":["
			+ "{\"area\":\"中區\",\"code\":\"400\",\"lat\":\"24.1426\",\"long\":\"120.6794\"},"
			+ "{\"area\":\"東區\",\"code\":\"401\",\"lat\":\"24.1368\",\"long\":\"120.6974\"},"
			+ "{\"area\":\"南區\",\"code\":\"402\",\"lat\":\"24.1214\",\"long\":\"120.6645\"},"
			+ "{\"area\":\"西區\",\"code\":\"403\",\"lat\":\"24.1412\",\"long\":\"120.6712\"},"
			+ "{\"area\":\"北區\",\"code\":\"404\",\"lat\":\"24.1589\",\"long\":\"120.6824\"},"
			+ "{\"area\":\"北屯區\",\"code\":\"406\",\"lat\":\"24.1823\",\"long\":\"120.6866\"},"
			+ "{\"area\":\"西屯區\",\"code\":\"407\",\"lat\":\"24.1810\",\"long\":\"120.6438\"},"
			+ "{\"area\":\"南屯區\",\"code\":\"408\",\"lat\":\"24.1381\",\"long\":\"120.6437\"},"
			+ "{\"area\":\"大里區\",\"code\":\"412\",\"lat\":\"24.0994\",\"long\":\"120.6778\"},"
			+ "{\"area\":\"豐原區\",\"code\":\"420\",\"lat\":\"24.2520\",\"long\":\"120.7228\"}]},"
			+ "{\"city\":\"彰化縣\",\"id\":\"9\",\"data\":["
			+ "{\"area\":\"彰化市\",\"code\":\"500\",\"lat\":\"24.0817\",\"long\":\"120.5384\"},"
			+ "{\"area\":\"員林市\",\"code\":\"510\",\"lat\":\"23.9589\",\"long\":\"120.5744\"}]},"
			+ "{\"city\":\"南投縣\",\"id\":\"10\",\"data\":["
			+ "{\"area\":\"南投市\",\"code\":\"540\",\"lat\":\"23.9157\",\"long\":\"120.6639\"},"
			+ "{\"area\":\"埔里鎮\",\"code\":\"545\",\"lat\":\"23.9648\",\"long\":\"120.9671\"}]},"
			+ "{\"city\":\"雲林縣\",\"id\":\"11\",\"data\":["
			+ "{\"area\":\"虎尾鎮\",\"code\":\"632\",\"lat\":\"23.7079\",\"long\":\"120.4313\"},"
			+ "{\"area\":\"斗六市\",\"code\":\"640\",\"lat\":\"23.7116\",\"long\":\"120.5431\"}]},"
			+ "{\"city\":\"嘉義市\",\"id\":\"12\",\"data\":["
			+ "{\"area\":\"東區\",\"code\":\"600\",\"lat\":\"23.4857\",\"long\":\"120.4588\"},"
			+ "{\"area\":\"西區\",\"code\":\"600\",\"lat\":\"23.4759\",\"long\":\"120.4363\"}]},"
			+ "{\"city\":\"嘉義縣\",\"id\":\"13\",\"data\":["
			+ "{\"area\":\"太保市\",\"code\":\"612\",\"lat\":\"23.4594\",\"long\":\"120.3325\"},"
			+ "{\"area\":\"民雄鄉\",\"code\":\"621\",\"lat\":\"23.5515\",\"long\":\"120.4283\"}]},"
			+ "{\"city\":\"台南市\",\"id\":\"14\",\"data\":["
			+ "{\"area\":\"中西區\",\"code\":\"700\",\"lat\":\"22.9920\",\"long\":\"120.1970\"},"
			+ "{\"area\":\"東區\",\"code\":\"701\",\"lat\":\"22.9798\",\"long\":\"120.2246\"},"
			+ "{\"area\":\"南區\",\"code\":\"702\",\"lat\":\"22.9608\",\"long\":\"120.1886\"},"
			+ "{\"area\":\"北區\",\"code\":\"704\",\"lat\":\"23.0069\",\"long\":\"120.2093\"},"
			+ "{\"area\":\"安平區\",\"code\":\"708\",\"lat\":\"22.9969\",\"long\":\"120.1663\"},"
			+ "{\"area\":\"安南區\",\"code\":\"709\",\"lat\":\"23.0474\",\"long\":\"120.1853\"},"
			+ "{\"area\":\"永康區\",\"code\":\"710\",\"lat\":\"23.0263\",\"long\":\"120.2573\"},"
			+ "{\"area\":\"新營區\",\"code\":\"730\",\"lat\":\"23.3103\",\"long\":\"120.3167\"}]},"
			+ "{\"city\":\"高雄市\",\"id\":\"15\",\"data\":["
			+ "{\"area\":\"新興區\",\"code\":\"800\",\"lat\":\"22.6310\",\"long\":\"120.3096\"},"
			+ "{\"area\":\"前金區\",\"code\":\"801\",\"lat\":\"22.6274\",\"long\":\"120.2944\"},"
			+ "{\"area\":\"苓雅區\",\"code\":\"802\",\"lat\":\"22.6218\",\"long\":\"120.3120\"},"
			+ "{\"area\":\"鹽埕區\",\"code\":\"803\",\"lat\":\"22.6250\",\"long\":\"120.2850\"},"
			+ "{\"area\":\"鼓山區\",\"code\":\"804\",\"lat\":\"22.6460\",\"long\":\"120.2743\"},"
			+ "{\"area\":\"前鎮區\",\"code\":\"806\",\"lat\":\"22.5957\",\"long\":\"120.3145\"},"
			+ "{\"area\":\"三民區\",\"code\":\"807\",\"lat\":\"22.6497\",\"long\":\"120.3162\"},"
			+ "{\"area\":\"楠梓區\",\"code\":\"811\",\"lat\":\"22.7273\",\"long\":\"120.3260\"},"
			+ "{\"area\":\"左營區\",\"code\":\"813\",\"lat\":\"22.6850\",\"long\":\"120.2940\"},"
			+ "{\"area\":\"岡山區\",\"code\":\"820\",\"lat\":\"22.7966\",\"long\":\"120.2957\"},"
			+ "{\"area\":\"鳳山區\",\"code\":\"830\",\"lat\":\"22.6270\",\"long\":\"120.3570\"}]},"
			+ "{\"city\":\"屏東縣\",\"id\":\"16\",\"data\":["
			+ "{\"area\":\"屏東市\",\"code\":\"900\",\"lat\":\"22.6727\",\"long\":\"120.4880\"},"
			+ "{\"area\":\"潮州鎮\",\"code\":\"920\",\"lat\":\"22.5505\",\"long\":\"120.5422\"}]},"
			+ "{\"city\":\"宜蘭縣\",\"id\":\"17\",\"data\":["
			+ "{\"area\":\"宜蘭市\",\"code\":\"260\",\"lat\":\"24.7571\",\"long\":\"121.7533\"},"
			+ "{\"area\":\"羅東鎮\",\"code\":\"265\",\"lat\":\"24.6775\",\"long\":\"121.7665\"}]},"
			+ "{\"city\":\"花蓮縣\",\"id\":\"18\",\"data\":["
			+ "{\"area\":\"花蓮市\",\"code\":\"970\",\"lat\":\"23.9911\",\"long\":\"121.6113\"},"
			+ "{\"area\":\"吉安鄉\",\"code\":\"973\",\"lat\":\"23.9722\",\"long\":\"121.5675\"}]},"
			+ "{\"city\":\"台東縣\",\"id\":\"19\",\"data\":["
			+ "{\"area\":\"台東市\",\"code\":\"950\",\"lat\":\"22.7560\",\"long\":\"121.1443\"}]},"
			+ "{\"city\":\"澎湖縣\",\"id\":\"20\",\"data\":["
			+ "{\"area\":\"馬公市\",\"code\":\"880\",\"lat\":\"23.5655\",\"long\":\"119.5864\"}]},"
			+ "{\"city\":\"金門縣\",\"id\":\"21\",\"data\":["
			+ "{\"area\":\"金城鎮\",\"code\":\"893\",\"lat\":\"24.4345\",\"long\":\"118.3171\"}]},"
			+ "{\"city\":\"連江縣\",\"id\":\"22\",\"data\":["
			+ "{\"area\":\"南竿鄉\",\"code\":\"209\",\"lat\":\"26.1597\",\"long\":\"119.9496\"}]}"
			+ "]";
}
