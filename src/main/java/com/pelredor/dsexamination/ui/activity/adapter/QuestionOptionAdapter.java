/*
 * Renders the options of one Question as OptionView widgets, each showing its option number,
 * content and checked state. When the global controller reports that analysis is being viewed,
 * every option is disabled. An option is then marked wrong if it is checked but not in the answer,
 * or marked right if it is in the answer.
 */
package com.pelredor.dsexamination.ui.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexamination.control.domin.Options;
import com.pelredor.dsexamination.control.domin.Question;
import com.pelredor.dsexamination.ui.widget.question.OptionView;

/**
 * 答题界面题目选项的适配器
 */
public class QuestionOptionAdapter extends NewBaseAdapter<Options> {

	private Question question;

	public QuestionOptionAdapter(Context context, Question question) {
		// The base class list is the question's own option list, so list.get in getView returns
		// those same objects.
		super(question.getOptions(), context);
		this.question = question;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Options options = list.get(position);
		// A new OptionView is built on every call, and convertView is ignored.
		OptionView optionView = new OptionView(context);
		optionView.setTextView(options.getOptionNo(),
				options.getOptionContent());
		optionView.setCheckedOption(options.isChecked(), position);
		optionView.setTextSelectColor(context, options.isChecked());

		// In analysis view, an option that is neither checked nor in the answer keeps the plain
		// look set above.
		if (MyApplication.getmInstance().getAnswerQuestionController().isLookAnalyse()) {
			optionView.setFocusable(false);
			optionView.setFocusableInTouchMode(false);
			optionView.setEnabled(false);
			//若一个选项是被选的，同时又不是正确的选项
			if (options.isChecked() && !question.getAnswer().contains(options.getOptionNo())) {
				optionView.setWrongOption(position);
			}
			// 正确的选项标为正确
			else if (question.getAnswer().contains(options.getOptionNo())) {
				// Matching uses contains on the answer, so an answer holding several option
				// numbers marks several options right.
				optionView.setRightOption(context, position);
			}
		}
		return optionView;
	}
}
