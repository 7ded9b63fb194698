/*
 * Sends info and error messages to logcat under one tag; String.valueOf turns a null message into
 * "null", so Log always gets a string.
 */
package com.pelredor.frame.util;

import android.util.Log;

/**
 * 调试日志输出
 */
public class DebugUtils
{
    private static final String TAG = "dsexamination";

    /**
     * 输出普通日志
     *
     * @param msg
     */
    public static void logMsg(String msg)
    {
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * 输出错误日志
     *
     * @param msgError
     */
    public static void logError(String msgError)
    {
        Log.e(TAG, String.valueOf(msgError));
    }
}
