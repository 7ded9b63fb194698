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
		Log.i("log",MyApplication.getmInstance().getUser_2().getSubject());
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("courseID",MyApplication.getmInstance().getUser_2().getSubject());
		
		HttpUtil.getInstance(context).post(
				"http://203.0.113.10:89/DataInterface/getKnowledgePoits.ashx",
				params, callBack);

		if (HttpUtil.getInstance(context).checkNetwork()) {

			DebugUtils.logMsg(params.getQueryStringParams().toString());

		}
	}

	@Override
	public void getSubject(RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		if (HttpUtil.getInstance(context).checkNetwork()) {
			HttpUtil.getInstance(context).post(
					"http://203.0.113.10:89/DataInterface/getSubject.ashx", params,
					callBack);

			DebugUtils.logMsg(params.toString());
		}
	}

	/**
	 * 获取题目
	 */
	@Override
	public void getQuestion(RequestParams params, RequestCallBack<String> callBack) {
		HttpUtil.getInstance(context).post(
				"http://203.0.113.10:89/DataInterface/getQuestion.ashx", params,
				callBack);
		
		DebugUtils.logMsg("http://203.0.113.10:89/DataInterface/getQuestion.ashx"
				+ params.getQueryStringParams().toString());
	}

	/**
	 * 单元练习
	 */
	@Override
	public void getUnitExercises(RequestParams params,
			RequestCallBack<String> callBack) {
		HttpUtil.getInstance(context).post(
				"http://203.0.113.10:89/DataInterface/getUnitExercises.ashx", params,
				callBack);
		
		DebugUtils.logMsg("http://203.0.113.10:89/DataInterface/getUnitExercises.ashx-->>"
				+ params.getQueryStringParams().toString());

	}

	/**
	 * 更新答案
	 */
	@Override
	public void updateAnswer(RequestParams params,
			RequestCallBack<String> callBack) {
		HttpUtil.getInstance(context).post(
				"http://203.0.113.10:89/DataInterface/updateAnswer.ashx", params,
				callBack);
		DebugUtils.logMsg("http://203.0.113.10:89/DataInterface/updateAnswer.ashx-->>"
				+ params.getQueryStringParams().toString());
	}

	/**
	 * 获取题集
	 */
	@Override
	public void getQuestionList(RequestParams params,
			RequestCallBack<String> callBack) {
		HttpUtil.getInstance(context).post(
				"http://203.0.113.10:89/DataInterface/getQuestionList.ashx", params,
				callBack);
		DebugUtils.logMsg("http://203.0.113.10:89/DataInterface/getQuestionList.ashx-->>"
				+ params.getQueryStringParams().toString());

	}

	/**
	 * 获取作业题集
	 */
	@Override
	public void getFinishedQuestionList(RequestParams params,
			RequestCallBack<String> callBack) {
		HttpUtil.getInstance(context).post(
				"http://203.0.113.10:89/DataInterface/getFinishedQuestionList.ashx",
				params, callBack);
		DebugUtils.logMsg("http://203.0.113.10:89/DataInterface/getFinishedQuestionList.ashx-->>"
				+ params.getQueryStringParams().toString());
	}

}
