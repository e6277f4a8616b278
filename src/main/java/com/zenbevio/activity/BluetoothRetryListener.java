/*
 * Retry button for the reader-not-found dialog built in onNoQposDetected: it closes the swipe
 * screen's dialog, shows its progress dialog again and restarts the reader through initCardReader.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class BluetoothRetryListener implements OnClickListener {
	final SwipingCardCallback callback;

	BluetoothRetryListener(SwipingCardCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		PrintHelper.dismissDialog(callback.swipingCard.dialog);
		callback.swipingCard.progressDialog.show();
		callback.swipingCard.initCardReader();
	}
}
