package com.zenbevio.activity;

/**
 * Binds the reprint screen's list and scan button once the delay after enabling Bluetooth is over.
 */
class ReprintInitRunnable implements Runnable {
	final ReprintOrder owner;

	ReprintInitRunnable(ReprintOrder activity) {
		owner = activity;
	}

	@Override
	public void run() {
		owner.bindListeners();
	}
}
