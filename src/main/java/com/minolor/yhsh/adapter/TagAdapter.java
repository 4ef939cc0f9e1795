/*
 * Holds the data of a flow of tags and builds one view per item for the FlowLayout; a null list
 * counts as empty.
 */
package com.minolor.yhsh.adapter;

import android.view.View;

import com.minolor.yhsh.widget.FlowLayout;

import java.util.List;

/**
 * The tags of a TagFlowLayout: one view a datum.
 */
public abstract class TagAdapter<T> {

	private final List<T> datas;

	public TagAdapter(List<T> datas) {
		this.datas = datas;
	}

	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	public T getItem(int position) {
		return datas.get(position);
	}

	public abstract View getView(FlowLayout parent, int position, T t);
}
