/*
 * Contract for question-bank requests whose replies all arrive through the RequestCallBack.
 * getSubject needs no input, getKnowledgePoits takes only a user ID, and every other method takes
 * caller-built RequestParams.
 */
package com.pelredor.dsexamination.control.interfaces;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;

public interface QuestionInterface {
	/**
	 * 科目
	 */
	public void getSubject(RequestCallBack<String> callBack);

	/**
	 * 知识点
	 */
	public void getKnowledgePoits(String userId,
			RequestCallBack<String> callBack);
	

	/**
	 * 获取题目
	 */
	public void getQuestion(RequestParams params,
			RequestCallBack<String> callBack);
	
	/**
	 * 单元练习
	 */
	public void getUnitExercises(RequestParams params,RequestCallBack<String> callBack);
	
	/**
	 * 更新答案
	 */
	public void updateAnswer(RequestParams params,RequestCallBack<String> callBack);
	
	/**
	 * 获取题集
	 */
	public void getQuestionList(RequestParams params,RequestCallBack<String> callBack);
	
	/**
	 * 获取作业题集
	 */
	public void getFinishedQuestionList(RequestParams params,RequestCallBack<String> callBack);
}
