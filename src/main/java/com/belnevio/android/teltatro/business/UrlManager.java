/*
 * Builds the request URLs for the app's server endpoints as static helpers. Most methods create a
 * UrlParse, seed it with a base address from SystemConst, add a path with appendRegion, put an act
 * code and further query values, and return toString(). The ranking methods and getFabricationUrl
 * instead start from a raw string ending in JSONUtil.getCommonUrlParam(act) and parse it before
 * adding values. Device and session fields are read from the static SystemVal and SessionBusiness
 * state at call time. The membership methods DES-encrypt their whole query into a single s value.
 */
package com.belnevio.android.teltatro.business;

import android.content.Context;
import android.text.TextUtils;

import com.belnevio.android.teltatro.data.SaveFlowSetting;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemVal;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.code.MD5Util;
import com.belnevio.android.teltatro.util.content.StringUtil;
import com.belnevio.android.teltatro.util.data.PreferenceUtil;
import com.belnevio.android.teltatro.util.log.LogUtil;
import com.belnevio.android.teltatro.util.net.JSONUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * @Description:url 参数管理类 
 */
public class UrlManager {

	/**
	 * @Description:为url添加公共参数
	 */
	public static void setCommonUrlParam(UrlParse urlPare) {
		// isAuth is added only when the market flag is on; otherwise the key is left out entirely
		// rather than sent as 0.
		if (SystemConst.MARKET_FLAG_ENABLE) {
			urlPare.putValue("isAuth", "1");
		}
		urlPare.putValue("mt", "4"); // 固定为4
		urlPare.putValue("sessionId", SessionBusiness.getInstance().getSessionId());
		urlPare.putValue("sv", SystemVal.versionName);
		urlPare.putValue("osv", SystemVal.firmwareVersion);
		urlPare.putValue("cpu", SystemVal.abi);
		urlPare.putValue("rslt", SystemVal.resolution);
		// GPU name, device model and channel go through the one-argument URLEncoder.encode, so
		// spaces become + and other reserved characters are percent-escaped before being stored in
		// the parser.
		urlPare.putValue("gpu", URLEncoder.encode(SystemVal.getGPU()));
		urlPare.putValue("imei", SystemVal.imei);
		// imsi is put only when it is non-null and non-empty; for example, a device without a SIM
		// that has an empty imsi sends no imsi key at all.
		if (SystemVal.imsi != null && !"".equals(SystemVal.imsi)) {
			urlPare.putValue("imsi", SystemVal.imsi);
		}
		urlPare.putValue("nt", SystemVal.nt);
		urlPare.putValue("dm", URLEncoder.encode(SystemVal.model));
		// chl is skipped only for an exactly empty channel string.
		if (!"".equals(SystemVal.channel)) {
			urlPare.putValue("chl", URLEncoder.encode(SystemVal.channel));
		}
		// saveflow=1 is appended last, only when SaveFlowSetting reports that traffic saving is
		// needed.
		if (SaveFlowSetting.needSaveFlow()) {
			urlPare.putValue("saveflow", "1");
		}
	}

	/**
	 * @Description:去除url中的公共参数
	 */
	public static void removeCommonUrlParam(UrlParse url) {
		// Strips mt, sessionId, sv, osv, cpu, imei, imsi, nt and dm with optRemoveValue. The keys
		// isAuth, rslt, gpu, chl and saveflow that setCommonUrlParam can add are not removed here
		// and stay in the URL.
		url.optRemoveValue("mt");
		url.optRemoveValue("sessionId");
		url.optRemoveValue("sv");
		url.optRemoveValue("osv");
		url.optRemoveValue("cpu");
		url.optRemoveValue("imei");
		url.optRemoveValue("imsi");
		url.optRemoveValue("imsi");
		url.optRemoveValue("nt");
		url.optRemoveValue("dm");
	}

	/** 换页时替换当前请求中的页数 */
	public static String getUrl(String url, int pi) {
		// Re-parses an existing request URL and overwrites its page number. Example: a URL with
		// act=2203 and pi=3 gets page=3; any other act gets pi=3 instead.
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(url);
		// act为2203时页数参数名为page
		if (urlPare.getValue("act").equals("2203")) {
			urlPare.putValue("page", String.valueOf(pi));
		} else {
			urlPare.putValue("pi", String.valueOf(pi));
		}

		return urlPare.toString();
	}

	/** 必备软件 */
	public static String getNecessaryStr() {
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		// The path is added as two regions, "soft/phone/" and then "list.aspx"; the gameplay and
		// bestseller list builders follow the same pattern.
		urlPare.appendRegion("soft/phone/").appendRegion("list.aspx");
		urlPare.putValue("act", "236");
		urlPare.putValue("iv", String.valueOf(7));
		return urlPare.toString();
	}

	/** 推荐软件 */
	public static String getRecommendStr(int page) {
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("softs.ashx");
		urlPare.putValue("act", "225");
		urlPare.putValue("iv", String.valueOf(7));
		urlPare.putValue("pi", String.valueOf(page));
		urlPare.putValue("tagId", "1");
		return urlPare.toString();
	}

	/**
	 * @Description:猜你喜欢
	 */
	public static String getGuessYouLikeStr(int page) {
		UrlParse urlPare = new UrlParse();
		// Uses SOFT_INSTALLED_URL instead of BASE_URL and sends firmware version and IMEI. The
		// page argument is not written into the URL.
		urlPare.iniUrl(SystemConst.SOFT_INSTALLED_URL);
		urlPare.appendRegion("softs.ashx");
		urlPare.putValue("act", "260");
		urlPare.putValue("platform", "4");
		urlPare.putValue("fw", SystemVal.firmwareVersion);
		urlPare.putValue("imei", SystemVal.imei);
		urlPare.putValue("proj", "7400");
		urlPare.putValue("iv", "1");
		return urlPare.toString();
	}

	/**
	 * @Description:猜你喜欢(应用升级)
	 */
	public static String getGuessYouLikeFromAppUpdateStr() {
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.SOFT_INSTALLED_URL);
		urlPare.appendRegion("soft/phone/list.aspx");
		urlPare.putValue("act", "261");
		urlPare.putValue("mt", "4");
		urlPare.putValue("imei", SystemVal.imei);
		urlPare.putValue("proj", "7400");
		urlPare.putValue("iv", String.valueOf(7));
		return urlPare.toString();
	}

	/* 用包名获取url */
	public static String getAppDetailUrlByPackageName(String identifier) {

		// The act code is kept in a local variable so the same number is put as the act value and
		// passed to ActAndParamConfigBusiness.getUrl.
		int act = 226;
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("soft/phone/detail.aspx");
		urlPare.putValue("act", String.valueOf(act));
		// The parser goes to ActAndParamConfigBusiness.getUrl together with act, after act is put
		// and before iv and identifier; its return value is discarded.
		ActAndParamConfigBusiness.getUrl(act, urlPare);
		urlPare.putValue("iv", String.valueOf(7));
		urlPare.putValue("identifier", identifier);
		return urlPare.toString();
	}

	/* 用resId获取url */
	public static String getAppDetailUrlByResId(String resId) {

		// Same request as getAppDetailUrlByPackageName, but it identifies the app by resId instead
		// of identifier.
		int act = 226;
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("soft/phone/detail.aspx");
		urlPare.putValue("act", String.valueOf(act));
		ActAndParamConfigBusiness.getUrl(act, urlPare);
		urlPare.putValue("iv", String.valueOf(7));
		urlPare.putValue("resId", resId);
		return urlPare.toString();
	}

	/** 软件分类 */
	public static String getSoftSortUrl() {
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("soft/phone/cat.aspx");
		// Software and game categories share cat.aspx and iv=4 and differ only in act, 213 versus
		// 218.
		urlPare.putValue("act", "213");
		urlPare.putValue("iv", "4");
		return urlPare.toString();
	}

	/** 游戏分类 */
	public static String getGameSortUrl() {
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("soft/phone/cat.aspx");
		urlPare.putValue("act", "218");
		urlPare.putValue("iv", "4");
		return urlPare.toString();
	}

	/** 游戏分类列表 */
	public static String getGameListUrl(int pi) {
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("soft/phone/").appendRegion("list.aspx");
		urlPare.putValue("act", "215");
		urlPare.putValue("iv", String.valueOf(7));
		urlPare.putValue("pi", String.valueOf(pi));
		return urlPare.toString();
	}

	/**
	 * @Description:获取排行游戏列表页URL
	 */
	public static String getRankGame(int pi) {
		// The raw string is BASE_URL + "/softs.ashx?" + the common parameters for act. It is then
		// parsed so that iv and pi can be put on top of whatever that string already holds.
		int act = 291;
		String url = new StringBuilder(String.valueOf(SystemConst.BASE_URL)).append("/softs.ashx?")
				.append(JSONUtil.getCommonUrlParam(act)).toString();
		UrlParse parse = new UrlParse(url);
		parse.putValue("iv", String.valueOf(1));
		parse.putValue("pi", String.valueOf(pi));

		return parse.toString();
	}

	/**
	 * @Description:获取排行当前热门App列表页URL
	 */
	public static String getCurrentHotApp(int pi) {
		// getCurrentHotApp and getCurrentHotGame send the same act 289 and tell the lists apart
		// only by ranktype, 4 versus 5.
		int act = 289;
		String url = new StringBuilder(String.valueOf(SystemConst.BASE_URL)).append("/softs.ashx?")
				.append(JSONUtil.getCommonUrlParam(act)).toString();
		UrlParse parse = new UrlParse(url);
		parse.putValue("iv", String.valueOf(1));
		parse.putValue("pi", String.valueOf(pi));
		parse.putValue("ranktype", "4");

		return parse.toString();
	}

	/**
	 * @Description:获取排行当前热门Game列表页URL
	 */
	public static String getCurrentHotGame(int pi) {
		int act = 289;
		String url = new StringBuilder(String.valueOf(SystemConst.BASE_URL)).append("/softs.ashx?")
				.append(JSONUtil.getCommonUrlParam(act)).toString();
		UrlParse parse = new UrlParse(url);
		parse.putValue("iv", String.valueOf(1));
		parse.putValue("pi", String.valueOf(pi));
		parse.putValue("ranktype", "5");

		return parse.toString();
	}

	/**
	 * @Description:获取排行页排行榜URL
	 */
	public static String getOverallRank(int pi) {
		// Overall ranking uses act 290 and, unlike the hot lists, sends no ranktype.
		int act = 290;
		String url = new StringBuilder(String.valueOf(SystemConst.BASE_URL)).append("/softs.ashx?")
				.append(JSONUtil.getCommonUrlParam(act)).toString();
		UrlParse parse = new UrlParse(url);
		parse.putValue("iv", String.valueOf(1));
		parse.putValue("pi", String.valueOf(pi));

		return parse.toString();
	}

	/** 获取畅销游戏列表 */
	public static String getBestsellGameListUrl(int pi) {
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("soft/phone/").appendRegion("list.aspx");
		urlPare.putValue("act", "232");
		urlPare.putValue("iv", String.valueOf(7));
		urlPare.putValue("pi", String.valueOf(pi));
		return urlPare.toString();
	}

	/**
	 * @Description:获取主题预览下载地址
	 */
	public static String getThemePreViewUrl(String resId) {
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.PANDAHOME_URL);
		// The region string ends with "?", and the built URL is written to the error log under tag
		// TAG before toString() is called a second time for the return value.
		urlPare.appendRegion("PandaBoxTheme/Detail.aspx?");
		urlPare.putValue("act", "326");
		urlPare.putValue("resId", resId);
		urlPare.putValue("iv", "6");
		LogUtil.e("TAG", "在URLmanager里面:" + urlPare.toString());
		return urlPare.toString();
	}

	/**
	 * @Description:获取app分享地址
	 */
	public static String getSoftShareUrl(String resId) {
		// App sharing goes to SNS_URL with iv=3. Picture and theme sharing use BASE_URL with iv=2.
		// All three use act 105 and differ in endpoint.
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.SNS_URL);
		urlPare.appendRegion("softs.ashx");
		urlPare.putValue("act", "105");
		urlPare.putValue("iv", "3");
		urlPare.putValue("resId", resId);
		return urlPare.toString();
	}

	/**
	 * @Description:获取图片分享地址
	 */
	public static String getPicShareUrl(String resId) {
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("pic.ashx");
		urlPare.putValue("act", "105");
		urlPare.putValue("iv", "2");
		urlPare.putValue("resId", resId);
		return urlPare.toString();
	}

	/**
	 * @Description:获取主题分享地址
	 */
	public static String getThemeShareUrl(String resId) {
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("theme.ashx");
		urlPare.putValue("act", "105");
		urlPare.putValue("iv", "2");
		urlPare.putValue("resId", resId);
		return urlPare.toString();
	}

	/**
	 * @Description:获取风险提示页面地址
	 */
	public static String getWarnInfoUrl(String resid) {
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("softs.ashx");
		urlPare.putValue("act", "250");
		// The lowercase key resid is used here, while the sharing and detail URLs use resId.
		urlPare.putValue("resid", resid);
		urlPare.putValue("iv", "2");
		return urlPare.toString();
	}

	/**
	 * @Description:获取广告地址，adresType为-1时不带该参数
	 */
	public static String getAdUrl(int places, int adresType) {
		// Example: places=5 and adresType=-1 give act=222, places=5, iv=8 and adlt=1 with no
		// adresType key. Any adresType other than -1 is sent as is.
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("softs.ashx");
		urlPare.putValue("act", "222");
		urlPare.putValue("places", String.valueOf(places));
		// iv is passed as an int here, using the putValue(String, int) overload instead of a
		// string.
		urlPare.putValue("iv", 8);
		urlPare.putValue("adlt", "1");
		if (adresType != -1) {
			urlPare.putValue("adresType", String.valueOf(adresType));
		}

		return urlPare.toString();
	}

	/**
	 * Shorthand that always omits adresType by passing the -1 sentinel.
	 */
	public static String getAdUrl(int places) {
		return UrlManager.getAdUrl(places, -1);
	}

	/** 获取统计的地址 */
	public static String getStatisticsUrl() {
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.KEYWORD_URL);
		// appendRegion returns the parser, so the statistics endpoint is built and serialised in
		// one chained expression with no query values.
		return urlPare.appendRegion("stat.ashx").toString();
	}

	/** 获取反馈地址 */
	public static String getFeedBackUrl() {
		// The feedback query is concatenated by hand, not through UrlParse. If imsi is null, Java
		// string concatenation writes the text null into it, and nothing is encoded.
		String FeedBackStr = "itemcode=2030&imsi=" + SystemVal.imsi + "&imei="
				+ SystemVal.imei + "&pt=0" + "&format=json";
		LogUtil.d("UrlManager", "getFeedBackUrl:"
				+ SystemConst.FEEDBACK_URL + FeedBackStr);
		return new StringBuilder(String.valueOf(SystemConst.FEEDBACK_URL)).append(
				FeedBackStr).toString();
	}

	/**
	 * @Description:获得推荐列表地址
	 */
	public static String getRecommandUrl(String resId, String identifer, int size, int cid) {
		// Builds the related-apps list for one app. identifier wins when non-empty, otherwise
		// resid is sent. size is sent only when positive, and cid is always sent.
		int act = 240;
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.SOFT_INSTALLED_URL);
		urlPare.appendRegion("soft/phone/list.aspx");
		urlPare.putValue("act", String.valueOf(act));
		ActAndParamConfigBusiness.getUrl(act, urlPare);
		urlPare.putValue("mt", "4");
		urlPare.putValue("imei", SystemVal.imei);
		urlPare.putValue("isLimit", "0");
		if (!TextUtils.isEmpty(identifer)) {
			urlPare.putValue("identifier", identifer);
		} else {
			urlPare.putValue("resid", resId);
		}
		// A size of 0 or less leaves the key out, so the server default applies, for example
		// size=0 adds nothing.
		if (size > 0) {
			urlPare.putValue("size", String.valueOf(size));
		}
		urlPare.putValue("proj", "7400");
		urlPare.putValue("iv", String.valueOf(7));
		urlPare.putValue("cid", String.valueOf(cid));
		return urlPare.toString();
	}

	/*
	 * 获取配置信息的地址
	 */
	public static String getConfigUrl(Context ctx) {
		int act = 1;
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.SNS_URL);
		urlPare.putValue("act", String.valueOf(act));
		urlPare.putValue("iv", "2");
		urlPare.appendRegion("config.ashx");
		// photoBackup=1 is added only when the KEY_PHOTO_SYNC_START preference is true, so this
		// method needs a Context, unlike most builders.
		if (PreferenceUtil.getBoolean(ctx, "KEY_PHOTO_SYNC_START")) {
			urlPare.putValue("photoBackup", "1");
		}
		return urlPare.toString();
	}

	/*
	 * 获取插件链接
	 */
	public static String getPluginUrl(Context ctx) {
		// Only act is put before the softs.ashx region on PLUGIN_URL. The Context parameter is not
		// read.
		int act = 294;
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.PLUGIN_URL);
		urlPare.putValue("act", String.valueOf(act));
		urlPare.appendRegion("softs.ashx");
		return urlPare.toString();
	}

	/** 获取已购买的列表地址 */
	public static String getPurchasedUrl(int resType) {
		int act = 106;
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.SNS_URL);
		urlPare.appendRegion("soft/myorders.aspx");
		urlPare.putValue("act", String.valueOf(act));
		ActAndParamConfigBusiness.getUrl(act, urlPare);
		urlPare.putValue("resType", String.valueOf(resType));
		urlPare.putValue("iv", String.valueOf(7));
		return urlPare.toString();
	}

	/**
	 * @Description:获得收藏列表地址
	 */
	public static String getEnshrineUrl(int resType, int iv) {
		// The caller supplies iv here, while most other builders fix it.
		int act = 233;
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.SNS_URL);
		urlPare.appendRegion("soft/mycollection.aspx");
		urlPare.putValue("act", String.valueOf(act));
		urlPare.putValue("resType", String.valueOf(resType));
		urlPare.putValue("iv", String.valueOf(iv));
		return urlPare.toString();
	}

	/**
	 * @Description:获得已安装列表地址
	 */
	public static String getHadBeanInstalledUrl() {
		// getHadBeanInstalledUrl and getOtherHadBeanInstalledUrl build identical requests apart
		// from act, 1204 versus 1211, each with size 25 and proj 300.
		int act = 1204;
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.SOFT_INSTALLED_URL);
		urlPare.appendRegion("service.ashx");
		urlPare.putValue("act", String.valueOf(act));
		ActAndParamConfigBusiness.getUrl(act, urlPare);
		urlPare.putValue("size", "25");
		urlPare.putValue("proj", "300");
		urlPare.putValue("iv", String.valueOf(7));
		return urlPare.toString();
	}

	/**
	 * @Description:获得已安装列表地址
	 */
	public static String getOtherHadBeanInstalledUrl() {
		int act = 1211;
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.SOFT_INSTALLED_URL);
		urlPare.appendRegion("service.ashx");
		urlPare.putValue("act", String.valueOf(act));
		ActAndParamConfigBusiness.getUrl(act, urlPare);
		urlPare.putValue("size", "25");
		urlPare.putValue("proj", "300");
		urlPare.putValue("iv", String.valueOf(7));
		return urlPare.toString();
	}

	/**
	 * @Description:获得是否推荐地址
	 */
	public static String getIsRecommendUrl(String resId) {
		int act = 1206;
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.SNS_URL);
		urlPare.appendRegion("recommend.ashx");
		urlPare.putValue("act", String.valueOf(act));
		ActAndParamConfigBusiness.getUrl(act, urlPare);
		urlPare.putValue("resid", resId);
		return urlPare.toString();
	}

	/** 获取帮助的地址 */
	public static String getHelpUrl() {
		int act = 111;
		UrlParse urlPare = new UrlParse();
		// HELP_URL is used without appendRegion, so the path is whatever the constant already
		// holds.
		urlPare.iniUrl(SystemConst.HELP_URL);
		urlPare.putValue("act", String.valueOf(act));
		ActAndParamConfigBusiness.getUrl(act, urlPare);
		urlPare.putValue("iv", String.valueOf(7));
		return urlPare.toString();
	}

	/**
	 * @Description:推送服务 通知栏获取数据
	 */
	public static String getNotifyUrl(String lasttime, int place) {
		int act = 6;
		UrlParse urlPare = new UrlParse();
		// Push notification poll: lastTime is the caller's string as given, and place uses the int
		// overload of putValue.
		urlPare.iniUrl(SystemConst.BASE_PUSH_URL);
		urlPare.appendRegion("api.ashx");
		urlPare.putValue("act", String.valueOf(act));
		urlPare.putValue("versionName", SystemVal.versionName);
		urlPare.putValue("lastTime", lasttime);
		urlPare.putValue("place", place);
		return urlPare.toString();
	}

	/**
	 * @Description:获取应用规则
	 */
	public static String getAppRewardIntegralRuleUrl(String resid) {
		int act = 264;
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("softs.ashx");
		urlPare.putValue("act", String.valueOf(act));
		urlPare.putValue("resId", resid);
		// Here resId is put before the ActAndParamConfigBusiness.getUrl call and iv after it.
		ActAndParamConfigBusiness.getUrl(act, urlPare);
		urlPare.putValue("iv", String.valueOf(8));
		return urlPare.toString();
	}

	/**
	 * @Description:获取游戏游戏赚（热门游戏、最新游戏等）
	 */
	public static String getAppRewardGameUrl(String st) {
		// A null or empty st becomes "0" before it is put. For example, getAppRewardGameUrl(null)
		// sends st=0. The same defaulting is repeated in the app and new-goods variants, which
		// differ only in act, 277, 278 and 279.
		st = StringUtil.isNullOrEmpty(st) ? "0" : st;
		int act = 277;
		
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("softs.ashx");
		urlPare.putValue("act", String.valueOf(act));
		urlPare.putValue("st", st);
		ActAndParamConfigBusiness.getUrl(act, urlPare);
		return urlPare.toString();
	}

	/**
	 * @Description:获取应用赚热门游戏
	 */
	public static String getAppRewardAppUrl(String st) {
		st = StringUtil.isNullOrEmpty(st) ? "0" : st;
		int act = 278;
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("softs.ashx");
		urlPare.putValue("act", String.valueOf(act));
		urlPare.putValue("st", st);
		ActAndParamConfigBusiness.getUrl(act, urlPare);
		return urlPare.toString();
	}

	/**
	 * @Description:获取应用最新赚游戏
	 */
	public static String getAppRewardNewGoodsUrl(String st) {
		st = StringUtil.isNullOrEmpty(st) ? "0" : st;
		int act = 279;
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("softs.ashx");
		urlPare.putValue("act", String.valueOf(act));
		urlPare.putValue("st", st);
		ActAndParamConfigBusiness.getUrl(act, urlPare);
		return urlPare.toString();
	}

	/**
	 * @Description:获取活动专区
	 */
	public static String getActDivUrl() {
		int act = 12;
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("campaigns/CampaignList.aspx");
		urlPare.putValue("act", String.valueOf(act));
		ActAndParamConfigBusiness.getUrl(act, urlPare); 
		urlPare.putValue("iv", String.valueOf(7));
		return urlPare.toString();
	}

	/**
	 * @Description:用户成长接口
	 */
	// 我的成就
	public static String getMyLevel(String uin) {
		StringBuffer sBuffer = new StringBuffer();
		// Every membership URL is MEMBERSHIP_URL + "/service.ashx/<Method>?s=" followed by the
		// DES-encrypted plaintext query. For example, uin=42 gives the plaintext
		// "project=1800&uin=42", encrypted with MEMBERSHIP_REQUEST_KEY.
		sBuffer.append(SystemConst.MEMBERSHIP_URL);
		sBuffer.append("/service.ashx/GetMyLevel?s=");

		StringBuffer sb = new StringBuffer();
		sb.append("project=");
		sb.append("1800");
		sb.append("&uin=");
		sb.append(uin);

		// The whole query is encrypted, so the server sees only s and not the individual keys.
		sBuffer.append(StringUtil.desEncrypt(sb.toString(),
				SystemConst.MEMBERSHIP_REQUEST_KEY));

		return sBuffer.toString();
	}

	// 特权列表
	public static String getPrivileges() {
		// The privileges list takes no user and therefore has no s parameter or encryption.
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(SystemConst.MEMBERSHIP_URL);
		sBuffer.append("/service.ashx/GetUserLevelPrivileges");

		return sBuffer.toString();
	}

	// 我的奖章
	public static String getMyMedal(String uin) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(SystemConst.MEMBERSHIP_URL);
		sBuffer.append("/service.ashx/GetMyMedal?s=");

		StringBuffer sb = new StringBuffer();
		sb.append("project=");
		sb.append("1800");
		sb.append("&uin=");
		sb.append(uin);

		sBuffer.append(StringUtil.desEncrypt(sb.toString(),
				SystemConst.MEMBERSHIP_REQUEST_KEY));
		return sBuffer.toString();
	}

	// 获取奖章分类
	public static String getClassifiedMedals(String uin) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(SystemConst.MEMBERSHIP_URL);
		sBuffer.append("/service.ashx/GetClassifiedMedals?s=");

		StringBuffer sb = new StringBuffer();
		sb.append("project=");
		sb.append("1800");
		sb.append("&uin=");
		sb.append(uin);

		sBuffer.append(StringUtil.desEncrypt(sb.toString(),
				SystemConst.MEMBERSHIP_REQUEST_KEY));
		return sBuffer.toString();
	}

	// 获取单一奖章
	public static String getMedal(String uin, String id) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(SystemConst.MEMBERSHIP_URL);
		sBuffer.append("/service.ashx/GetMedal?s=");

		StringBuffer sb = new StringBuffer();
		sb.append("project=");
		sb.append("1800");
		sb.append("&uin=");
		sb.append(uin);
		// For a single medal, id is appended after uin inside the plaintext. For example, uin=42
		// and id=7 give "project=1800&uin=42&id=7" before encryption.
		sb.append("&id=");
		sb.append(id);

		sBuffer.append(StringUtil.desEncrypt(sb.toString(),
				SystemConst.MEMBERSHIP_REQUEST_KEY));
		return sBuffer.toString();
	}

	// 获得奖章
	public static String receiveMedal(String uin, String id) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(SystemConst.MEMBERSHIP_URL);
		sBuffer.append("/service.ashx/ReceiveMedal?s=");

		StringBuffer sb = new StringBuffer();
		sb.append("project=");
		sb.append("1800");
		sb.append("&uin=");
		sb.append(uin);
		sb.append("&id=");
		sb.append(id);

		// The check key is written now and its value is appended below, once the digest is
		// computed.
		sb.append("&check=");

		// check值为 uin|项目号|id 加盐后的MD5
		StringBuffer sb_check = new StringBuffer();
		// For uin=42 and id=7, the digest input is "42|1800|7" followed by the fixed salt suffix.
		// Its MD5Util.encode result becomes the check value inside the plaintext, which is then
		// encrypted as a whole.
		sb_check.append(uin);
		sb_check.append("|");
		sb_check.append("1800");
		sb_check.append("|");
		sb_check.append(id);
		sb_check.append("<CHECK_SALT>");

		sb.append(MD5Util.encode(sb_check.toString()));
		sBuffer.append(StringUtil.desEncrypt(sb.toString(),
				SystemConst.MEMBERSHIP_REQUEST_KEY));
		return sBuffer.toString();
	}

	/**
	 * @Description:请求校验值，编码失败时返回null
	 */
	public static String getRequestCheckSum() {
		// For firmware 4.4 and IMEI 123, the input is "1800_$_4_$_4.4_$_123_$_". Its MD5 is
		// returned as a hex string.
		String checkSum = "1800_$_4_$_" + SystemVal.firmwareVersion + "_$_" + SystemVal.imei + "_$_";
		try {
			// The string is turned into default-charset bytes and decoded back as UTF-8 before
			// hashing. A checked UnsupportedEncodingException is caught, and the method then
			// returns null.
			checkSum = DigestUtils.md5Hex(new String(checkSum.getBytes(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			checkSum = null;
			e.printStackTrace();
		}
		return checkSum;
	}

	/**
	 * @Description:专题页面
	 */
	public static String getTopicsUrl() {
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("soft/Res/topics.html");
		return urlPare.toString();
	}

	/**
	 * @Description:获取每日广告地址，adresType为-1时不带该参数
	 */
	public static String getAdEverydayUrl(int places, int adresType) {
		// Same as getAdUrl except that the adlt=1 flag is not added.
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.BASE_URL);
		urlPare.appendRegion("softs.ashx");
		urlPare.putValue("act", "222");
		urlPare.putValue("places", String.valueOf(places));
		urlPare.putValue("iv", 8);
		if (adresType != -1) {
			urlPare.putValue("adresType", String.valueOf(adresType));
		}

		return urlPare.toString();
	}

	/**
	 * 获取片面推荐内容
	 */
	public static String getFabricationUrl() {
		int act = 292;
		StringBuffer sBuffer = new StringBuffer();
		// The URL is only the act 292 common parameters on softs.ashx. It passes through UrlParse
		// with nothing added, so the return value is the parser's serialisation of that string.
		sBuffer.append(SystemConst.BASE_URL).append("/softs.ashx?").append(JSONUtil.getCommonUrlParam(act));

		UrlParse urlPare = new UrlParse(sBuffer.toString());
		return urlPare.toString();
	}

	/**
	 * 开机
	 */
	public static String getBootUrl() {
		// Startup statistics send a fixed mt=1 and osv=2.2 instead of the device values from
		// SystemVal.
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.KEYWORD_URL);
		urlPare.appendRegion("stat.ashx");
		urlPare.putValue("act", "119");
		urlPare.putValue("iv", "1");
		urlPare.putValue("mt", "1");
		urlPare.putValue("osv", "2.2");
		urlPare.putValue("imei", SystemVal.imei);
		return urlPare.toString();
	}

	/**
	 * 获取子域名
	 */
	public static String getDomainUrl() {
		int act = 10000;
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.SNS_URL);
		urlPare.appendRegion("config.ashx");
		// Subdomain lookup sends act 10000 as an int and no iv.
		urlPare.putValue("act", act);
		return urlPare.toString();
	}

	/** 登陆统计接口(act=118) */
	public static UrlParse getBootEnableUrl() {
		// Matches getBootUrl except that act is 118, and it returns the parser itself so callers
		// can put more values before serialising.
		UrlParse urlPare = new UrlParse();
		urlPare.iniUrl(SystemConst.KEYWORD_URL);
		urlPare.appendRegion("stat.ashx");
		urlPare.putValue("act", "118");
		urlPare.putValue("iv", "1");
		urlPare.putValue("mt", "1");
		urlPare.putValue("osv", "2.2");
		urlPare.putValue("imei", SystemVal.imei);
		return urlPare;
	}
}
