package com.zenbevio.activity;

import android.widget.Toast;
import com.zenbevio.cardprint.ResourceHelper;

/**
 * Checks that Bluetooth is enabled before dispatching the payment.
 */
class BluetoothEnableRunnable implements Runnable {
	/**
	 * The payment arguments are captured at construction and are forwarded unchanged only if
	 * Bluetooth is on when this runs.
	 */
	final SelectPayState owner;
	private final String payType;
	private final String orderNumber;
	private final String channelOrder;
	private final String qrcodeUrl;

	BluetoothEnableRunnable(SelectPayState activity, String type, String order,
			String channel, String url) {
		owner = activity;
		payType = type;
		orderNumber = order;
		channelOrder = channel;
		qrcodeUrl = url;
	}

	@Override
	public void run() {
		// If Bluetooth is not enabled by the user, prompt user to enable it.
		if (!owner.bluetoothAdapter.isEnabled()) {
			// The payment is dropped, not queued, so the user must enable Bluetooth and start it
			// again.
			Toast.makeText(owner, owner.getString(ResourceHelper.getStringId(owner, "ll_regist_open_bt")),
				Toast.LENGTH_SHORT).show();
			owner.dismissDialog();
		} else {
			// Bluetooth is enabled.
			owner.routePayType(payType, orderNumber, channelOrder, qrcodeUrl);
		}
	}
}
