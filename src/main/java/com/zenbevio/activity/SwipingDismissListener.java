/*
 * Dismisses the swiping activity's dialog directly rather than through PrintHelper, then calls
 * releaseResources; the activity itself is not finished.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Dismisses the dialog and releases the resources.
 */
class SwipingDismissListener implements OnClickListener {
	final SwipingCard owner;
	SwipingDismissListener(SwipingCard activity) { owner = activity; }
	@Override public void onClick(View v) {
		owner.dialog.dismiss();
		owner.releaseResources();
	}
}
