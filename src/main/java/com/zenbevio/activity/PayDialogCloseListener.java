/*
 * Close button of the payment-selection dialog; it only dismisses the activity's current dialog
 * through PrintHelper and leaves the session untouched.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import com.zenbevio.cardprint.PrintHelper;

/**
 * Dismiss Dialog button -- close button on Dialog.
 */
class PayDialogCloseListener implements OnClickListener {
	final SelectPayState owner;
	PayDialogCloseListener(SelectPayState activity) { owner = activity; }
	@Override public void onClick(View v) {
		PrintHelper.dismissDialog(owner.dialog);
	}
}
