package com.zenbevio.activity;

import android.content.Context;

import com.zenbevio.model.PaySession;
import com.zenbevio.task.CreatePaynoTask;

/**
 * Creates the pay number for the chosen method and hands it on with the pay type code.
 */
class CreateOrderTask extends CreatePaynoTask {
	final SelectPayState owner;
	private final String payType;

	CreateOrderTask(SelectPayState activity, Context context, PaySession session,
			int stringID, String type) {
		super(context, session, stringID);
		owner = activity;
		payType = type;
	}

	@Override
	public void onPaynoCreated(String dimensionURL, String oidGoodsOrder,
			String channelOrder) {
		owner.handleBluetoothPay(dimensionURL, oidGoodsOrder, channelOrder,
				payType);
	}
}
