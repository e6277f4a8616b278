package com.zenbevio.activity;

import android.content.Context;
import com.zenbevio.task.CreatePaynoTask;

/**
 * CreatePaynoTask callback -- takes the new order number, then waits for the card again.
 */
class CreateNumTask extends CreatePaynoTask {
	final SwipingCard owner;

	CreateNumTask(SwipingCard activity, Context context) {
		super(context);
		owner = activity;
	}

	@Override
	public void onPaynoCreated(String dimensionURL, String oidGoodsOrder, String channelOrder) {
		// The trade is paid again under the new order number; the reader stays connected and
		// signed in.
		owner.swipeOrder = oidGoodsOrder;
		owner.channelOrder = channelOrder;
		owner.waitForCard();
	}
}
