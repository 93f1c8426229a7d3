/*
 * A Dialog that only fixes its theme; callers supply the content.
 */
package com.fenvatia.ccbusiness.mainpage.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义主题的对话框，内容由调用者添加
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}
}
