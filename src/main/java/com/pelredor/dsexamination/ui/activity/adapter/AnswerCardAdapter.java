/*
 * Builds one numbered cell per entry of an int score array and colours each cell's background from
 * its score. getView asks the global controller from MyApplication whether analysis is being
 * viewed. Together with the isAnswerCard flag, that decides whether cells get the answering
 * colours or the result colours.
 */
package com.pelredor.dsexamination.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelredor.dsexamination.application.MyApplication;
import com.pelredor.dsexaminationyao.R;

public class AnswerCardAdapter extends BaseAdapter {

	private Context context;
	private int[] answerScores;
	private LayoutInflater inflater;
	private boolean isAnswerCard;

	public AnswerCardAdapter(Context context, int[] answerScores) {
		super();
		this.context = context;
		this.answerScores = answerScores;
		inflater = LayoutInflater.from(context);
	}

	public void setIsAnswerCard(boolean v){
		this.isAnswerCard = v;
	}

	@Override
	public int getCount() {
		// A null array gives an empty view instead of an exception.
		return answerScores != null ? answerScores.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return answerScores[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call, and convertView is not reused.
		View view = inflater.inflate(R.layout.item_answer_card, null);
		TextView showNo = (TextView) view.findViewById(R.id.showNo);
		int answerScore = answerScores[position];
		// Numbers start at 1, so position 0 shows "1".
		showNo.setText(position + 1 + "");
		// Answering colours apply only when the flag is set and analysis is off: score 0 is gray,
		// any other score blue. Otherwise 0 and -1 are both red and anything else is green, so a
		// score of 2 shows green.
		if(this.isAnswerCard&&!MyApplication.getmInstance().getAnswerQuestionController().isLookAnalyse()){
			if(answerScore == 0){
				showNo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gray_border));
			}else {
				showNo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blue_border_no_select));
			}
		}else {
			if(answerScore == 0){
				showNo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_border_no_select));
			}else if(answerScore == -1){
				showNo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_border_no_select));
			}else {
				showNo.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_border));
			}
		}
		return view;
	}

}
