package com.zenbevio.activity;

import android.content.Context;
import com.zenbevio.task.CorrectTask;

import org.json.JSONObject;

/**
 * CorrectTask callback -- once the reversal ends, however it ends, the payment is reported as
 * failed.
 */
class SwipingReversalCallback extends CorrectTask {
	final SwipingCard owner;

	SwipingReversalCallback(SwipingCard activity, Context context) {
		super(context);
		owner = activity;
	}

	@Override
	public void onSuccess(JSONObject json) {
		owner.notifyPayFailed();
	}

	@Override
	public void onError(JSONObject json, String errorMessage, String operMessage) {
		super.onError(json, errorMessage, operMessage);
		owner.notifyPayFailed();
	}

	@Override
	public void onNoResponse() {
		owner.notifyPayFailed();
	}
}
