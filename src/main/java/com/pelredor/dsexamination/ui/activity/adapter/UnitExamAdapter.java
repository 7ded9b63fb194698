/*
 * Lists KnowledgePoits items as rows of item_unit_exam, using a Holder of the two text views. Each
 * row shows the point's name and its question count followed by 题.
 */
package com.pelredor.dsexamination.ui.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelredor.dsexamination.control.domin.KnowledgePoits;
import com.pelredor.dsexaminationyao.R;

import java.util.List;

/**
 *@description 一单元测试界面题目的适配器
 */
public class UnitExamAdapter extends NewBaseAdapter<KnowledgePoits>{

	public UnitExamAdapter(List<KnowledgePoits> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position,  View view, ViewGroup parent) {
		Holder holder = null;
		// A new row is inflated when no view is given or the given view has no tag holding a
		// holder.
		if(view == null || view.getTag()==null){
			view = inflater.inflate(R.layout.item_unit_exam, null);
			holder = new Holder();
			holder.poiontName = (TextView) view.findViewById(R.id.poiontName);
			holder.pointDec = (TextView) view.findViewById(R.id.pointDec);
		}else {
			holder = (Holder) view.getTag();
		}
		KnowledgePoits poit = list.get(position);
		holder.poiontName.setText(poit.getPoint());
		// For a count of 12 the row reads 12题.
		holder.pointDec.setText(poit.getCount()+"题");
		return view;
	}
	/**
	 * Joins the done count, the total count and the correct rate, giving text such as 3/12套, a
	 * tab, then 正确率 followed by the rate.
	 */
	private String toDec(KnowledgePoits poit) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(poit.getNumDonePoint());
		buffer.append("/");
		buffer.append(poit.getCount());
		buffer.append("套\t");
		buffer.append("正确率");
		buffer.append(poit.getCorrectRate());
		return buffer.toString();
	}



	class Holder{
		TextView poiontName;
		TextView pointDec;
	}

}
