/*
 * Click handler that finishes the Bluetooth binding activity it was created with; it keeps no
 * other state and does no cleanup.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Closes the Bluetooth binding page.
 */
class BindBlueToothCloseListener implements OnClickListener {
	final BindBlueTooth owner;
	BindBlueToothCloseListener(BindBlueTooth activity) { owner = activity; }
	@Override public void onClick(View v) {
		owner.finish();
	}
}
