package com.belnevio.android.pandaspace.plugin.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 插件用的LayoutInflater：布局中不带包名的View依次按android.widget、android.webkit、android.app、android.view查找，
 * 类由所给Context(插件Context)的ClassLoader加载
 */
public class PluginInflater extends LayoutInflater {

	private static final String[] sClassPrefixList = { "android.widget.", "android.webkit.", "android.app." };

	public PluginInflater(Context context) {
		super(context);
	}

	protected PluginInflater(LayoutInflater original, Context newContext) {
		super(original, newContext);
	}

	@Override
	protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
		for (String prefix : sClassPrefixList) {
			try {
				View view = createView(name, prefix, attrs);
				if (view != null) {
					return view;
				}
			} catch (ClassNotFoundException e) {
				// Tries the next package.
			}
		}
		// Falls back to android.view.
		return super.onCreateView(name, attrs);
	}

	@Override
	public LayoutInflater cloneInContext(Context newContext) {
		return new PluginInflater(this, newContext);
	}
}
