/*
 * Shows the report after answering: elapsed time, the total and correct counts, and a grid of
 * per-question results, all read from the answer controller held by the application. The header
 * depends on the question-set flag: unit practice shows the knowledge-point name, model exams hide
 * the header, and the third flag shows the question list name. Tapping a cell moves the controller
 * to that question and closes the report, as does the review button.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.config.QuestionConfig;
import com.pelredor.dsexamination.control.answerquestion.AnswerQuestionController;
import com.pelredor.dsexamination.ui.activity.adapter.AnswerCardAdapter;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.DebugUtils;
import com.pelredor.frame.util.StringUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class AnswerScoreActivity extends BaseTitleBarActivity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.gvAnswerScore)
	private GridView gvAnswerScore;
	@ViewInject(R.id.btnWhachRightAnswer)
	private Button btnWhachRightAnswer;
	@ViewInject(R.id.tvTotalQustionNum)
	private TextView tvTotalQustionNum;
	@ViewInject(R.id.tvAnswerRightNum)
	private TextView tvAnswerRightNum;
	@ViewInject(R.id.tvAnswerScoreTime)
	private TextView tvTime;
	@ViewInject(R.id.showModleName)
	private View showModleName;
	@ViewInject(R.id.modelName)
	private TextView modelName;
	@ViewInject(R.id.topicName)
	private TextView topicName;

	private BaseAdapter adpaterAnswerCard;
	private AnswerQuestionController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_score);
		setLeftIcon(R.drawable.icon_back);
		setLeftAsBack();
		setCenterText("答题报告");
		controller = MyApplication.getmInstance().getAnswerQuestionController();
		DebugUtils.logMsg("答题时间---》》" + controller.getShowTime());
		// The controller's elapsed time is formatted for display by StringUtils.showTimeCount.
		tvTime.setText(StringUtils.showTimeCount(controller.getShowTime()));
		tvTotalQustionNum.setText("共" + controller.getQuestions().size()
				+ "道题，您答对了");
		// Prefixing an empty string turns the int into text; passing a bare int to setText would
		// be taken as a resource id.
		tvAnswerRightNum.setText("" + controller.getAnswerRightNum());
		adpaterAnswerCard = new AnswerCardAdapter(this,
				controller.getAnswerScore());
		gvAnswerScore.setAdapter(adpaterAnswerCard);
		gvAnswerScore.setOnItemClickListener(this);
		// Only these three flags are handled; any other value leaves the header as the layout
		// defines it.
		if (controller.getQuestionFlag() == QuestionConfig.FLAG_UNIT_QUESTION) {
			modelName.setText("单元练习");
			topicName.setText(controller.getQuestion().getKnowName());
		} else if (controller.getQuestionFlag() == QuestionConfig.FLAG_MODEL_QUESTION) {

			showModleName.setVisibility(View.GONE);
		} else if (controller.getQuestionFlag() == QuestionConfig.FLAG_ZHENTI_QUESTION) {
			// Uses the same label as unit practice but takes the topic from the list name instead
			// of the current question.
			modelName.setText("单元练习");
			topicName.setText(controller.getQuestionListName());

		}
		// 设置调到查看解析页面的标记
		controller.setLookAnalyse(true);
	}

	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 友盟统计
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position is the question index, set on the shared controller before the report
		// closes.
		controller.setPosition(position);

		this.finish();
	}

	/**
	 * Bound by xUtils event injection through the annotation, so it is not called directly in this
	 * class.
	 */
	@OnClick(value = { R.id.btnWhachRightAnswer })
	private void onClicker(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btnWhachRightAnswer:
			this.finish();
			break;
		default:
			break;
		}
	}
}
