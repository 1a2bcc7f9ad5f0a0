/*
 * Holds the one static stack of plugin entries shared by all proxies; getInstance returns null
 * until setInstance runs.
 */
package com.belnevio.android.pandaspace.plugin.framework;

import java.util.Stack;

public class TaskActivityStack {
	private TaskActivityStack(){}
	private static Stack<TaskActivity> stack = null;
	public static Stack<TaskActivity> getInstance(){
		return stack;
	}
	/**
	 * Replaces any existing stack, dropping its entries.
	 */
	public static void setInstance(){
		stack = new Stack<TaskActivity>();
	}
}
