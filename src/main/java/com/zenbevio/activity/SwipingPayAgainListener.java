package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import com.zenbevio.cardprint.PrintHelper;

/**
 * Dialog retry button -- dismisses the dialog and queries the order again.
 */
class SwipingPayAgainListener implements OnClickListener {
	final SwipingCard owner;
	SwipingPayAgainListener(SwipingCard activity) { owner = activity; }
	@Override public void onClick(View v) {
		// Retries by querying the order again rather than restarting the card reader.
		PrintHelper.dismissDialog(owner.dialog);
		owner.createOrderNum();
	}
}
