/*
 * Builds the "my apps" panel: a table of five rows (recharge, downloads, installed, favorites,
 * Qbon) whose taps start login-gated actions or open activities. Rows 1 to 3 show counts in their
 * titles: installed apps counted on a background thread, favorites fetched from the server only
 * when logged in, and downloads counted from the task manager's list. The constructor registers
 * for login-change events and each event refreshes the counts, so the owner must call
 * unregisterEvent to drop the listener. Row indexes are shared by the click switch and every
 * getTitle call, so the order of addBasicItem calls fixes them.
 */
package com.belnevio.android.teltatro.sns;

import com.belnevio.android.teltatro.R;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.belnevio.android.teltatro.activity.common.NdWrapAnalytics;
import com.belnevio.android.teltatro.business.ActAndParamConfigBusiness;
import com.belnevio.android.teltatro.common.view.QbonHelper;
import com.belnevio.android.teltatro.data.SystemConst;
import com.belnevio.android.teltatro.data.SystemEvent;
import com.belnevio.android.teltatro.data.SystemEventConst;
import com.belnevio.android.teltatro.manage.SoftInstalledActivity;
import com.belnevio.android.teltatro.manage.download.DownloadActivity;
import com.belnevio.android.teltatro.net.FetchBeanHandler;
import com.belnevio.android.teltatro.net.FetchDataHelper;
import com.belnevio.android.teltatro.sessionmanage.LoginHelper;
import com.belnevio.android.teltatro.sessionmanage.SessionBusiness;
import com.belnevio.android.teltatro.sns.usercenter.EnshrineActivity;
import com.belnevio.android.teltatro.tableview.widget.UITableView;
import com.belnevio.android.teltatro.util.content.SoftUtil;
import com.belnevio.android.teltatro.util.net.UrlParse;
import com.belnevio.pandaspace.download.bean.AppTaskInfo;
import com.belnevio.pandaspace.download.mgr.TaskMgr;
import com.belnevio.pandaspace.download.task.Task;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的应用管理，包括下载，更新安装,收藏
 * 
 * 
 */
public class MyYun implements SystemEvent.EventListener {
	
	/**
	 * Cast to Activity when prepaid is called, so it must be an Activity by the time row 0 is
	 * tapped.
	 */
	private Context mContext;
	private View mView;
	private UITableView mTableView;
	private TextView tvDownloadNum;
	/**
	 * ARGB title colour passed to every row but the download row.
	 */
	private int tvTitleColor = 0xFF555858;
	
	private final String CLIENT_ID = "YOUR_CLIENT_ID";
	
	/**
	 * The view is built before the listener is added; the listener stays registered until
	 * unregisterEvent.
	 */
	public MyYun(Context c) {
		this.mContext = c;
		initView();
		SystemEvent.addListener(SystemEventConst.EVENT_TYPE_LOGIN_CHANGE, this);
	}

	/**
	 * 初始化基本构建
	 */
	private void initView() {
		this.mView = View.inflate(mContext, R.layout.sns_my_yun, null);
		this.mTableView = (UITableView) mView . findViewById(R.id.sns_yun);
		
		this.mTableView.addBasicItem(R.drawable.ic_sns_manage, mContext.getString(R.string.local_my_yun), null, tvTitleColor);
		// The download row starts with an empty title; setDownloadNum fills it through
		// tvDownloadNum.
		this.mTableView.addBasicItem(R.drawable.ic_sns_download, "", null);
		this.mTableView.addBasicItem(R.drawable.ic_sns_update, mContext.getString(R.string.sns_my_yun_installed), null, tvTitleColor);
		this.mTableView.addBasicItem(R.drawable.ic_sns_favor, mContext.getString(R.string.sns_my_yun_favor), null, tvTitleColor);
		this.mTableView.addBasicItem(R.drawable.ic_sns_qbon, mContext.getString(R.string.qbon_manage), null, tvTitleColor);
		
		
		this.mTableView.commitNoCorner();
		this.mTableView.setClickListener(new UITableView.ClickListener() {
			
			public void onClick(int index) {
                switch (index) {
                case 0:
                    //充值
                    if (!SessionBusiness.getInstance().isLogined()) {
                        SessionBusiness.getInstance().login(new SessionBusiness.AbsOnLoginListener(){
                            @Override
                            public void OnLoginSuccess() {
                                try {
                                    LoginHelper.getTeltatroSdkInstance().prepaid((Activity)mContext, CLIENT_ID);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        try {
                            LoginHelper.getTeltatroSdkInstance().prepaid((Activity)mContext, CLIENT_ID);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1: // 下载管理 
                    NdWrapAnalytics.onEvent(mContext, 190070);
                    Intent intentDown = new Intent(mContext, DownloadActivity.class);
                    mContext.startActivity(intentDown);
                    break;
                case 2: // 安装管理
                    NdWrapAnalytics.onEvent(mContext, 190071);
                    Intent intentInstalled = new Intent(mContext, SoftInstalledActivity.class);
                    mContext.startActivity(intentInstalled);
                    break;
                case 3: // 软件收藏
                    // The analytics event differs between the login path and the already-logged-in
                    // path, but both end in startFavor.
                    if (!SessionBusiness.getInstance().isLogined()) {
                        NdWrapAnalytics.onEvent(mContext, 190057);
                        SessionBusiness.getInstance().login(new SessionBusiness.AbsOnLoginListener(){
                            @Override
                            public void OnLoginSuccess() {
                                startFavor();
                            }
                        });
                    } else {
                        NdWrapAnalytics.onEvent(mContext, 190072);
                        startFavor();
                    }
                    break;
                case 4:
                    QbonHelper helper = QbonHelper.getInstance();
                    helper.openQbon(mContext);
                    break;
                default:
                    break;
                }
            }

        });
		
		// Index 1 is the download row, matching the second addBasicItem call above.
		tvDownloadNum = (TextView) mTableView.getTitle(1);
	}
	
	
	/**
	 * 获取视图
	 * @return
	 */
	public View getView() {
		return this.mView;
	}

	/**
	 * 刷新以及需要修改的数据
	 */
	public void refreshData() {
		// 获取已安装软件数量
		setHasInstalledNum();
		
		// 获取软件收藏数量
		if (SessionBusiness.getInstance().isLogined()) {
			// 0 only means "fetch the count"; its value is not used by setFavorNum.
			setFavorNum(0);
		} else {
			setFavorNum(-1);
		}
	}
	
	
	/**
	 * 设置已安装的软件数量
	 */
	private void setHasInstalledNum() {
		// Index 2 is the installed row; final so the AsyncTask callbacks can use it.
		final TextView subTitle = (TextView) mTableView.getTitle(2);
		
		new AsyncTask<Integer, Integer, Integer>() {

			@Override
			protected Integer doInBackground(Integer... params) {
				// Runs off the UI thread; the count is the size of the user-installed app list.
				return SoftUtil.getUserInstalledAppList(mContext).size();
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				if (result > -1) {
					subTitle.setText(mContext.getText(R.string.sns_my_yun_installed) + "(" + result + ")");
				}
			}
		}.execute(0);
	}
	
	
	/**
	 * 设置收藏软件数量
	 * @param num
	 */
	protected void setFavorNum(int num) {
		final TextView subTitle = (TextView) mTableView.getTitle(3);
		// A negative value resets the title without a count; any other value starts a server
		// request, and the title changes only when it succeeds.
		if (num < 0) {
			subTitle.setText(R.string.sns_my_yun_favor);
		} else {
    		String url = getFavorNumUrl();
    
    		FetchDataHelper.request(url, new FetchBeanHandler<Integer>() {
			
    			@Override
				protected Integer parseData(JSONObject json) throws JSONException {
					// The count comes from the integer field favCount of the JSON response.
					return json.getInt("favCount");
				}
    			@Override
    			protected void onFailed(int state, Throwable result) {
    			}
    			@Override
    			protected void onSuccess(Integer result) {
    				int num = result.intValue();
    				
    				if (num > -1) {
        				// For favCount 5 the title becomes the favorites string followed by "(5)".
        				subTitle.setText(mContext.getText(R.string.sns_my_yun_favor) + "(" + num +")");
        			}
    			}
    		});
		}
	}

	private void startFavor() {
		Intent intent = new Intent(mContext, EnshrineActivity.class);
		mContext.startActivity(intent);
	}
	
	@Override
	public void onEvent(int eventType, Intent retintent) {
		if (eventType == SystemEventConst.EVENT_TYPE_LOGIN_CHANGE) {
			// Login and logout both refresh the installed and favorite counts.
			refreshData();
		}
	}
	
	/**
	 * 获取收藏软件数量的url
	 * @return
	 */
	public static String getFavorNumUrl() {
		// The same request id is sent as the act value and used as the key for
		// ActAndParamConfigBusiness.getUrl, which receives the builder before it is turned into a
		// string.
		int newReqID = 1012;
		
    	UrlParse up = new UrlParse();
        up.iniUrl(SystemConst.SNS_URL);
    	up.appendRegion("user.ashx");
    	up.putValue("act", String.valueOf(newReqID));
    	up.putValue("iv", "7");
    	ActAndParamConfigBusiness.getUrl(newReqID, up);
		return up.toString();
	}
	
	public void setDownloadNum() {
		if (tvDownloadNum != null) {
			// Finished tasks that are not AppTaskInfo count as done; every other task, including
			// all AppTaskInfo tasks, counts as downloading. Example: two finished plain downloads
			// and one app task give done 2, downloading 1.
			List<Task<?, ?>> mDownloadList = TaskMgr.get().fetchTask();
			int downloadingCount = 0;
			int downloadDoneCount = 0;
			for (Task<?, ?> task : mDownloadList) {
				if (task.getInfo().done()
						&& !(task.getInfo() instanceof AppTaskInfo)) {
					if (task.getInfo().done()) {
						downloadDoneCount += 1;
					}
				} else {
					downloadingCount += 1;
				}
			}
			// Both counts non-zero pick the combined string; only downloading picks the
			// downloading string; otherwise the downloaded string is used, showing 0 when the list
			// is empty. Each string goes through Html.fromHtml, so it may carry markup.
			if (downloadDoneCount != 0 && downloadingCount != 0) {
				tvDownloadNum.setText(Html.fromHtml(mContext.getResources()
						.getString(R.string.download_manager_tv_item_Download,
								String.valueOf(downloadingCount),
								String.valueOf(downloadDoneCount))));
			} else if (downloadingCount != 0) {
				tvDownloadNum.setText(Html.fromHtml(mContext.getResources()
						.getString(R.string.download_manager_tv_item_downloading,
								String.valueOf(downloadingCount))));
			} else {
				tvDownloadNum.setText(Html.fromHtml(mContext.getResources()
						.getString(R.string.download_manager_tv_item_downloaded,
								String.valueOf(downloadDoneCount))));
			}
		}
	}
	
	/**
	 * 取消事件监听
	 */
	public void unregisterEvent() {
		// Called from SnsActivity.onDestroy to remove the listener added in the constructor.
		SystemEvent.removeListener(SystemEventConst.EVENT_TYPE_LOGIN_CHANGE, this);
	}
}
