/*
 * OK button of the swipe-timeout dialog from handleError's CMD_TIMEOUT branch: it dismisses the
 * dialog, shows progressDialog again and calls initCardReader, the same steps as
 * BluetoothRetryListener.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class SwipingTimeoutRetryListener implements OnClickListener {
	final SwipingCardCallback callback;

	SwipingTimeoutRetryListener(SwipingCardCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		PrintHelper.dismissDialog(callback.swipingCard.dialog);
		callback.swipingCard.progressDialog.show();
		callback.swipingCard.initCardReader();
	}
}
