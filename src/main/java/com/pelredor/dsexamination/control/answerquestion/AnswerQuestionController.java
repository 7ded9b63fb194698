/*
 * Keeps the state of one answering session and reports changes to an AnswerQuestion callback. That
 * state is the question list, the current index, each question's chosen option letters and score,
 * a collected flag and an elapsed-time counter. setQuestions must run first, because it sizes the
 * answers and answerScore arrays that setAnswer, computeScoreCurrentQuestion, getScore and
 * submitAnswerToService index by position. Navigation goes through setPosition, which checks the
 * index and then asks the callback to show that question. A background thread updates showTime
 * once a second and posts to a Handler, so the callback's ticker and timeOut run on the Handler's
 * thread, not the timing thread.
 */
package com.pelredor.dsexamination.control.answerquestion;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.config.HttpConfig;
import com.pelredor.dsexamination.config.QuestionConfig;
import com.pelredor.dsexamination.control.db.DbService;
import com.pelredor.dsexamination.control.domin.Options;
import com.pelredor.dsexamination.control.domin.Question;
import com.pelredor.dsexamination.control.interfaces.QuestionHttpDao;
import com.pelredor.frame.util.DebugUtils;
import com.pelredor.frame.util.HttpUtil;
import com.pelredor.frame.util.StringUtils;
import com.pelredor.frame.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerQuestionController {

	public long rateTime = 1 * 1000;
	/** 当前题目索引(从0开始) */
	private int position;
	

	/** 开始时间*/
	private long startTime = 0;
	/** 已过去的时间*/
	private long showTime;
	/**是否正在计时*/
	private boolean isTiming;
	/**
	 * View callback; it must be set through setAnQuestion before navigation, collecting,
	 * setCollected or timing, since each of these calls it directly.
	 */
	private AnswerQuestion anQuestion;
	/**
	 * setQuestions clears this list and refills it, so later changes to the caller's list object
	 * do not change it.
	 */
	private List<Question> questions = new ArrayList<Question>();// 当前页面显示的题目
	/**是否收藏*/
	private boolean isCollected;
	private boolean isLookAnalyse;
	/** 分数类别，1代表单元练习,2代表模拟考试,3代表真题,4考前题*/
	private int questionFlag;
	/** 一章中第一道题 所在章节的知识点id*/
	private String chapterID;
	/** 一章中第一道题 所在位置*/
	private int firstQuestionIndex;
	/** 用户回答结果: 相应题目序号的值-1是错的,0表示未做,正数为答对所得分数*/
	private int[] answerScore;
	/** 用户回答内容 ：相应的各A,B,C,D......*/
	private String[] answers;
	
	/**
	 * Created lazily, on first use, by submitAnswerToService.
	 */
	private QuestionHttpDao questionHttpDao;
	
	/** 练习的来源  做错的题 收藏的题  已做的题 未做的题*/
	private int questionFromFlag; 
	
	/**练习的名称*/
	private String qustionListName;
	
	/** 大型模拟的标志 真题集合   实战集合*/
	private int bigQuestionFlag; 
	
	/** 专项类的题目 名称*/
	private String topicName;
	

	
	/**
	 * Before setQuestions runs, this stores and returns an empty array rather than null.
	 */
	public int[] getAnswerScore() {
		if (answerScore == null)
			answerScore = new int[0];
		return answerScore;
	}

	/**
	 * Resets every entry and unchecks every option, so a later setQuestions on the same questions
	 * rebuilds all answers as empty. It relies on answers, answerScore and questions having equal
	 * lengths, as setQuestions leaves them.
	 */
	public void clearAnswer() {
		if (answers == null) return;
		for (int i = 0; i < answers.length; i++) {
			answers[i] = "";
			answerScore[i] = 0;
			for (Options option : questions.get(i).getOptions()) {
				option.setChecked(false);
			}
		}
	}
	
	/**
	 * Writes at the current position only, and needs the array that setQuestions creates.
	 */
	public void setAnswer(String answer) {
		
		answers[position] = answer;
	}

	/**
	 * Returns "" when there is no answers array, when position is past its end, or when the entry
	 * is null.
	 */
	public String getAnswer() {
		return (answers != null && answers.length > position && answers[position] != null) ? answers[position]
				: "";
	}

	/** 计算某一题的分数 */
	public void computeScoreCurrentQuestion() {
		DebugUtils.logMsg("没有答题" + this.getAnswer());
		// The match test comes first, so the empty-answer branch is reached only when the answer
		// does not match. Example: answer "AB" matching a question with score "2" stores 2. A
		// score that is not numeric throws NumberFormatException here, whereas setQuestions falls
		// back to 1.
		if (StringUtils.isContaineSamChar(getAnswer(),
				getQuestion().getAnswer())) {
			answerScore[position] = Integer.parseInt(getQuestion().getScore());
		} else if(StringUtils.isEmpty(getAnswer())) {
			answerScore[position] = 0;
		}else {
			answerScore[position] = -1;
		}
	}

	public List<Question> getQuestions() {
		return questions;
	}

	/**
	 * 设置题目列表
	 * 
	 * @param questions
	 */
	public void setQuestions(List<Question> questions) {
		this.questions.clear();
		this.questions.addAll(questions);

		answerScore = new int[this.questions.size()];
		// A local array that shadows the field; it is stored through setAnswers only after every
		// question is scored.
		String[] answers = new String[this.questions.size()];

		for (int i = 0; i < questions.size(); i++) {// 遍历所有题目

			List<Options> options = this.questions.get(i).getOptions();
			// 遍历某题的选项内容，获得是否选中，与computeScoreCurrentQuestion同样计分
			String checked = "";
			// Concatenates the option numbers of checked options in list order. Example: options
			// A–D with B and D checked give "BD".
			for (int j = 0; j < options.size(); j++) {
				if (options.get(j).isChecked()) {
					checked += options.get(j).getOptionNo();
				}
			}
			answers[i] = checked;
			// A question with no checked option and no match keeps the array default of 0, which
			// means unanswered.
			if (StringUtils.isContaineSamChar(checked, this.questions.get(i).getAnswer())) {// 如果选中且正确
				try {
					answerScore[i] = Integer.parseInt(this.questions.get(i)
							.getScore());
				} catch (Exception e) {
					// A score string that fails to parse counts the correct answer as 1 point.
					answerScore[i] = 1;
				}
			} else if (!checked.isEmpty()) {// 如果某个选项选中且错误
				answerScore[i] = -1;
			}

		}

		setAnswers(answers);

	}

	/**
	 * 设置当前题目位置，并刷新题目
	 * 
	 * @param position
	 */
	public void setPosition(int position) {
		Log.i("log", "questions.size = " + questions.size());
		// Out-of-range indexes are ignored and position keeps its old value.
		if (position >= 0 && position < questions.size()) {
			this.position = position;
			try {
				// Any exception from the callback is swallowed, including the one raised when
				// anQuestion is null.
				showQustion();
			} catch (Exception e) {
			}
		}
	}

	/** 开始计时 */
	public void startTiming() {
		// Offsetting by showTime lets the count carry on. Example: with showTime at 30000,
		// startTime becomes now minus 30000, so the first tick shows about 30 s.
		startTime = System.currentTimeMillis() - showTime;
		isTiming = true;
		new Thread(mTicker).start();
	}

	/** 暂停计时 */
	public void pauseTiming() {
		// The ticker loop ends at its next check, within about a second, and showTime keeps its
		// last value for resumeTiming.
		isTiming = false;
	}

	/** 重新开始计时 */
	public void resumeTiming() {
		isTiming = true;
		startTime = System.currentTimeMillis() - showTime;
		new Thread(mTicker).start();

	}

	public void setAnQuestion(AnswerQuestion anQuestion) {
		this.anQuestion = anQuestion;
	}

	/** 取消计时 */
	public void cancelTiming() {
		// Zeroing showTime makes the next start count from 0.
		showTime = 0;
		isTiming = false;
	}

	/** 显示下一题 */
	public void nextQustion() {
		if (position < questions.size() - 1) {
			// The pre-increment changes position before setPosition re-checks it; at the last
			// index the callback is told instead.
			setPosition(++position);
		} else {
			anQuestion.noNextQuestion();
		}
	}

	/** 显示上一题 */
	public void previousQuestion() {
		if (position > 0) {
			setPosition(--position);
		} else {
			anQuestion.noPreviousQuestion();
		}

	}

	/** 获取当前显示的题 */
	public Question getQuestion() {

		// An empty list gives a fresh Question instead of an index error.
		if (questions == null || questions.size() == 0)
			return new Question();
		Log.i("log", "当前题的位置是 = " + position);
		return questions.get(position);
	}

	public void collection(Activity context) {
		
		// Non-members get a toast and nothing is toggled.
		if (!MyApplication.getmInstance().isMember()) {
			ToastUtils.toastMsg(context,"请升级会员");
			return;
		}
		if (isCollected == true) {// 之前收藏了
			// The local database and the view are updated before the server request, and
			// isCollected flips at the end whatever the server later answers.
			DbService.getInstance(context).deleteQuestionById(
					getQuestion().getId());
			anQuestion.cancelCollectQustion();
			Log.i("log", "收藏取消");
			cancelCollectionFromService(context);
		} else {
			DbService.getInstance(context).insertQuestion(getQuestion());
			anQuestion.collectQustion();
			collectionQuestionToService(context);
			Log.i("log", "收藏");
		}
		
		isCollected = !isCollected;

	}
	
	/**
	 * 收藏题目到服务器
	 * @param activity 
	 */
	private void collectionQuestionToService(final Activity activity) {
			RequestParams params = new RequestParams();
			params.addQueryStringParameter("userId", MyApplication.getmInstance().getCurrentUser().getUserId());
			params.addQueryStringParameter("questionId", getQuestion().getId());
			params.addQueryStringParameter("type", "1");
			DebugUtils.logMsg("收藏请求--》"+HttpConfig.ACTION_COLLECTION_QUESTION+"?"+params.getQueryStringParams().toString());
			// The post is asynchronous and onFailure does nothing, so a failed request leaves the
			// local change in place.
			HttpUtil.getInstance(activity).post(HttpConfig.ACTION_COLLECTION_QUESTION, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					DebugUtils.logMsg("收藏返回--》"+responseInfo.result);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
				}
			});
			
		
	}
	/**
	 * 取消收藏
	 * @param activity 
	 */
	private void cancelCollectionFromService(final Activity activity) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", MyApplication.getmInstance().getCurrentUser().getUserId());
		params.addQueryStringParameter("questionId", getQuestion().getId());
		params.addQueryStringParameter("type", "1");
		DebugUtils.logMsg("取消收藏请求--》"+HttpConfig.ACTION_ESC_COLLECTION_QUESTION+"?"+params.getQueryStringParams().toString());
		HttpUtil.getInstance(activity).post(HttpConfig.ACTION_ESC_COLLECTION_QUESTION, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				DebugUtils.logMsg("取消收藏返回--》"+responseInfo.result);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
		
		
	}

	/**
	 * Callbacks the controller drives: showQuestion from showQustion, ticker and timeOut from the
	 * timing Handler, and the rest from navigation and collecting.
	 */
	public interface AnswerQuestion {
		public void showQuestion(Question q);

		/** 显示下一题时，不能再下一题 */
		public void noNextQuestion();

		/** 显示当前题时，时间超时 */
		public void timeOut();

		/** 显示上一题时，不能再上一题 */
		public void noPreviousQuestion();

		/** 显示当前题的时间，需要刷新UI */
		public void ticker(long time);

		/** 收藏某题 */
		public void collectQustion();

		/** 取消收藏某题 */
		public void cancelCollectQustion();

	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the controller, so that
	 * thread needs a Looper. Message 0 is a tick and 1 is the timeout.
	 */
	private Handler handlerTiming = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				anQuestion.ticker(showTime);
				break;
			case 1:
				anQuestion.timeOut();
				break;

			default:
				break;
			}
		};
	};

	/** 题目展示，并刷新 根据 position */
	public void showQustion() {
		anQuestion.showQuestion(getQuestion());
	}

	/**
	 * 定时器处理事件。每隔一秒刷新一次 "已使用时间"
	 */
	private Runnable mTicker = new Runnable() {
		public void run() {
			while (isTiming) {
				showTime = System.currentTimeMillis() - startTime;
				// The limit is FLAG_TEST_TIME minutes in milliseconds, 120 × 60 × 1000 =
				// 7,200,000. FLAG_TEST_TIME is not final, so it is read fresh on every tick.
				if (showTime <= QuestionConfig.FLAG_TEST_TIME * 60 * 1000) {
					handlerTiming.sendEmptyMessage(0);// 线程中更新界面

				} else {
					// Clearing isTiming here sends the timeout once; the loop then sleeps one more
					// second and exits.
					isTiming = false;
					handlerTiming.sendEmptyMessage(1);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 获取当前考试的的总分
	 * 
	 * @return
	 */
	public int getScore() {

		// Sums only positive entries. Example: [2, -1, 0, 1] gives 3.
		int score = 0;
		for (int i = 0; i < answerScore.length; i++) {
			if (answerScore[i] != -1 && answerScore[i] != 0) {
				score = score + answerScore[i];
			}
		}
		return score;
	}

	public String[] getAnswers() {
		return answers;
	}

	public void setAnswers(String[] answers) {
		this.answers = answers;
	}

	public long getShowTime() {
		return showTime;
	}

	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}

	/**
	 * 获取当前考试的正确个数
	 * 
	 * @return
	 */
	public int getAnswerRightNum() {
		int rightNum = 0;

		if (answerScore != null && answerScore.length != 0) {
			for (int i = 0; i < answerScore.length; i++) {
				// Counts positive entries. Example: [2, -1, 0, 1] gives 2.
				if (answerScore[i] != 0 && answerScore[i] != -1) {
					rightNum = rightNum + 1;
				}
			}
		}

		return rightNum;

	}

	/**
	 * 获取当前考试的未作答个数
	 */
	public int getNotAnsweredNum() {

		int notDoNum = 0;

		if (answerScore != null && answerScore.length != 0) {
			int doNum = 0;
			for (int i = 0; i < answerScore.length; i++) {
				// Wrong answers (-1) count as answered, so only zeros are left. Example: [2, -1,
				// 0, 1] gives 1.
				if (answerScore[i] != 0) {
					doNum = doNum + 1;
				}
			}
			notDoNum = answerScore.length - doNum;
		}

		return notDoNum;
	}
	
	/**
	 * 提交答案
	 * @param context 
	 */
	public void submitAnswerToService(Activity context) {
		// Non-members and offline devices send nothing, and no later retry is made.
		if (MyApplication.getmInstance().isMember()) {
			if (questionHttpDao == null) {
				questionHttpDao = QuestionHttpDao.getInstance(context);
			}
			if (HttpUtil.getInstance(context).isNetworkAvailable(context)) {
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("userId", MyApplication.getmInstance().getCurrentUser().getUserId());
				// Only flags 1 to 4 add a type; any other questionFlag sends the request without
				// one.
				if (questionFlag == QuestionConfig.FLAG_UNIT_QUESTION) {
					params.addQueryStringParameter("type", "1");
				}
				if (questionFlag == QuestionConfig.FLAG_MODEL_QUESTION) {
					params.addQueryStringParameter("type", "2");
				}
				if (questionFlag == QuestionConfig.FLAG_ZHENTI_QUESTION) {
					params.addQueryStringParameter("type", "3");
				}
				if (questionFlag == QuestionConfig.FLAG_KAOQIAN_QUESTION) {
					params.addQueryStringParameter("type", "4");
				}
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < questions.size(); i++) {
					// Only answered questions are sent, and a wrong answer's -1 is sent as Score
					// "0".
					if (!StringUtils.isEmpty(answers[i])) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", questions.get(i).getId());
						map.put("Score", answerScore[i] == -1?"0":answerScore[i]+"");
						map.put("answer", answers[i] == null? "" :answers[i]);
						list.add(map);
					}
				}
				// Sent as one JSON array, e.g. [{"id":"7","Score":"2","answer":"AB"}].
				params.addQueryStringParameter("question", JSON.toJSONString(list));
				
				questionHttpDao.updateAnswer(params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						DebugUtils.logMsg("上传套题答案结果--"+responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
				
				
			} 

		}
		

	}

	public boolean isLookAnalyse() {
		return isLookAnalyse;
	}

	public void setLookAnalyse(boolean isLookAnalyse) {
		this.isLookAnalyse = isLookAnalyse;
	}

	public boolean isCollected() {
			return isCollected;
		
	}

	/**
	 * Updates the flag and the view only; unlike collection, it does not touch the database or the
	 * server.
	 */
	public void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
		if (isCollected) {
			anQuestion.collectQustion();
		}else {
			anQuestion.cancelCollectQustion();
		}
	}
	

	public void onDestroy() {
		// Stops the timer and empties the list, while answers and answerScore stay until the next
		// setQuestions.
		cancelTiming();
		setLookAnalyse(false);
		position = 0;
		questions.clear();
		
	}
	
	public int getQuestionFlag() {
		return questionFlag;
	}

	public void setQuestionFlag(int questionFlag) {
		this.questionFlag = questionFlag;
	}
	
	/**
	 * 获取当前一道题的知识点
	 * @return
	 */
	public String getChapterID() {
		return chapterID;
	}
	
	/**
	 * 获取 一章中第一道题 所在位置
	 */
	public int getFirstQuestionIndex() {
		return firstQuestionIndex;
	}

	/**
	 * 记录一章中第一道题 所在章节的知识点id  与  题号
	 * @param chapterID 知识点id
	 * @param firstQuestionIndex  该题号
	 */
	public void setChapterPosition(String chapterID,int firstQuestionIndex) {
		this.chapterID = chapterID;
		this.firstQuestionIndex = firstQuestionIndex;
	}
	
	public int getQuestionFromFlag() {
		return questionFromFlag;
	}

	public void setQuestionFromFlag(int questionFromFlag) {
		this.questionFromFlag = questionFromFlag;
	}
	
	public void refreshQuestion() {
		// Re-shows the current question; if the list has since been emptied, setPosition ignores
		// the call.
		setPosition(getPosition());
	}
	
	public String getQuestionListName() {
		return qustionListName;
	}

	public void setQuestionListName(String qustionListName) {
		this.qustionListName = qustionListName;
	}
	
	
	public int getBigQuestionFlag() {
		return bigQuestionFlag;
	}

	public void setBigQuestionFlag(int bigQuestionFlag) {
		this.bigQuestionFlag = bigQuestionFlag;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public int getPosition() {
		return position;
	}

}
