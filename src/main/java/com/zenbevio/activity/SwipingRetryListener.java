package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import com.zenbevio.cardprint.PrintHelper;

/**
 * Retry button -- dismisses the dialog and restarts the card reader.
 */
class SwipingRetryListener implements OnClickListener {
	final SwipingCard owner;
	SwipingRetryListener(SwipingCard activity) { owner = activity; }
	@Override public void onClick(View v) {
		// Re-shows progress and re-initialises the reader. The progressDialog must be non-null
		// here.
		PrintHelper.dismissDialog(owner.dialog);
		owner.progressDialog.show();
		owner.initCardReader();
	}
}
