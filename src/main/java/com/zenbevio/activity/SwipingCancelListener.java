package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import com.zenbevio.cardprint.PrintHelper;

/**
 * Dialog button -- dismisses the dialog and finishes the activity.
 */
class SwipingCancelListener implements OnClickListener {
	final SwipingCard owner;
	SwipingCancelListener(SwipingCard activity) { owner = activity; }
	@Override public void onClick(View v) {
		// The dialog closes first, so its window is not leaked when the activity finishes.
		PrintHelper.dismissDialog(owner.dialog);
		owner.finish();
	}
}
