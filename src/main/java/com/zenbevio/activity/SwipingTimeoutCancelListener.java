/*
 * Cancel button of the swipe-timeout dialog from handleError's CMD_TIMEOUT branch: it dismisses
 * the dialog, then calls releaseReaderAndFinish on the swipe screen.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class SwipingTimeoutCancelListener implements OnClickListener {
	final SwipingCardCallback callback;

	SwipingTimeoutCancelListener(SwipingCardCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		PrintHelper.dismissDialog(callback.swipingCard.dialog);
		callback.swipingCard.releaseReaderAndFinish();
	}
}
