package com.zenbevio.activity;

/**
 * Starts the reprint screen's printer scan once Bluetooth is on, after the delay in checkBluetooth.
 */
class ReprintBluetoothRunnable implements Runnable {
	final ReprintOrder owner;

	ReprintBluetoothRunnable(ReprintOrder activity) {
		owner = activity;
	}

	@Override
	public void run() {
		if (ReprintOrder.bluetoothAdapter.isEnabled()) {
			owner.startScan();
		}
	}
}
