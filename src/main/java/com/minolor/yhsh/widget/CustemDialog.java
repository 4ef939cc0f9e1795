/*
 * Builds a dialog with no title bar from a layout, keeps its title and message views, and sends
 * taps on the two buttons to one listener. A caller that sets a listener must close the dialog
 * itself, because neither button dismisses it once a listener is set.
 */
package com.minolor.yhsh.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.minolor.yhsh.R;

/**
 * A dialog with a title, a message, "取消" on the left and "确定" on the right. Its views exist
 * once it is shown, so the setters are called after show().
 */
public class CustemDialog extends Dialog implements View.OnClickListener {

	public interface OnDialogLeftAndRightClickListener {
		void onLeftClick(View view);

		void onRightClick(View view);
	}

	private TextView title;
	private TextView msg;
	private OnDialogLeftAndRightClickListener listener;

	public CustemDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_custem);
		title = (TextView) findViewById(R.id.tv_dialog_title);
		msg = (TextView) findViewById(R.id.tv_dialog_msg);
		// Both buttons share this dialog as their click listener; onClick tells them apart by view
		// id.
		findViewById(R.id.tv_dialog_left).setOnClickListener(this);
		findViewById(R.id.tv_dialog_right).setOnClickListener(this);
	}

	public void setDialogTitle(String text) {
		title.setVisibility(View.VISIBLE);
		title.setText(text);
	}

	public void HideDialogTitle() {
		title.setVisibility(View.GONE);
	}

	public void setDialogMsg(String text) {
		msg.setText(text);
	}

	public void setOnDialogLeftAndRightClickListener(OnDialogLeftAndRightClickListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, either button just closes the dialog. With one, only the left
		// button's id is checked, so any other view that reaches this method counts as the right
		// button.
		if (listener == null) {
			dismiss();
		} else if (v.getId() == R.id.tv_dialog_left) {
			listener.onLeftClick(v);
		} else {
			listener.onRightClick(v);
		}
	}
}
