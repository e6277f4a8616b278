/*
 * Cancel button of a swiping error dialog: it dismisses the dialog through PrintHelper, then has
 * the activity release its card reader and finish in a single call.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import com.zenbevio.cardprint.PrintHelper;

/**
 * Dismisses the dialog, releases the reader and finishes.
 */
class SwipingErrorCancelListener implements OnClickListener {
	final SwipingCard owner;
	SwipingErrorCancelListener(SwipingCard activity) { owner = activity; }
	@Override public void onClick(View v) {
		PrintHelper.dismissDialog(owner.dialog);
		owner.releaseReaderAndFinish();
	}
}
