/*
 * Shows short toasts through one shared Toast; later calls only replace its text before showing it
 * again.
 */
package com.hk.obvozo.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 弹出提示框
 */
public class ToastUtil {

	private static Toast toast;

	/**
	 * 弹出提示消息
	 */
	public static void showMessage(Context context, String message) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

}
