package com.belnevio.android.teltatro.sns.usercenter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.android.teltatro.widget.ProgressButton;

/**
 * 软件列表行的ViewHolder
 */
public class InstalledSoftHolder {
	/* 应用 icon */
	public ImageView icon;
	/* 应用名称 */
	public TextView name;
	/* 大小和版本号 */
	public TextView versionSize;
	/* 下载/安装/打开按钮 */
	public ProgressButton state;
	/* 附加功能按钮，默认隐藏，由子类决定文字和点击 */
	public Button function;
}
