package com.minolor.yhsh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minolor.yhsh.R;
import com.minolor.yhsh.base.MyBaseAdapter;
import com.minolor.yhsh.bean.LabelvalueInfo.LabelInfo;
import com.minolor.yhsh.widget.XListView;

import java.util.ArrayList;

/**
 * The left list of the categories tab: one row a category, the selected one marked.
 */
public class CategoryTypeAdapter extends MyBaseAdapter<LabelInfo, XListView> {

	private int selected;

	public CategoryTypeAdapter(Context context, ArrayList<LabelInfo> list) {
		super(context, list);
	}

	public void flushSelectedItem(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.category_type_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_type_name);
		name.setText(list.get(position).name);
		// a ListView clears its rows' selected state in touch mode: the chosen row is activated
		convertView.setActivated(position == selected);
		return convertView;
	}
}
