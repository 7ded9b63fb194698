/*
 * Forwards class requests (search, notification fetch, join) to HttpConfig endpoints through the
 * shared HttpUtil, using RequestParams built entirely by the caller. One lazily created instance
 * is kept, and its Activity is replaced on each getInstance call. No method here checks the
 * network or validates input; each posts and then logs the query string parameters.
 */
package com.pelredor.dsexamination.control.interfaces;

import android.app.Activity;

import com.pelredor.frame.util.DebugUtils;
import com.pelredor.frame.util.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 班级管理
 */
public class ClassManagerDao implements ClassManagerInterface{
	private static ClassManagerDao classManagerDao;
	private Activity context;

	public ClassManagerDao() {
	}

	/**
	 * Creates the instance on first use and rebinds context on every call, so earlier references
	 * use the newest Activity.
	 */
	public static ClassManagerDao getInstance(Activity context) {
		if (classManagerDao == null) {
			classManagerDao = new ClassManagerDao();
		}
		classManagerDao.context=context;
		return classManagerDao;
	}
	
	/**
	 * Logging happens right after the post is handed to HttpUtil, so it records the params
	 * whatever the later outcome.
	 */
	@Override
	public void seekClass(RequestParams params, RequestCallBack<String> callBack) {
		HttpUtil.getInstance(context).post(com.pelredor.dsexamination.config.HttpConfig.ACTION_SEEK_CLASS, params, callBack);
		DebugUtils.logMsg(params.getQueryStringParams().toString());
	}

	@Override
	public void getClassNotification(RequestParams params, RequestCallBack<String> callBack) {
		HttpUtil.getInstance(context).post(com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_CLASS_NOTIFICATION, params, callBack);
		DebugUtils.logMsg(params.getQueryStringParams().toString());
	}

	@Override
	public void joinClass(RequestParams params, RequestCallBack<String> callBack) {
		HttpUtil.getInstance(context).post(com.pelredor.dsexamination.config.HttpConfig.ACTION_JOIN_CLASS, params, callBack);
		DebugUtils.logMsg(params.getQueryStringParams().toString());
	}
}
