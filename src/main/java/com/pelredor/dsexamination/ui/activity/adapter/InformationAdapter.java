/*
 * Binds Information items to rows of item_information, each with a title and an image loaded from
 * a URI by a Fresco SimpleDraweeView. getView reuses a recycled row and the ViewHolder kept in its
 * tag, stores the current holder in a shared field, and logs each position it builds.
 */
package com.pelredor.dsexamination.ui.activity.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelredor.dsexamination.control.domin.Information;
import com.pelredor.dsexaminationyao.R;
import com.pelredor.frame.util.DebugUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class InformationAdapter extends NewBaseAdapter<Information> {
	ViewHolder holder;
	private List<Information> informationList;

	public InformationAdapter(List<Information> list, Context context) {
		super(list, context);
		// Keeps its own reference to the same list given to the base class, and getView reads from
		// this one.
		this.informationList = list;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Information lm = informationList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_information, null);
			holder = new ViewHolder();
			holder.daimajia_slider_image = (SimpleDraweeView) convertView
					.findViewById(R.id.daimajia_slider_image);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv);
			// Keeping the holder in the tag lets later calls on a recycled row skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(lm.getTitle());
		// The stored image string is parsed into a Uri, and the drawee view loads the image from
		// it.
		Uri uri = Uri.parse(lm.getImageview());
		holder.daimajia_slider_image.setImageURI(uri);
		DebugUtils.logMsg("适配器--》》" + position);

		return convertView;
	}

	private String pingText(Information info) {
		// Produces text shaped like 【title】content.
		return "【" + info.getTitle() + "】" + info.getContent();
	}

	class ViewHolder {
		public TextView tvTitle = null;
		public SimpleDraweeView daimajia_slider_image;
	}
}
