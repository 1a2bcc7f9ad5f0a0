/*
 * Sends requests to the comment service and turns its JSON replies into Handler messages. Each
 * public request method builds a UrlParse on SystemConst.COMMENT_URL, then hands it to a
 * NetFetcherImp together with a callback from one of the private factories. Every callback sends
 * -100 when the fetch fails and -98 when the reply cannot be read; otherwise it passes the
 * server's code, or 0, through msg.what. The basic-info and list callbacks also write this
 * object's public counters, mList and mScoreBean. Read those fields only after the matching
 * message arrives, because the next reply of the same kind overwrites them.
 */
package com.belnevio.android.teltatro.business;

import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.belnevio.android.teltatro.bean.CommentBean;
import com.belnevio.android.teltatro.bean.CommentStarBean;
import com.belnevio.android.teltatro.bean.ScoreBean;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.net.NetFetcherImp;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.util.code.MD5Util;
import com.belnevio.android.teltatro.util.net.UrlParse;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 * 
 */
public class CommentBusiness {

	/** 基本评论分数数据 */
	public int totalComment;
	public int lowNum;
	public int highNum;
	/** 当前页数,总页数 */
	public int currentPage, totalPage;
	/**
	 * The his* counters are filled from the histotal, hislow and hishigh keys together with the
	 * plain counters, and only when the basic-info reply has code 0.
	 */
	public int histotalComment;
	public int hislowNum;
	public int hishighNum;
	public ScoreBean mScoreBean;
	public static int ACT_AVERAGE_SCORE = 1;
	/**
	 * getCommentBasicData sends this value as act, while the list request sends act 5 directly.
	 */
	public static int ACT_COMMENT_BASIC = 2;
	
	final String url;
	private final String TAG;
	
	/**
	 * The list callback clears this before each reply, so it never mixes pages and stays empty or
	 * partial when parsing fails.
	 */
	List<CommentBean> mList;
	List<CommentStarBean> mStarList;

	public int totalCount;
	
	/**
	 * Stays null until a list reply has been parsed successfully.
	 */
	public String headUrl;

	public CommentBusiness() {
		TAG = "CommentBusiness";
		mList = new ArrayList<CommentBean>();
		mStarList = new ArrayList<CommentStarBean>();
		url = SystemConst.COMMENT_URL;
		headUrl = null;
	}

	/**
	 * Builds two MD5 signatures from the session's uin and account, then posts the comment. The
	 * reply goes through getVoteCallback, so the handler gets the server's code and detail text.
	 */
	public void send(String content, int score, String resourceVer,
			String resourceVerName, String indentifier, Handler handle,
			long mResId) {

		UrlParse param = new UrlParse(url);
		param.appendRegion("Service/NewAddComment.aspx");
		param.putValue("ResourceType", 1);
		param.putValue("ResourceId", String.valueOf(mResId));
		param.putValue("ResourceVersion", resourceVer);
		param.putValue("ResourceVerName", resourceVerName);
		param.putValue("Identifier", indentifier);
		param.putValue("PlatformID", "4");
		// The one-argument URLEncoder.encode uses the platform's default charset. Sign below is
		// computed over the raw content, not this encoded form.
		param.putValue("Content", URLEncoder.encode(content));
		param.putValue("ProjectId", 1800);
		param.putValue("UserId", SessionBusiness.getInstance()
				.getUserUin());
		param.putValue("Username", String.valueOf(SessionBusiness.getInstance()
				.getUserAccount()));
		
		param.putValue("Format", "json");
		param.putValue("Score", score+"");
		param.putValue("SACCOUNT", SessionBusiness.getInstance().getUserAccount());
		// uinSign is the MD5 of the uin as a string, the account and a fixed suffix, concatenated
		// in that order.
		param.putValue("uinSign", MD5Util.encode(String.valueOf(SessionBusiness.getInstance().getUserUin()) + SessionBusiness.getInstance().getUserAccount() + "<uin-sign-salt>"));
		
		String sign =MD5Util.encode(indentifier + SessionBusiness.getInstance().getUserUin() + SessionBusiness.getInstance().getUserAccount() + content + "<sign-salt>");
		param.putValue("Sign", sign);
		
		NetFetcherImp net = new NetFetcherImp();
		net.setUrl(param.toString());
		net.setHandler(getVoteCallback(handle));
		net.request();
	}

	/**
	 * 获取评论列表
	 */
	public void request(Handler handle, String indentifier,
			String versionName, int PageIndex, int getType, int verType, int resourceId) {

		UrlParse param = new UrlParse(url);
		param.appendRegion("Service/NewGetData.aspx");
		param.putValue("act", 5);
		param.putValue("ResourceType", 1);
		param.putValue("PlatformId", "4");
		param.putValue("Identifier", indentifier);
		param.putValue("ProjectId", 1800);
		// A page index of 0 or less adds no PageIndex parameter at all.
		if (PageIndex > 0) {
			param.putValue("PageIndex", PageIndex);
		}
		param.putValue("Order", 2);
		param.putValue("GetType", getType);
		param.putValue("VerName", versionName);
		param.putValue("GetVerType", verType);
		param.putValue("addEdit", 1);
		
		// A resourceId of 0 leaves ResourceId out of the query.
		if (resourceId != 0) {
			param.putValue("ResourceId", String.valueOf(resourceId));
		}

		NetFetcherImp net = new NetFetcherImp();
		net.setUrl(param.toString());
		net.setHandler(getNewCommentCallback(handle));
		net.request();
	}

	/**
	 * 获取评论基本信息
	 */
	public void getCommentBasicData(Handler handler, String indentifier, String verName, int resourceId) {
				
		UrlParse param = new UrlParse(url);
		param.appendRegion("Service/NewGetData.aspx");
		param.putValue("act", ACT_COMMENT_BASIC);
		param.putValue("ResourceType", 1);
		param.putValue("PlatformId", "4");
		param.putValue("Identifier", indentifier);
		param.putValue("ProjectId", 1800);
		param.putValue("ResourceId", String.valueOf(resourceId));
		// A null verName leaves VerName out of the query.
		if(verName != null){
			param.putValue("VerName", verName);
		}

		NetFetcherImp net = new NetFetcherImp();
		net.setUrl(param.toString());
		net.setHandler(getCommentBasicInfo(handler));
		net.request();
	}

	/**
	 * 查询当前用户是否已评论
	 */
	public void checkComment(Handler handle, String indentifier, String versionName) {
		UrlParse param = new UrlParse(url);
		param.appendRegion("Service/NewIsCommented.aspx");
		param.putValue("ResourceType", 1);
		param.putValue("PlatformId", "4");
		param.putValue("Identifier", indentifier);
		param.putValue("VerName", versionName);
	
		param.putValue("SID", SessionBusiness.getInstance()
				.getUserUin());
		NetFetcherImp net = new NetFetcherImp();
		net.setUrl(param.toString());
		net.setHandler(getIsCommentCallBack(handle));
		net.request();
	}

	/**
	 * 提交评论的回调
	 */
	private NetFetcherImp.IFetchHandler getVoteCallback(final Handler handle) {
		return new NetFetcherImp.IFetchHandler() {

			@Override
			public void sendCompletedMessage(String stream, String strUrl) {
				try {
					JSONObject obj = new JSONObject(stream);
					JSONObject result = obj.getJSONObject("result");
					// The server's code becomes msg.what and its dtls text becomes msg.obj. This
					// callback catches any Exception, so a reply missing these keys also ends as
					// -98.
					int code = result.getInt("code");
					String dtls = result.getString("dtls");
					Message msg = new Message();
					msg.what = code;
					msg.obj = dtls;
					handle.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handle.sendEmptyMessage(-98);
				}
			}

			@Override
			public void sendErrorMessage(Throwable err) {
				handle.sendEmptyMessage(-100);
			}
		};
	}

	/**
	 * 获取评论基本信息
	 */
	private NetFetcherImp.IFetchHandler getCommentBasicInfo(final Handler handler) {
		return new NetFetcherImp.IFetchHandler() {

			@Override
			public void sendCompletedMessage(String stream, String strUrl) {
				try {
					JSONObject obj = new JSONObject(stream);
					JSONObject resultObj = obj.getJSONObject("result");
					int code = resultObj.getInt("code");
					String content = resultObj.getString("dtls");
					// The counters change only on code 0, but the message is sent whatever the
					// code is.
					if (code == 0) {
						totalComment = obj.getInt("total");
						lowNum = obj.getInt("low");
						highNum = obj.getInt("high");
						histotalComment = obj.getInt("histotal");
						hislowNum = obj.getInt("hislow");
						hishighNum = obj.getInt("hishigh");
					}
					Message msg = new Message();
					msg.what = code;
					msg.obj = content;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					handler.sendEmptyMessage(-98);
					e.printStackTrace();
				}

			}

			@Override
			public void sendErrorMessage(Throwable err) {
				handler.sendEmptyMessage(-100);
			}
		};
	}

	/**
	 * 解析获取星星，以及分数的百分比
	 */
	private void parseStarList(JSONArray arrayObj, ScoreBean scoreBean) {
		// Each entry carries a score "s" and a vote count "c". The share is votes /
		// scoreBean.total * 100, rounded to one decimal place: 3 votes of 8 gives 0.375, then
		// 37.5, and 1 of 3 gives "33.3". scoreBean.total must be set before this call.
		int k = arrayObj.length();
		JSONObject obj;
		for (int i = 0; i < k; i++) {
			try {
				obj = arrayObj.getJSONObject(i);
				ScoreBean.ScoreItem item = new ScoreBean.ScoreItem();
				item.score = obj.getInt("s");
				item.votes = obj.getInt("c");
				float percent = (float) item.votes / (float) scoreBean.total;
				float percent2 = percent * 100;
				// Locale.US fixes '.' as the decimal separator so Float.parseFloat can read the
				// text back; in a comma locale the parse would fail.
				DecimalFormat fnum = new DecimalFormat("##0.0", new DecimalFormatSymbols(Locale.US));
				String percentText = fnum.format(percent2);
				item.percent = Float.parseFloat(percentText);

				// Items are keyed by score, so a repeated score keeps the last entry. A
				// JSONException stops the loop but keeps the items already stored.
				scoreBean.scoreItemMap.put(item.score, item);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
	}

	public ScoreBean getScoreBean() {
		return mScoreBean;
	}

	/**
	 * 获取相关评论信息
	 */
	private NetFetcherImp.IFetchHandler getIsCommentCallBack(final Handler handle) {
		return new NetFetcherImp.IFetchHandler() {

			@Override
			public void sendCompletedMessage(String stream, String url) {
				Message msg = new Message();
				try {
					JSONObject obj = new JSONObject(stream);
					// This reply uses different keys: Code goes to what, Result to arg1, cont to
					// obj and score to arg2.
					int code = obj.getInt("Code");
					int isComment = obj.getInt("Result");
					String cont = obj.getString("cont");
					int score = obj.getInt("score");
					msg.what = code;
					msg.arg1 = isComment;
					msg.obj = cont;
					msg.arg2 = score;
					handle.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					handle.sendEmptyMessage(-98);
				}
			}

			@Override
			public void sendErrorMessage(Throwable err) {
				handle.sendEmptyMessage(-100);
			}
		};
	}

	/**
	 * 获取评论列表
	 */
	private NetFetcherImp.IFetchHandler getNewCommentCallback(final Handler handle) {
		return new NetFetcherImp.IFetchHandler() {

			@Override
			public void sendCompletedMessage(String stream, String url) {
				mList.clear();
				try {
					JSONObject obj = new JSONObject(stream);
					JSONObject json = obj.getJSONObject("result");
					int code = json.getInt("code");
					String content = json.getString("dtls");
					if (code == 0) {
						// On code 0 the whole stream is parsed again and an empty 0 message
						// follows. Any other server code is reported as -98 with the dtls text in
						// obj, which is how it differs from a parse failure.
						prase(stream);
						handle.sendEmptyMessage(0);
					} else {
						Message msg = new Message();
						msg.what = -98;
						msg.obj = content;
						handle.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handle.sendEmptyMessage(-98);
				}
			}

			@Override
			public void sendErrorMessage(Throwable err) {
				handle.sendEmptyMessage(-100);
			}
		};
	}

	/**
	 * Comments are added one by one, so an exception part way through leaves mList partly filled.
	 * The t, tp, cp and headurl keys are required; scoreStat is optional. When scoreStat is
	 * absent, the previous mScoreBean is kept.
	 */
	protected void prase(String stream) throws Exception {
		JSONObject obj = new JSONObject(stream);
		JSONArray array = obj.getJSONArray("list");
		int k = array.length();
		JSONObject item;
		
		for (int i = 0; i < k; i++) {
			item = array.getJSONObject(i);
			CommentBean comment = praseComment(item);
			mList.add(comment);
		}
		totalCount = obj.getInt("t");
		totalPage = obj.getInt("tp");
		currentPage = obj.getInt("cp");
		
		
		headUrl = obj.getString("headurl");
		
		// 填充ScoreBean数据
		JSONObject scoreStat = obj.optJSONObject("scoreStat");
		if(scoreStat != null){
			mScoreBean = new ScoreBean();
			mScoreBean.averge  =scoreStat.getDouble("avg");
			// total is assigned before parseStarList because the percentages divide by it.
			mScoreBean.total = scoreStat.getInt("join");
			JSONArray listObj = scoreStat.getJSONArray("list");
			parseStarList(listObj, mScoreBean);
		}
	}

	/**
	 * 解析评论信息
	 * 
	 * @param item
	 * @return
	 * @throws JSONException
	 */
	private CommentBean praseComment(JSONObject item) throws JSONException {
		CommentBean comment = new CommentBean();
		comment.PosterName = item.getString("un");
		// Html.fromHtml turns the markup into styled text, and toString keeps only the plain
		// characters with entities decoded.
		comment.Content = Html.fromHtml(item.getString("data")).toString();
		comment.UpCount = item.getInt("u");
		comment.DownCount = item.getInt("d");
		comment.PostTime = item.getString("p");
		comment.UserId = item.getInt("ui");
		comment.time = item.getInt("ps");
		// Every key read here is required. One missing key throws and aborts the whole list parse.
		comment.CommentID = item.getInt("i");
		comment.star = item.getInt("s");
		comment.phoneModel = item.getString("phonetype");
		comment.SDKVersion = item.getString("fw");
		comment.versionName = item.getString("vn");
		comment.versionCode = item.getString("vs");
		return comment;
	}

	public List<CommentBean> getList() {
		return mList;
	}
}
