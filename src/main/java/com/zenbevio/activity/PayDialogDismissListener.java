/*
 * Dismisses the payment-selection activity's current dialog and nothing else; a click here does
 * exactly what the close listener does and reports no result.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import com.zenbevio.cardprint.PrintHelper;

/**
 * Cancel button on payment Dialog.
 */
class PayDialogDismissListener implements OnClickListener {
	final SelectPayState owner;
	PayDialogDismissListener(SelectPayState activity) { owner = activity; }
	@Override public void onClick(View v) {
		PrintHelper.dismissDialog(owner.dialog);
	}
}
