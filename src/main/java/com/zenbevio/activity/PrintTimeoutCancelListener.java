/*
 * Cancel button of the print-timeout dialog; it leaves printing stopped and reaches the reprint
 * activity through the POS listener.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import com.zenbevio.cardprint.PrintHelper;

/**
 * 打印超时对话框 -- 取消按钮，关闭对话框和进度条
 */
class PrintTimeoutCancelListener implements OnClickListener {
	final ReprintPosListener owner;
	PrintTimeoutCancelListener(ReprintPosListener owner) { this.owner = owner; }
	@Override public void onClick(View v) {
		PrintHelper.dismissDialog(owner.order.alertDialog);
		// The null check lets the button work even when no progress dialog was ever created.
		if (owner.order.progressDialog != null) {
			owner.order.progressDialog.dismiss();
		}
	}
}
