package com.belnevio.android.teltatro.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.belnevio.android.teltatro.util.content.TelephoneUtil;

/**
 * 系统变量：设备与应用的信息，进程启动时由init填充(Teltatro.onCreate)，其余由使用者设置
 * 
 */
public class SystemVal {

	/** 手机IMEI(取不到时为ANDROID_ID) */
	public static String imei = "";
	/** 手机IMSI，取不到时为空串 */
	public static String imsi = "";
	/** 本应用版本名 */
	public static String versionName = "";
	/** 本应用版本号 */
	public static int versionCode = 0;
	/** 发布渠道，取自manifest的meta-data "channel"，没有时为空串 */
	public static String channel = "";

	/** 系统版本号，如"4.4.2" */
	public static String firmwareVersion = TelephoneUtil.getFirmWareVersion();
	/** 系统API版本 */
	public static int sdk = TelephoneUtil.getApiLevel();
	/** 手机机型 */
	public static String model = TelephoneUtil.getMachineName();
	/** CPU指令集，如"arm64-v8a" */
	public static String abi = Build.SUPPORTED_ABIS[0];

	/** 屏幕分辨率，"宽*高"，如"1080*1920" */
	public static String resolution = "";
	/** 屏幕宽、高(像素) */
	public static int[] resolutionXY = new int[] { 0, 0 };
	/** 屏幕宽度(像素) */
	public static int sysWidth = 0;
	/** 首页广告banner的高度(像素)，为屏幕宽度的5/12(banner图宽高比12:5) */
	public static int appHeadBannerHeight = 0;
	/** 主界面根View的可见区域，init时为整个屏幕 */
	public static Rect rootViewRect = new Rect();

	/** 启动时的网络类型，见TelephoneUtil.getNetworkState: "0" WiFi, "1" 移动网络, "2" 其他, "-1" 无网络 */
	public static String nt = "-1";

	/** 启动Intent带的数据(如站外搜索的uri)，由启动界面设置 */
	public static Uri dataUri;
	/** SD卡不可用时应用改用的私有目录，由SystemConst.initDirectory设置 */
	public static String private_file_dir;
	/** 是否正在清理缓存 */
	public static boolean cacheCleaning = false;
	/** 自升级下载完成后是否立即安装 */
	public static boolean isInstallAtOnce = false;
	/** 最近一次登录刷新的时间 */
	public static long refreshTime = 0;

	/** GPU名称，第一次getGPU时读取 */
	private static String gpu;

	/**
	 * 从Context填充设备与应用信息
	 */
	public static void init(Context context) {
		imei = TelephoneUtil.getIMEI(context);
		imsi = readImsi(context);
		nt = String.valueOf(TelephoneUtil.getNetworkState(context));

		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName == null ? "" : info.versionName;
			versionCode = info.versionCode;
			ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (app.metaData != null && app.metaData.get("channel") != null) {
				channel = String.valueOf(app.metaData.get("channel"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		sysWidth = dm.widthPixels;
		resolutionXY = new int[] { dm.widthPixels, dm.heightPixels };
		resolution = dm.widthPixels + "*" + dm.heightPixels;
		appHeadBannerHeight = dm.widthPixels * 5 / 12;
		rootViewRect = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
	}

	/**
	 * GPU名称(GL_RENDERER)，第一次调用时建一个临时的OpenGL ES环境读取，读不到时为空串
	 */
	public static synchronized String getGPU() {
		if (gpu == null) {
			gpu = readGpu();
		}
		return gpu;
	}

	private static String readImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String value = tm == null ? null : tm.getSubscriberId();
			return value == null ? "" : value;
		} catch (SecurityException e) {
			// 无权限(Android 10起普通应用不能读取)
			return "";
		}
	}

	private static String readGpu() {
		String renderer = null;
		try {
			EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
			int[] version = new int[2];
			if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
				return "";
			}
			int[] configAttribs = { EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
					EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE };
			EGLConfig[] configs = new EGLConfig[1];
			int[] num = new int[1];
			if (EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, num, 0) && num[0] > 0) {
				int[] contextAttribs = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
				EGLContext eglContext = EGL14.eglCreateContext(display, configs[0],
						EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
				int[] surfaceAttribs = { EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE };
				EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0], surfaceAttribs, 0);
				if (EGL14.eglMakeCurrent(display, surface, surface, eglContext)) {
					renderer = GLES20.glGetString(GLES20.GL_RENDERER);
					EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
							EGL14.EGL_NO_CONTEXT);
				}
				EGL14.eglDestroySurface(display, surface);
				EGL14.eglDestroyContext(display, eglContext);
			}
			EGL14.eglTerminate(display);
		} catch (Throwable e) {
			// 没有OpenGL ES实现(如无图形环境)
			e.printStackTrace();
		}
		return renderer == null ? "" : renderer;
	}
}
