/*
 * Gives each app-wide event type its own int code, taken from a shared counter when the class is
 * first loaded. Every constant calls incrementAndGet once, in the order the fields are declared,
 * so the codes run 1, 2, 3 and so on down the file. The codes are set at run time, not compile
 * time, so they are not constant expressions. That means they cannot be used as switch case
 * labels, and callers have to compare them with == instead.
 */
package com.belnevio.android.teltatro.data;

import java.util.concurrent.atomic.AtomicInteger;

public class SystemEventConst {
	/**
	 * Static fields are set up in the order they appear in the source, so this counter starts at 0
	 * before any constant reads it. The first increment therefore returns 1, which means no event
	 * constant ever gets the value 0.
	 */
	private final static AtomicInteger uniqueId = new AtomicInteger(0);
	private static int i = 0;
	// 应用更新事件类型
	public final static int EVENT_TYPE_INSTALL = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_UNINSTALL = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_DELETE_TASK = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_APP_CHANGE = uniqueId.incrementAndGet();
	/**
	 * The call is split across two lines but is still one increment, so AUTO_APP_DOWNLOADED gets 5
	 * and UPGRADE gets 6.
	 */
	public final static int EVENT_TYPE_AUTO_APP_DOWNLOADED = uniqueId
			.incrementAndGet();
	public final static int EVENT_TYPE_UPGRADE = uniqueId.incrementAndGet();
	// 收藏事件
	public final static int EVENT_TYPE_COLLECT = uniqueId.incrementAndGet();
	// 登陆状态改变
	public final static int EVENT_TYPE_LOGIN_CHANGE = uniqueId.incrementAndGet();
	// 按钮点击事件,微群相关事件
	public final static int EVENT_TYPE_ACTIVITY_LOADED = uniqueId
			.incrementAndGet();
	public final static int EVENT_TYPE_COMMENT = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_SNS_ATTENTION = uniqueId
			.incrementAndGet();
	public final static int EVENT_TYPE_SNS_RECOMMEND = uniqueId
			.incrementAndGet();
	public final static int EVENT_TYPE_SNS_FRIEND = uniqueId.incrementAndGet();
	// 支付成功事件(支付宝回调)
	public final static int EVENT_TYPE_PAYFOR_SUCCESS = uniqueId
			.incrementAndGet();
	//大围事件
	public final static int EVENT_TYPE_SNS_SCORE_REFLESH = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_INSTALLED_LIST_REFLESH = uniqueId.incrementAndGet();
	// 主题事件
	public final static int EVENT_TYPE_THEME_CHANGE = uniqueId.incrementAndGet();// 主题状态改变
	public final static int EVENT_TYPE_THEME_APPLY = uniqueId.incrementAndGet();// 应用主题
	// 铃声事件
	public final static int EVENT_TYPE_RING_CHANGE = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_RING_APPLY = uniqueId.incrementAndGet();
	// 图片事件
	public final static int EVENT_TYPE_PICTURE_CHANGE = uniqueId
			.incrementAndGet();
	public final static int EVENT_TYPE_PICTURE_APPLY = uniqueId
			.incrementAndGet();
	// 数据包事件
	public final static int EVENT_TYPE_DATAPACKAGE_CHANGE = uniqueId
			.incrementAndGet();// 数据包事件改变
	// 铃声播放暂停事件
	public final static int EVENT_TYPE_RING_STOP = uniqueId.incrementAndGet();
	// 铃声播放暂停状态事件
	public final static int EVENT_TYPE_RING_PLAYSTATE = uniqueId
			.incrementAndGet();

	// 用于恢复短信
	public final static int EVENT_TYPE_SMS_LASTINFO = uniqueId.incrementAndGet();

	// 我的相册照片删除
	public final static int EVENT_TYPE_REMOTE_PHOTO_DELETE = uniqueId
			.incrementAndGet();
	// 同步相册成功
	public final static int EVENT_TYPE_PHOTO_SYNC_SUCESS = uniqueId
			.incrementAndGet();
	//MainActivity pop页面控制
	public final static int EVENT_TYPE_MAINACTIVITY_SHOW_POP_WINDOWS = uniqueId
			.incrementAndGet();
	//更改用户头像控制
	public final static int EVENT_TYPE_YUER_HEAD_CHANGED = uniqueId
			.incrementAndGet();
	//更改用户信息控制
	public final static int EVENT_TYPE_YUER_USERINFO_CHANGED = uniqueId
			.incrementAndGet();
	
	//id账号同步事件
	public final static int EVENT_TYPE_SYNC_LOGIN_SUCCESS = uniqueId.incrementAndGet();
	/**
	 * The four account-sync outcomes take four numbers in a row. A listener can tell them apart
	 * only by checking for the exact constant it wants.
	 */
	public final static int EVENT_TYPE_SYNC_LOGIN_FAILED = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_SYNC_LOGOUT = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_SYNC_LOGGING = uniqueId.incrementAndGet();
	//通话记录事件恢复
	public final static int EVENT_TYPE_CALLRECORD_LASTINFO = uniqueId.incrementAndGet();
	//云盘模块事件
	public final static int EVENT_TYPE_NOTIFY_CHANGED = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_USERINFO_CHANGED = uniqueId.incrementAndGet();
	
	/**
	 * Blank lines and grouping comments do not change the numbering. This field simply takes the
	 * next number after USERINFO_CHANGED.
	 */
	public final static int EVENT_TYPE_USERSCORE_CHANGED = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_INTENT_DATA = uniqueId.incrementAndGet();
	
	public final static int EVENT_TYPE_TODAY_TASK_CHANGED = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_TODAY_TASK_COMPLETE = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_TODAY_TASK_DWONLOAD_COMPLETE = uniqueId.incrementAndGet();
	
	public final static int EVENT_TYPE_USERMEDAL_CHANGED = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_USERPRIVILEGE_CHANGED = uniqueId.incrementAndGet();
	
	//点赞
	public final static int EVENT_TYPE_LIKE = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_UNLIKE = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_AD_TODAY = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_ONE_KEY_DOWN = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_REQUEST_ACTIVITY = uniqueId.incrementAndGet();	
	public final static int EVENT_TYPE_CHECK_COPYCATAPP_COMPLETE = uniqueId.incrementAndGet();	
	public final static int EVENT_TYPE_APPREWARD_STOP_RUNNABLE = uniqueId.incrementAndGet();	
	
	public final static int EVENT_TYPE_SKIPTO_MAINACTIVITY_SOFT = uniqueId.incrementAndGet();	
	public final static int EVENT_TYPE_SKIPTO_MAINACTIVITY_PERSONAL_THEME = uniqueId.incrementAndGet();	
	public final static int EVENT_TYPE_SKIPTO_MAINACTIVITY_PERSONAL_PIC = uniqueId.incrementAndGet();	
	public final static int EVENT_TYPE_SKIPTO_MAINACTIVITY_PERSONAL_RING = uniqueId.incrementAndGet();	
	
	public final static int EVENT_TYPE_THEME_DELETE = uniqueId.incrementAndGet();	
	public final static int EVENT_TYPE_XUNLEI_PAUSE_NOTIFY = uniqueId.incrementAndGet();	
	
	public final static int EVENT_TYPE_GET_JIJIN_SUCCESS = uniqueId.incrementAndGet();	
	public final static int EVENT_TYPE_GET_GRADE_SUCCESS = uniqueId.incrementAndGet();	

	
	public final static int EVENT_TYPE_PLUG_LONGCLICK = uniqueId.incrementAndGet();	
	public final static int EVENT_TYPE_PLUG_DOWNLOAD_FINISH = uniqueId.incrementAndGet();		
	
	public final static int EVENT_TYPE_PLUG_OPEN = uniqueId.incrementAndGet();			
	public final static int EVENT_TYPE_PLUG_DOWNLOAD = uniqueId.incrementAndGet();		
	public final static int EVENT_TYPE_PLUG_LAUNCH_ERROR = uniqueId.incrementAndGet();		
	public final static int EVENT_TYPE_SLIDE_DELETE_FINISH = uniqueId.incrementAndGet();		
	
	public final static int EVENT_TYPE_PLUG_SPACE = uniqueId.incrementAndGet();	
	public final static int EVENT_TYPE_PLUG_MEMORY = uniqueId.incrementAndGet();	
	
	/**
	 * The system install and uninstall events get numbers separate from EVENT_TYPE_INSTALL and
	 * EVENT_TYPE_UNINSTALL. A listener that checks for one will not match the other.
	 */
	public final static int EVENT_TYPE_INSTALL_SYSTEM = uniqueId.incrementAndGet();	
	public final static int EVENT_TYPE_UNINSTALL_SYSTEM = uniqueId.incrementAndGet();	
	public final static int EVENT_TYPE_SKIPTO_MAINACTIVITY_TODAY_REWARD = uniqueId.incrementAndGet();	
	
	public final static int EVENT_TYPE_PRE_APP_EVENT  = uniqueId.incrementAndGet();	
	public final static int EVENT_TYPE_PRE_RES_EVENT = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_PRE_DATAPACKAGE_EVENT = uniqueId.incrementAndGet();
	
	public final static int EVENT_TYPE_BAIDUMUSIC_TITLE = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_RING_SORT_CHANGE = uniqueId.incrementAndGet();
	public final static int EVENT_TYPE_SYNCAUTOCLOUND = uniqueId.incrementAndGet();
	/**
	 * This is the last increment, so it holds the largest code. A new constant added below it gets
	 * the next number and leaves every existing value unchanged. Inserting one higher up renumbers
	 * every field that follows it.
	 */
	public final static int EVENT_TYPE_UPDATE_TAB_VIEW = uniqueId.incrementAndGet();
}
