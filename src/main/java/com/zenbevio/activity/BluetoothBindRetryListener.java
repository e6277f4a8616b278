/*
 * Retry button of the bind-failure prompt: it closes the dialog, shows the activity's progress
 * dialog again and restarts Bluetooth discovery on the swiping activity.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import com.zenbevio.cardprint.PrintHelper;

/**
 * No device found -> search again.
 */
class BluetoothBindRetryListener implements OnClickListener {
	final BluetoothBindCallback owner;
	BluetoothBindRetryListener(BluetoothBindCallback base) { owner = base; }
	@Override public void onClick(View v) {
		PrintHelper.dismissDialog(owner.card.dialog);
		owner.card.progressDialog.show();
		owner.card.startBluetoothDiscovery();
	}
}
