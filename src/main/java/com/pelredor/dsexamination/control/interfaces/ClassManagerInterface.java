/*
 * Contract for class search, notification and join requests; each takes ready-built RequestParams
 * and returns the reply only through the callback.
 */
package com.pelredor.dsexamination.control.interfaces;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

public interface ClassManagerInterface {
	/**
	 * 搜索班级
	 */
	public void seekClass(RequestParams params,RequestCallBack<String> callBack);
	
	/**
	 * 老师通知
	 */
	public void getClassNotification(RequestParams params,RequestCallBack<String> callBack);
	
	/**
	 * 加入班级
	 */
	public void joinClass(RequestParams params,RequestCallBack<String> callBack);
}
