/*
 * Cancel button for the reader-not-found dialog built in onNoQposDetected: it dismisses the swipe
 * screen's dialog and finishes that screen.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class SwipeCancelListener implements OnClickListener {
	final SwipingCardCallback callback;

	SwipeCancelListener(SwipingCardCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		PrintHelper.dismissDialog(callback.swipingCard.dialog);
		callback.swipingCard.finish();
	}
}
