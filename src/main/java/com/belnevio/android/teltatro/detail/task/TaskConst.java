/*
 * Holds one mutable static task id, zero until something assigns it.
 */
package com.belnevio.android.teltatro.detail.task;

/**
 * 任务id 
 * 
 * */
public class TaskConst {
    public static int taskId;
}
