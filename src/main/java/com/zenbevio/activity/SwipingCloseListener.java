/*
 * Close button handler that finishes the swiping-card activity directly, doing the same as the
 * back listener.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

/** Exit activity */
class SwipingCloseListener implements OnClickListener {
	final SwipingCard owner;
	SwipingCloseListener(SwipingCard activity) { owner = activity; }
	@Override public void onClick(View v) { owner.finish(); }
}
