/*
 * Sends question-bank requests (subjects, knowledge points, questions, unit exercises, answer
 * updates, question lists) through the shared HttpUtil to HttpConfig endpoints. One lazily created
 * instance is kept and rebound to the calling Activity on every getInstance call. Five of the
 * seven methods post caller-built RequestParams unchanged and log the endpoint with its query
 * parameters; only getKnowledgePoits and getSubject build their own params.
 */
package com.pelredor.dsexamination.control.interfaces;

import android.app.Activity;
import android.util.Log;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.frame.util.DebugUtils;
import com.pelredor.frame.util.HttpUtil;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

public class QuestionHttpDao implements QuestionInterface {
	private static QuestionHttpDao questionDao;
	private Activity context;

	public QuestionHttpDao() {
	}

	/**
	 * Rebinds context on every call, so an instance fetched earlier now uses the newest Activity.
	 */
	public static QuestionHttpDao getInstance(Activity context) {
		if (questionDao == null) {
			questionDao = new QuestionHttpDao();
		}
		questionDao.context = context;
		return questionDao;
	}


	/**
	 * 获取知识点
	 */
	@Override
	public void getKnowledgePoits(String userId,RequestCallBack<String> callBack) {
		// The courseID sent is the current user's subject from MyApplication, not a caller
		// argument; the same value is logged first.
		Log.i("log",MyApplication.getmInstance().getCurrentUser().getSubject());
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("courseID",MyApplication.getmInstance().getCurrentUser().getSubject());
		
		// The post is sent whatever the connection state; the checkNetwork below only decides
		// whether the params are logged.
		HttpUtil.getInstance(context).post(
				com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_KNOWLEDGE_POITS,
				params, callBack);

		if (HttpUtil.getInstance(context).checkNetwork()) {

			DebugUtils.logMsg(params.getQueryStringParams().toString());

		}
	}

	/**
	 * Posts an empty RequestParams, and only when checkNetwork passes; otherwise this method never
	 * invokes the callback. The log prints the params object itself, not its query list.
	 */
	@Override
	public void getSubject(RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		if (HttpUtil.getInstance(context).checkNetwork()) {
			HttpUtil.getInstance(context).post(
					com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_SUBJECT, params,
					callBack);

			DebugUtils.logMsg(params.toString());
		}
	}

	/**
	 * 获取题目
	 */
	@Override
	public void getQuestion(RequestParams params, RequestCallBack<String> callBack) {
		// Params pass through untouched, so every request field comes from the caller.
		HttpUtil.getInstance(context).post(
				com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_QUESTION, params,
				callBack);
		
		DebugUtils.logMsg(com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_QUESTION
				+ params.getQueryStringParams().toString());
	}

	/**
	 * 单元练习
	 */
	@Override
	public void getUnitExercises(RequestParams params,
			RequestCallBack<String> callBack) {
		// Posts without a network check, unlike getSubject.
		HttpUtil.getInstance(context).post(
				com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_UNIT_EXERCISES, params,
				callBack);
		
		DebugUtils.logMsg(com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_UNIT_EXERCISES + "-->>"
				+ params.getQueryStringParams().toString());

	}

	/**
	 * 更新答案
	 */
	@Override
	public void updateAnswer(RequestParams params,
			RequestCallBack<String> callBack) {
		// Posts the caller's answer params as given, with no network check.
		HttpUtil.getInstance(context).post(
				com.pelredor.dsexamination.config.HttpConfig.ACTION_UPDATE_ANSWERS, params,
				callBack);
		DebugUtils.logMsg(com.pelredor.dsexamination.config.HttpConfig.ACTION_UPDATE_ANSWERS + "-->>"
				+ params.getQueryStringParams().toString());
	}

	/**
	 * 获取题集
	 */
	@Override
	public void getQuestionList(RequestParams params,
			RequestCallBack<String> callBack) {
		// Same pass-through pattern as getQuestion, aimed at the question list endpoint.
		HttpUtil.getInstance(context).post(
				com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_QUESTION_LIST, params,
				callBack);
		DebugUtils.logMsg(com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_QUESTION_LIST + "-->>"
				+ params.getQueryStringParams().toString());

	}

	/**
	 * 获取作业题集
	 */
	@Override
	public void getFinishedQuestionList(RequestParams params,
			RequestCallBack<String> callBack) {
		// Same pass-through pattern, aimed at the finished question list endpoint.
		HttpUtil.getInstance(context).post(
				com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_FINISHED_QUESTION_LIST,
				params, callBack);
		DebugUtils.logMsg(com.pelredor.dsexamination.config.HttpConfig.ACTION_GET_FINISHED_QUESTION_LIST + "-->>"
				+ params.getQueryStringParams().toString());
	}

}
