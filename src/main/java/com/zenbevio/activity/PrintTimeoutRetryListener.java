/*
 * Retry button of the print-timeout dialog: it closes the alert, shows the progress dialog again
 * and calls startPrint, so progress is visible while printing restarts.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import com.zenbevio.cardprint.PrintHelper;

/**
 * 打印超时 -- 重试按钮，重新启动打印流程
 */
class PrintTimeoutRetryListener implements OnClickListener {
	final ReprintPosListener owner;
	PrintTimeoutRetryListener(ReprintPosListener owner) { this.owner = owner; }
	@Override public void onClick(View v) {
		PrintHelper.dismissDialog(owner.order.alertDialog);
		owner.order.progressDialog.show();
		owner.order.startPrint();
	}
}
