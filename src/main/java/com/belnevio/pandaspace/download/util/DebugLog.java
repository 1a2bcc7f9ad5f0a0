/*
 * Routes all trace output to LogUtil under one fixed tag, folding the caller's tag into the
 * message as "tag=>message" so entries from every class can be filtered together.
 */
package com.belnevio.pandaspace.download.util;

import com.belnevio.android.teltatro.util.log.LogUtil;

import java.text.MessageFormat;

public class DebugLog {
    private static String debug_tag = "DebugTracer";

    public static void trace(String tag, String message) {
        LogUtil.v(debug_tag, MessageFormat.format("{0}=>{1}", tag, message));
    }

    public static void traceDebug(String tag, String message) {
        LogUtil.d(debug_tag, MessageFormat.format("{0}=>{1}", tag, message));
    }

    public static void traceInfo(String tag, String message) {
        LogUtil.i(debug_tag, MessageFormat.format("{0}=>{1}", tag, message));
    }

    public static void traceWarn(String tag, String message) {
        LogUtil.w(debug_tag, MessageFormat.format("{0}=>{1}", tag, message));
    }

    public static void traceError(String tag, String message) {
        LogUtil.e(debug_tag, MessageFormat.format("{0}=>{1}", tag, message));
    }

    public static void traceError(String tag, Exception e) {
        // Writes the tag, then the exception's toString, then one line per stack frame prefixed
        // with a tab and "at", like a printed stack trace.
        LogUtil.e(debug_tag, tag + "");
        LogUtil.e(debug_tag, e + "");
        StackTraceElement[] elements = e.getStackTrace();
        for (StackTraceElement element : elements) {
            LogUtil.e(debug_tag, MessageFormat.format(" \tat {0}", element));
        }
    }
}
