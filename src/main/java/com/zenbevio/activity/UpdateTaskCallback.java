package com.zenbevio.activity;

import android.content.Context;

import com.zenbevio.task.AffirmTmkTask;

import org.json.JSONObject;

class UpdateTaskCallback extends AffirmTmkTask {
	final SwipingCardPosListener owner;

	UpdateTaskCallback(SwipingCardPosListener listener, Context context) {
		super(context);
		owner = listener;
	}

	@Override
	public void onSuccess(JSONObject object) {
		owner.activity.waitApplePay();
	}

	@Override
	public void onError(JSONObject object, String errorCode, String errorMsg) {
		super.onError(object, errorCode, errorMsg);
		owner.activity.releaseResources();
	}
	
}
