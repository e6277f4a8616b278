package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import com.zenbevio.cardprint.PrintHelper;

/**
 * Reprint order error dialog -- retry button (dismiss and restart print).
 */
class PrintErrorRetryListener implements OnClickListener {
	final ReprintPosListener owner;
	PrintErrorRetryListener(ReprintPosListener owner) { this.owner = owner; }
	/**
	 * Restarts printing without re-showing the progress dialog, which the result handler already
	 * dismissed.
	 */
	@Override public void onClick(View v) {
		PrintHelper.dismissDialog(owner.order.alertDialog);
		owner.order.startPrint();
	}
}
