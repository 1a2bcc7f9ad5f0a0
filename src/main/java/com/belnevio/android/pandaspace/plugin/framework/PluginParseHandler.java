/*
 * Handles message 0 by asking the proxy to load its plugin activity. On a false result it reports
 * a plugin error built from the launching intent's "plugId" and "plugVersion" extras, with -1 when
 * the version is absent, and then closes the proxy. Any exception is printed and swallowed, which
 * leaves the proxy open.
 */
package com.belnevio.android.pandaspace.plugin.framework;

import android.os.Handler;
import android.os.Message;

import com.belnevio.android.teltatro.bean.PlugBean;
import com.belnevio.android.teltatro.plugin.append.PluginProvider;

public class PluginParseHandler extends Handler {
	private final PluginProxyActivity mPluginProxyActivity;

	public PluginParseHandler(PluginProxyActivity pluginProxyActivity) {
		mPluginProxyActivity = pluginProxyActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			try {
				if (!mPluginProxyActivity.loadPluginActivity()) {
					PlugBean plugBean = new PlugBean();
					plugBean.identifier = mPluginProxyActivity.getIntent().getStringExtra("plugId");
					// -1 is the default version when the intent carries no version extra.
					plugBean.versionCode = mPluginProxyActivity.getIntent().getIntExtra("plugVersion", -1);
					PluginProvider.handlePluginError(mPluginProxyActivity, plugBean);
					mPluginProxyActivity.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
}
