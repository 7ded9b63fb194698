/*
 * Shows a message string as a system toast from any context.
 */
package com.pelredor.frame.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils
{
    /**
     * 显示短文本
     *
     * @param context
     * @param s
     */
    public static void toastMsg(Context context, String s)
    {
        // Uses LENGTH_LONG, so the toast stays for the longer system duration.
        Toast.makeText(context, s, Toast.LENGTH_LONG).show();
    }
}
