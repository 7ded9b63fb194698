/*
 * Base for list adapters: it keeps the data list, the context and an inflater built from that
 * context for subclasses' getView, and uses each item's position as its id.
 */
package com.pelredor.dsexamination.ui.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类，持有数据列表、上下文和布局填充器，子类只需实现 getView
 */
public abstract class NewBaseAdapter<T> extends BaseAdapter {

	protected List<T> list;
	protected Context context;
	protected LayoutInflater inflater;

	public NewBaseAdapter(List<T> list, Context context) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 更换数据列表并刷新
	 */
	public void setInfos(List<T> list) {
		// The list is replaced, not copied, so later changes the caller makes to it show up on the
		// next redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so setInfos(null) clears the view instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		// Expects a non-null list and a position below getCount().
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when the list is replaced or reordered.
		return position;
	}
}
