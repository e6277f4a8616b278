package com.zenbevio.activity;

import android.content.Context;

import com.zenbevio.task.CreatePaynoTask;

/**
 * Takes a new order number for another payment attempt, then waits for Apple Pay again.
 */
class NfcCreateOrderTask extends CreatePaynoTask {
	final SwipingCardNFC nfcActivity;

	NfcCreateOrderTask(SwipingCardNFC nfcActivity, Context context) {
		super(context);
		this.nfcActivity = nfcActivity;
	}

	@Override
	public void onPaynoCreated(String dimensionURL, String oidGoodsOrder, String channelOrder) {
		nfcActivity.swipOrder = oidGoodsOrder;
		nfcActivity.channelOrder = channelOrder;
		nfcActivity.waitApplePay();
	}
}
