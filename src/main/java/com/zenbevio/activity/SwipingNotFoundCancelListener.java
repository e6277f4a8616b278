/*
 * Cancel button of the no-device-found dialog raised by the discovery receiver; it reaches the
 * swiping activity through the receiver's owner, closes the dialog and finishes the activity.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import com.zenbevio.cardprint.PrintHelper;

/**
 * No device found dialog -- cancel button.
 */
class SwipingNotFoundCancelListener implements OnClickListener {
	final SwipingDiscoveryReceiver owner;
	SwipingNotFoundCancelListener(SwipingDiscoveryReceiver base) { owner = base; }
	@Override public void onClick(View v) {
		PrintHelper.dismissDialog(owner.owner.dialog);
		owner.owner.finish();
	}
}
