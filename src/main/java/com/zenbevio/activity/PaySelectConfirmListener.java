/*
 * Click handler that asks the payment-selection activity to show its quit dialog; the activity
 * decides what that dialog offers.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Button that shows the quit dialog.
 */
class PaySelectConfirmListener implements OnClickListener {
	final SelectPayState owner;
	PaySelectConfirmListener(SelectPayState activity) { owner = activity; }
	@Override public void onClick(View v) {
		owner.showQuitDialog();
	}
}
