package com.zenbevio.activity;

import android.content.Context;

import com.zenbevio.task.AffirmTmkTask;

import org.json.JSONObject;

/**
 * Confirms the key update with the server. Success waits for a card; failure lets the base class
 * report it, then releases resources.
 */
class PosUpdateTask extends AffirmTmkTask {
	final SwipingCardCallback callback2;

	PosUpdateTask(SwipingCardCallback callback,Context context) {
		super(context);
		callback2 = callback;
	}

	@Override
	public void onSuccess(JSONObject json) {
		callback2.swipingCard.waitForCard();
	}

	@Override
	public void onError(JSONObject json, String rtCd, String msg) {
		super.onError(json, rtCd, msg);
		callback2.swipingCard.releaseResources();
	}
}
