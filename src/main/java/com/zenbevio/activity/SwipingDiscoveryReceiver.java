package com.zenbevio.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.cardprint.ResourceHelper;
import com.zenbevio.dialog.DialogFactory;

/**
 * Bluetooth discovery receiver -- handles device found and discovery finished.
 */
class SwipingDiscoveryReceiver extends BroadcastReceiver {
	final SwipingCard owner;

	SwipingDiscoveryReceiver(SwipingCard activity) {
		owner = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both broadcasts are checked in one pass. The second check is not an else, but each
		// Intent carries only one action.
		String action = intent.getAction();
		// When discovery finds a device
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			// Get the BluetoothDevice object from the Intent
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// If it is the bound device, stop discovery and continue with its address
			if (device.getName() != null && device.getName().equals(owner.payInfo.mposId)) {
				// The name check skips unnamed devices, and if several share the bound name, the
				// first one found wins.
				owner.bluetoothAdapter.cancelDiscovery();
				owner.posAddress = device.getAddress();
				owner.bindReader();
			}
		}
		// The radio that enable() turned on is up: discovery can start now
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
				&& intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
			owner.bluetoothAdapter.startDiscovery();
		}
		// When discovery is finished
		if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
			// The not-found dialog appears only while posAddress is still empty, meaning no found
			// device matched during this discovery.
			if (owner.posAddress.equals("")) {
				if (owner.progressDialog != null)
					owner.progressDialog.dismiss();
				PrintHelper.dismissDialog(owner.dialog);
				owner.dialog = DialogFactory.showDialog(owner,
						owner.getString(ResourceHelper.getStringId(owner, "ll_swiping_nobt_find")),
						new SwipingNotFoundCancelListener(this), ResourceHelper.getStringId(owner, "ll_dialog_cancel"),
						new SwipingNotFoundRetryListener(this), ResourceHelper.getStringId(owner, "ll_dialog_again_conn"));
				// Only the buttons close it: retry searches again and cancel finishes the
				// activity.
				owner.dialog.setCanceledOnTouchOutside(false);
			}
		}
	}
}
