/*
 * Cancel button of the reprint error dialog: it dismisses the reprint activity's alert, reached
 * through the POS listener's order field, and does not restart printing.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import com.zenbevio.cardprint.PrintHelper;

/**
 * Reprint order error dialog -- cancel button (dismiss).
 */
class PrintErrorCancelListener implements OnClickListener {
	final ReprintPosListener owner;
	PrintErrorCancelListener(ReprintPosListener owner) { this.owner = owner; }
	@Override public void onClick(View v) {
		PrintHelper.dismissDialog(owner.order.alertDialog);
	}
}
