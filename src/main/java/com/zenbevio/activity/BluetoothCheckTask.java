package com.zenbevio.activity;

/**
 * Starts the first scan if Bluetooth has come on by now.
 */
class BluetoothCheckTask implements Runnable {
	final BindBlueTooth owner;

	BluetoothCheckTask(BindBlueTooth activity) {
		owner = activity;
	}

	@Override
	public void run() {
		if (BindBlueTooth.bluetoothAdapter.isEnabled()) {
			owner.startScan();
		}
	}
}
