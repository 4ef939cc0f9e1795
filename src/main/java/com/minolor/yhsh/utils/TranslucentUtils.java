package com.minolor.yhsh.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class TranslucentUtils {

	/** a translucent status bar from KitKat on; call before setContentView */
	public static void initSystemBar(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
