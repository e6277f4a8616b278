/*
 * Confirms a work-key update with the server after handleWorkKeyUpdate succeeds. Success makes the
 * swipe screen wait for a card. Failure runs the base error handling, then releaseResources.
 */
package com.zenbevio.activity;

import android.content.Context;

import com.zenbevio.task.AffirmTmkTask;

import org.json.JSONObject;

class SwipingAffirmTmkCallback extends AffirmTmkTask {
	final SwipingCardCallback callback;

	SwipingAffirmTmkCallback(SwipingCardCallback callback,Context context) {
		super(context);
		this.callback = callback;
	}

	@Override
	public void onSuccess(JSONObject json) {
		callback.swipingCard.waitForCard();
	}

	@Override
	public void onError(JSONObject json, String rtCd, String msg) {
		super.onError(json, rtCd, msg);
		callback.swipingCard.releaseResources();
	}
}
