/*
 * Base for background requests: subclasses fetch raw text in taskDoing, turn it into a T in
 * parseData, and supply RefreshType handlers for success, server failure and parse failure. A
 * static list shared by all tasks tracks pending ones: newTask adds a task and taskToDo removes it
 * once its work has run. HandleType tells callers whether results go to the activity or to the
 * handle layer.
 */
package com.belnevio.android.teltatro.detail.task;

import android.content.Context;

import com.belnevio.android.teltatro.detail.handle.RefreshType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class Task<T> {
	
	public enum HandleType{
		refreshToActivity,	//通知activity层去更新
		refreshToHandleObj	//通知handle层去更新
	}
	
	/**
	 * One list shared by every task; a task stays in it from newTask until its taskToDo finishes.
	 */
	private  static List<Task<?>> allTasks = new ArrayList<Task<?>>();
	protected Context context;
	protected HandleType type;
	protected Boolean refresh;
	protected RefreshType refreshType;
	
	/**
	 * Leaves refresh and refreshType null.
	 */
	public Task( Context context, HandleType type){
		this.context = context;
		this.type = type;
	}
	
	public Task( Context context, HandleType type,Boolean refresh,RefreshType refreshType){
		this.context = context;
		this.type = type;
		this.refresh = refresh;
		this.refreshType = refreshType;
	}
	
	public static List<Task<?>> allTasks(){
		return allTasks;
	}
	
	public static void newTask(Task<?> ts){
		allTasks.add(ts);
	}
	
	public Context getContext() {
		return context;
	}

	public RefreshType getRefreshType() {
		return refreshType;
	}

	/**
	 * Returns the refresh flag, not the HandleType, which getHandleType returns.
	 */
	public Boolean getType() {
		return refresh;
	}

	public HandleType getHandleType(){
		return type;
	}
	
	/**
	 * Exceptions from taskDoing are printed and become a null result, and the task leaves the list
	 * whether it succeeded or failed.
	 */
	public final String taskToDo(){
		String result = null;
		try {
			result = taskDoing();
		} catch (Exception e) {
			e.printStackTrace();
		}
		allTasks().remove(this);
		return result;
	}
	
	public abstract int getTaskId();
	
	public abstract String taskDoing() throws Exception;
	
	public abstract T parseData()throws JSONException;
	  
	public abstract RefreshType getSuccessRefresh();
	
	public abstract RefreshType getServerSideFailedRefresh();
	
	public abstract RefreshType getParseFailedRefresh();
}
