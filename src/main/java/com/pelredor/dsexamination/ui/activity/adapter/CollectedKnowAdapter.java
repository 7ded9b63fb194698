/*
 * Shows KnowCollected items from the base class list as rows of item_unit_exam, with the item's
 * name in one text view and its num in the other, through a Holder of the two views.
 */
package com.pelredor.dsexamination.ui.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelredor.dsexamination.control.domin.KnowCollected;
import com.pelredor.dsexaminationyao.R;

import java.util.List;

/**
 *@description 收藏,错题本显示的适配器
 */
public class CollectedKnowAdapter extends NewBaseAdapter<KnowCollected>{

	public CollectedKnowAdapter(List<KnowCollected> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position,  View view, ViewGroup parent) {
		Holder holder = null;
		// A new row is inflated when no view is given or the given view carries no tag to take a
		// holder from.
		if(view == null || view.getTag()==null){
			view = inflater.inflate(R.layout.item_unit_exam, null);
			holder = new Holder();
			holder.poiontName = (TextView) view.findViewById(R.id.poiontName);
			holder.pointDec = (TextView) view.findViewById(R.id.pointDec);
		}else {
			holder = (Holder) view.getTag();
		}
		KnowCollected poit = list.get(position);
		holder.poiontName.setText(poit.name);
		// Concatenating with an empty string passes num to setText as text.
		holder.pointDec.setText(poit.num+"");
		return view;
	}



	class Holder{
		TextView poiontName;
		TextView pointDec;
	}

}
