/*
 * Rebuilds its children from a TagAdapter on each setAdapter call, one view per item in adapter
 * order, and passes each tag's position to the click listener. Measuring and row wrapping come
 * from FlowLayout.
 */
package com.minolor.yhsh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.minolor.yhsh.adapter.TagAdapter;

/**
 * A FlowLayout of tags from a TagAdapter; a tap on a tag goes to the OnTagClickListener.
 */
public class TagFlowLayout extends FlowLayout {

	public interface OnTagClickListener {
		boolean onTagClick(View view, int position, FlowLayout parent);
	}

	private OnTagClickListener onTagClickListener;

	public TagFlowLayout(Context context) {
		super(context);
	}

	public TagFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(TagAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The index is copied into a final local, so each click listener reports its own
			// position.
			final int position = i;
			View tag = adapter.getView(this, i, adapter.getItem(i));
			tag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so it may be set before or after the
					// adapter.
					if (onTagClickListener != null) {
						onTagClickListener.onTagClick(v, position, TagFlowLayout.this);
					}
				}
			});
			addView(tag);
		}
	}

	public void setOnTagClickListener(OnTagClickListener l) {
		onTagClickListener = l;
	}
}
