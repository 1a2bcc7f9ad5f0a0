/*
 * Empty subclass of PluginActivity, adding no behavior of its own.
 */
package com.belnevio.android.teltatro.plugin.append;

import com.belnevio.android.pandaspace.plugin.framework.PluginActivity;

public class PluginHepler extends PluginActivity{

}
