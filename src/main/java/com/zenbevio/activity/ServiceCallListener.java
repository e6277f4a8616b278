/*
 * Service-call button on the payment-selection screen: it closes the current dialog, then starts a
 * direct phone call to a fixed service number.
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
class ServiceCallListener implements OnClickListener {
	final SelectPayState owner;
	ServiceCallListener(SelectPayState activity) { owner = activity; }
	@Override public void onClick(View v) {
		PrintHelper.dismissDialog(owner.dialog);
		// Contact service.
		Intent dialIntent =  new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4001234567"));
		// ACTION_CALL dials without a confirmation step and requires the CALL_PHONE permission;
		// this activity stays open afterwards.
		owner.startActivity(dialIntent);
	}
}
