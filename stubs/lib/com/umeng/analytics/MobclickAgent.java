/* Stand-in for Umeng's analytics MobclickAgent (a remote service, not served by any registry):
 * nothing is reported anywhere; each page start/stop is only kept in the events list, where a
 * test can read it. */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

	/** 记录的事件，如 "onResume:LoginActivity" */
	public static final List<String> events = new ArrayList<String>();

	private MobclickAgent() {
	}

	public static synchronized void onResume(Context context) {
		events.add("onResume:" + context.getClass().getSimpleName());
	}

	public static synchronized void onPause(Context context) {
		events.add("onPause:" + context.getClass().getSimpleName());
	}
}
