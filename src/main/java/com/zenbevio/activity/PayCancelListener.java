/*
 * Cancel button of the payment dialog: it dismisses the dialog and reports a user-cancelled result
 * to the SDK session.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.model.PayResult;

/**
 * Cancel button on payment Dialog.
 */
class PayCancelListener implements OnClickListener {
	final SelectPayState owner;
	PayCancelListener(SelectPayState activity) { owner = activity; }
	@Override public void onClick(View v) {
		PrintHelper.dismissDialog(owner.dialog);
		// With no session, cancelling only closes the dialog and no result is reported.
		if (owner.sdkSession != null)
			owner.sdkSession.setResult(new PayResult(PayResult.USER_CANCELLED));
	}
}
