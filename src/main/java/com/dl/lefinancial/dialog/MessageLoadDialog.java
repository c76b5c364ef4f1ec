/*
 * Dialog themed with MessageLoadDialogStyle whose content, the dialog_message_load layout, is set
 * in the constructor.
 */
package com.dl.lefinancial.dialog;

import android.app.Dialog;
import android.content.Context;

import com.dl.lefinancial.ui.R;

/**
 * 加载中的等待对话框
 */
public class MessageLoadDialog extends Dialog {

	public MessageLoadDialog(Context context) {
		super(context, R.style.MessageLoadDialogStyle);
		setContentView(R.layout.dialog_message_load);
	}
}
