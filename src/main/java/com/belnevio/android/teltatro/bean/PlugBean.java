/*
 * Accessory and extra-feature record built on AppBean, with static helpers that map a resource
 * type to a file suffix and join root path, id, version and suffix into a start path.
 */
package com.belnevio.android.teltatro.bean;

import java.text.MessageFormat;

/**
 * 配件信息
 */
public class PlugBean extends AppBean {
	/** true:附加功能；false:配件 */
	public int plugType = 0;
	/** 图标资源id */
	public int iconId = 2130838032;
	/** 标签编号 */
	public int tagId = 0;
	public int classifyId = 0;
	/** 版本号 */
	public int num;

	public PlugBean() {

	}

	/**
	 * Two beans are equal only when both carry the same non-null identifier; versionCode and every
	 * other field are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof PlugBean) {
			PlugBean mBean = (PlugBean) obj;
			if (mBean.identifier != null && mBean.identifier.equals(identifier)) {
				result = true;
			}
		}
		return result;
	}

	public PlugBean(int classifyId, int plugType, int tagId, int iconId,
			String name) {
		super();
		this.classifyId = classifyId;
		this.plugType = plugType;
		this.tagId = tagId;
		this.iconId = iconId;
		this.name = name;
	}

	/**
	 * 获取资源文件后缀
	 * 
	 * @param type
	 *            资源类型
	 */
	public static String getFileSuffix(int type) {
		// Types 1 and 5 give .apk, 3 gives .html, 4 and 6 give .zip, and any other type gives an
		// empty suffix.
		String filePathSuffix = "";
		if (type == 1) {
			filePathSuffix = ".apk";
		} else if (type == 3) {
			filePathSuffix = ".html";
		} else if (type == 4) {
			filePathSuffix = ".zip";
		} else if (type == 5) {
			filePathSuffix = ".apk";
		} else if (type == 6) {
			filePathSuffix = ".zip";
		}
		return filePathSuffix;
	}

	/**
	 * 资源产品启动路径
	 */
	public static String getPlugStartPath(String fileRootPath, String rid,
			int versionCode, int type) {
		StringBuffer sb = new StringBuffer();
		sb.append(fileRootPath);
		// Root "/plug/", rid "12", versionCode 3 and type 4 give "/plug/12_3.zip"; MessageFormat
		// groups digits by locale, so versionCode 1200 becomes "1,200" in an English locale.
		sb.append(MessageFormat.format("{0}_{1}", rid, versionCode));
		sb.append(getFileSuffix(type));
		return sb.toString();
	}

	/** 文件Key值 */
	public String getKey() {
		// Uses the same "{0}_{1}" pattern as the start path, so the key matches that file name
		// without root and suffix when identifier equals the rid used there.
		return MessageFormat.format("{0}_{1}", identifier, versionCode);
	}

	/** 0 文件未下载,1下载完成（将资源文件复制到手机中） ，2使用完成准备卸载(将资源文件在手机中删除) */
	public int installFlag;
	/** 0资源类型,1软件,3H5界面,4H5界面，只包含html,5软件,其中包含插件备用 6H5界面,其中包含html */
	public int type;
	/** 资源 md5 */
	public String md5;
	public String imageUrl;
	/** 资源id */
	public int resourceId;
	/** 资源文件大小 */
	public long fileSize;
	/** 是否显示描述 */
	public boolean isShowPrompt;
	/** 描述 */
	public String desc;
	// 在侧边栏显示
	public int sideVisible;
}
