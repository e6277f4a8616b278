/*
 * Click handler that closes the unbind screen by finishing its activity, with no other cleanup.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

class UnBindCloseListener implements OnClickListener {
	final UnBindpos activity;

	UnBindCloseListener(UnBindpos bindpos) {
		this.activity = bindpos;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
