package com.minolor.yhsh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minolor.yhsh.R;
import com.minolor.yhsh.bean.LabelvalueInfo.LabelInfo;

import java.util.ArrayList;

/**
 * The left list of the categories tab: one row a category, the selected one marked.
 */
public class CategoryTypeAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<LabelInfo> list;
	private int selected;

	public CategoryTypeAdapter(Context context, ArrayList<LabelInfo> list) {
		this.context = context;
		this.list = list == null ? new ArrayList<LabelInfo>() : list;
	}

	public void flushSelectedItem(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.category_type_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_type_name);
		name.setText(list.get(position).name);
		convertView.setSelected(position == selected);
		name.setSelected(position == selected);
		return convertView;
	}
}
