package com.zenbevio.activity;

/**
 * Binds the list and button listeners once the page has settled.
 */
class StartDelayTask implements Runnable {
	final BindBlueTooth owner;

	StartDelayTask(BindBlueTooth activity) {
		owner = activity;
	}

	@Override
	public void run() {
		owner.bindListeners();
	}
}
