/*
 * Shows the answer card as a grid built from the per-question scores of the answer controller held
 * by the application. Tapping a cell moves that shared controller to the tapped question and
 * closes the screen, so other screens using the controller see the new position.
 */
package com.pelredor.dsexamination.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.answerquestion.AnswerQuestionController;
import com.pelredor.dsexamination.ui.activity.adapter.AnswerCardAdapter;
import com.pelredor.dsexaminationyao.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

public class AnswerCardActivity extends BaseTitleBarActivity implements
		AdapterView.OnItemClickListener {
	@ViewInject(R.id.gvAnswerCard)
	private GridView gvAnswerCard;
	/**
	 * Taken from the application object, not created here.
	 */
	AnswerQuestionController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_card);
		setLeftIcon(R.drawable.icon_back);
		setLeftAsBack();
		setCenterText("答题卡");
		controller = MyApplication.getmInstance().getAnswerQuestionController();
		AnswerCardAdapter answerCardAdapter = new AnswerCardAdapter(this,
				controller.getAnswerScore());
		// Answer-card mode; the score report builds the same adapter without this flag.
		answerCardAdapter.setIsAnswerCard(true);
		gvAnswerCard.setAdapter(answerCardAdapter);
		gvAnswerCard.setOnItemClickListener(this);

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
		// The grid position is used directly as the question index.
		controller.setPosition(position);
		this.finish();

	}

}
