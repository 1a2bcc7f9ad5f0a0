/*
 * Declares PluginTableManager, a class that has no members.
 */
package com.belnevio.android.pandaspace.plugin.framework;

public class PluginTableManager {
}
