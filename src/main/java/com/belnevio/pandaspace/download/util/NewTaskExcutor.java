/*
 * Runs download runnables on a fixed-size thread pool while keeping two lists that can be
 * inspected. waitWorkQueue is the pool's own queue of tasks not yet started. doingWorkQueue is
 * filled in beforeExecute and emptied in afterExecute to track running tasks. The fetch and
 * contain methods read snapshots of both lists, so a task can be looked up by equals whether it
 * waits or runs.
 */
package com.belnevio.pandaspace.download.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NewTaskExcutor {
    /**
     * 调试的tag
     */
    private String tag;
    /**
     * 实现线程的去调用
     */
    ThreadFactory factory = null;
    /**
     * 线程池
     */
    ThreadPoolExecutor theadPool = null;
    /**
     * 等待的线程列表
     */
    BlockingQueue<Runnable> waitWorkQueue;
    /**
     * 正在执行的线程列表
     */
    BlockingQueue<Runnable> doingWorkQueue;

    public NewTaskExcutor(ThreadFactory factory, String tag, int maxExcuteCount) {

        this.factory = factory;
        this.tag = tag;

        waitWorkQueue = new LinkedBlockingQueue<Runnable>();
        doingWorkQueue = new ArrayBlockingQueue<Runnable>(maxExcuteCount);
        // Core and maximum sizes are both maxExcuteCount and the waiting queue is unbounded, so
        // extra tasks queue instead of adding threads: with a limit of 2, adding three tasks
        // leaves two running and one waiting. maxExcuteCount must be at least 1 or construction
        // throws.
        theadPool = new ThreadPoolExecutor(maxExcuteCount, maxExcuteCount, 0, TimeUnit.MILLISECONDS, waitWorkQueue, factory) {

            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                super.beforeExecute(t, r);
                // Cannot overflow, because at most maxExcuteCount workers run at once, which
                // matches the queue's capacity.
                if (!doingWorkQueue.offer(r)) {
                    // 不会发生
                    if (DebugConfig.debug_task_schedule) {
                        DebugLog.traceError(tag, "任务无法被添加入到：doingWorkQueue");
                    }
                } else {
                    if (DebugConfig.debug_task_schedule) {
                        DebugLog.traceInfo(tag, MessageFormat.format("开始任务前，正在执行{0}，等待{1}", doingWorkQueue.size(), waitWorkQueue.size()));
                    }
                }
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                super.afterExecute(r, t);
                // Runs even when the task threw, so a failed task still leaves the running list.
                doingWorkQueue.remove(r);
                if (DebugConfig.debug_task_schedule) {
                    DebugLog.traceInfo(tag, MessageFormat.format("有任务结束后，正在执行{0}，等待{1}", doingWorkQueue.size(), waitWorkQueue.size()));
                }
            }
        };
    }

    public boolean remove(Runnable task) {
        // Only removes a task that is still waiting; a running task is no longer in the executor's
        // queue, so this returns false for it.
        return theadPool.remove(task);
    }

    public void add(Runnable command) {
        theadPool.execute(command);
    }

    public boolean contain(Runnable command) {
        // Uses equals, so a different instance that is equal to a queued or running task also
        // counts as contained.
        return fetchAll().contains(command);
    }

    /**
     * Waiting tasks come first, then running ones; a task just taken from the queue but not yet
     * through beforeExecute is briefly in neither list.
     */
    public ArrayList<Runnable> fetchAll() {
        ArrayList<Runnable> runnableList = new ArrayList<Runnable>();
        runnableList.addAll(waitWorkQueue);
        runnableList.addAll(doingWorkQueue);
        return runnableList;
    }

    public ArrayList<Runnable> fetchExecutingTask() {
        ArrayList<Runnable> runnableList = new ArrayList<Runnable>();
        runnableList.addAll(doingWorkQueue);
        return runnableList;
    }

    public ArrayList<Runnable> fetchWaitingTask() {
        ArrayList<Runnable> runnableList = new ArrayList<Runnable>();
        runnableList.addAll(waitWorkQueue);
        return runnableList;
    }

    /**
     * Returns the stored instance equal to the argument, so a caller holding an equal probe gets
     * the actual queued or running task; null input returns null.
     */
    public Runnable fetch(Runnable runnable) {
        ArrayList<Runnable> runnableList = new ArrayList<Runnable>();
        runnableList.addAll(waitWorkQueue);
        runnableList.addAll(doingWorkQueue);

        Iterator<Runnable> e = runnableList.iterator();
        if (runnable != null) {
            while (e.hasNext()) {
                Runnable element = e.next();
                if (runnable.equals(element)) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Drops the bookkeeping and the pending tasks but leaves running threads untouched.
     */
    public void clear() {
        doingWorkQueue.clear();
        waitWorkQueue.clear();
    }

    public void destroy() {
        // shutdownNow interrupts running workers, and any add after destroy throws
        // RejectedExecutionException.
        theadPool.shutdownNow();
        doingWorkQueue.clear();
        waitWorkQueue.clear();
    }
}
