/*
 * Click listener that passes every click straight to the listener given at construction;
 * DialogFactory wraps the cancel button's listener in it.
 */
package com.zenbevio.dialog;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

	private final View.OnClickListener listener;

	CancelClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		this.listener.onClick(v);
	}
}
