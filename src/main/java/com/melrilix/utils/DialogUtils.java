package com.melrilix.utils;

import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class DialogUtils {

	/**
	 * Places the dialog at the top of the screen, offsetDp below the top edge, so the soft
	 * keyboard does not cover it.
	 */
	public static void adjustWindowPosition(Dialog dialog, int offsetDp) {
		Window window = dialog.getWindow();
		if (window == null)
			return;
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.TOP;
		params.y = (int) (offsetDp * dialog.getContext().getResources().getDisplayMetrics().density);
		window.setAttributes(params);
	}
}
