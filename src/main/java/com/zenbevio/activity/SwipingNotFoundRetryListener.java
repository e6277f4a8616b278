/*
 * Retry button of the no-device-found dialog: through the discovery receiver's owner, it closes
 * the dialog, shows progress again and restarts Bluetooth discovery, whose broadcasts the receiver
 * then handles.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import com.zenbevio.cardprint.PrintHelper;

/**
 * No device found dialog -- retry button.
 */
class SwipingNotFoundRetryListener implements OnClickListener {
	final SwipingDiscoveryReceiver owner;
	SwipingNotFoundRetryListener(SwipingDiscoveryReceiver base) { owner = base; }
	@Override public void onClick(View v) {
		PrintHelper.dismissDialog(owner.owner.dialog);
		owner.owner.progressDialog.show();
		owner.owner.startBluetoothDiscovery();
	}
}
