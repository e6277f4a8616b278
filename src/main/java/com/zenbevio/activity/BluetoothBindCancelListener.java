/*
 * Cancel button of the bind-failure prompt: it closes the dialog, then finishes the swiping
 * activity it reaches through the callback's card field.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import com.zenbevio.cardprint.PrintHelper;

/**
 * No device found -> cancel setting.
 */
class BluetoothBindCancelListener implements OnClickListener {
	final BluetoothBindCallback owner;
	BluetoothBindCancelListener(BluetoothBindCallback base) { owner = base; }
	@Override public void onClick(View v) {
		PrintHelper.dismissDialog(owner.card.dialog);
		owner.card.finish();
	}
}
