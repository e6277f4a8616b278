/*
 * Back button handler that finishes the swiping-card activity directly, without releasing anything
 * first.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

/** Exit activity */
class SwipingBackListener implements OnClickListener {
	final SwipingCard owner;
	SwipingBackListener(SwipingCard activity) { owner = activity; }
	@Override public void onClick(View v) { owner.finish(); }
}
