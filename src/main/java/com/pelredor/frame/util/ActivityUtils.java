/*
 * Starts activities with a slide-left transition, first checking that the context, and any given
 * intent, is not null and that something can handle the intent. Otherwise it logs an error and
 * starts nothing. It also keeps a static list of activities so all can be finished at once.
 * Callers are expected to add each activity, remove it when it ends, and call finishActivities to
 * close everything.
 */
package com.pelredor.frame.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelredor.dsexaminationyao.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityUtils {

    /**
     * Holds each added activity until removeActivity is called. add does not check for duplicates.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    public static void startActivity(Activity context, Class<?> activity)
    {
        startActivity(context, activity, null);
    }

    public static void startActivity(Activity context, Class<?> activity, Bundle extras)
    {
        if (context == null)
        {
            DebugUtils.logError("Activity为NULL");
        } else
        {
            Intent intent = new Intent();
            // Builds an explicit intent for the given class inside this app's package.
            intent.setClass(context, activity);
            if (extras != null)
            {
                intent.putExtras(extras);
            }
            // Starting only resolvable intents avoids ActivityNotFoundException. Unresolvable ones
            // are just logged.
            if (intent.resolveActivity(context.getPackageManager()) != null)
            {
                context.startActivity(intent);
                // The transition must follow startActivity to apply to that launch.
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else
            {
                DebugUtils.logError("there is no activity can handle this intent: " + intent.getAction());
            }
        }
    }

    public static void startActivity(Activity context, Intent intent)
    {
        startActivity(context, intent, null);
    }

    /**
     * Extras are merged into the caller's own intent object, so the caller sees them added
     * afterwards.
     */
    public static void startActivity(Activity context, Intent intent, Bundle extras)
    {

        if (context == null || intent == null)
        {
            DebugUtils.logError("Activity或者Intent为NULL");
        } else
        {
            if (extras != null)
            {
                intent.putExtras(extras);
            }
            if (intent.resolveActivity(context.getPackageManager()) != null)
            {
                context.startActivity(intent);
                context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else
            {
                DebugUtils.logError("there is no activity can handle this intent: " + intent.getAction());
            }
        }
    }

    public static void finish(Activity context)
    {
        context.finish();
    }

    /**
     * 保存添加Activity，为退出应用的时候全部关闭
     * @param activity
     */
    public static void addActivity(Activity activity)
    {
        activities.add(activity);
    }

    /**
     * 关闭所有activity
     */
    public static void finishActivities()
    {
        // Calls finish on each entry but does not clear the list; entries leave only through
        // removeActivity.
        for (int i = 0; i < activities.size(); i++)
        {
            activities.get(i).finish();
        }
    }

    /**
     * 删除已经结束的activity
     *
     * @param activity
     */
    public static void removeActivity(Activity activity)
    {
        if(activity!=null)
        {
            // remove(Object) drops only the first matching entry, so a twice-added activity needs
            // two removals.
            if (activities.contains(activity))
            {
                activities.remove(activity);
            }
        }
    }
}
