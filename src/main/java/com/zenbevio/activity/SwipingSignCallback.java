package com.zenbevio.activity;

import android.content.Context;
import com.zenbevio.model.KeyInfo;
import com.zenbevio.task.SignKeyTask;

import org.json.JSONObject;

/**
 * SignKeyTask callback -- receives the keys from the server.
 */
class SwipingSignCallback extends SignKeyTask {
	final SwipingCard owner;
	private final String tmkVersion;

	SwipingSignCallback(SwipingCard activity, Context context, String tmkVersion) {
		super(context);
		owner = activity;
		this.tmkVersion = tmkVersion;
	}

	@Override
	public void onKeysReceived(KeyInfo keyInfo) {
		// The TMK version and the retry count are updated before handleSignResult runs with the new
		// keys.
		owner.tmkVersion = tmkVersion;
		owner.signRetryCount++;
		owner.handleSignResult(keyInfo);
	}

	@Override
	public void onError(JSONObject json, String errorMessage, String operMessage) {
		// The progress dialog closes before the base error handling runs, and then the activity
		// ends.
		if (owner.progressDialog != null)
			owner.progressDialog.dismiss();
		super.onError(json, errorMessage, operMessage);
		owner.finish();
	}
}
