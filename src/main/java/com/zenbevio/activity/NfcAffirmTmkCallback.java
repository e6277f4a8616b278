/*
 * Key confirmation task for the NFC flow. Success moves the activity on to waitApplePay; an error
 * keeps the base class's handling and then calls releaseResources.
 */
package com.zenbevio.activity;

import android.content.Context;

import com.zenbevio.task.AffirmTmkTask;

import org.json.JSONObject;

class NfcAffirmTmkCallback extends AffirmTmkTask {
	final NfcReaderCallback owner;

	NfcAffirmTmkCallback(NfcReaderCallback listener, Context context) {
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
