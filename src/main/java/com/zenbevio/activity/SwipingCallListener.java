/*
 * Service-call button on the swiping screen: it closes the dialog and starts a direct call to a
 * fixed service number.
 */
package com.zenbevio.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import com.zenbevio.cardprint.PrintHelper;

/**
 * Service phone call button.
 */
class SwipingCallListener implements OnClickListener {
	final SwipingCard owner;
	SwipingCallListener(SwipingCard activity) { owner = activity; }
	@Override public void onClick(View v) {
		PrintHelper.dismissDialog(owner.dialog);
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4001234567"));
		owner.startActivity(intent);
		// Unlike the payment-selection variant, this one finishes the activity once the call has
		// started.
		owner.finish();
	}
}
