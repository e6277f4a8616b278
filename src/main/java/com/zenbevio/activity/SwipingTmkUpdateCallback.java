/*
 * Handles the master-key update task: a received key is written into the swiping activity's card
 * reader, and an error shows a toast and finishes the activity.
 */
package com.zenbevio.activity;

import android.content.Context;
import android.widget.Toast;
import com.zenbevio.cardprint.ResourceHelper;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.liandi.PosType;
import com.zenbevio.task.UpdateTmkTask;

import org.json.JSONObject;

/**
 * UpdateTmkTask callback.
 */
class SwipingTmkUpdateCallback extends UpdateTmkTask {
	final SwipingCard owner;

	SwipingTmkUpdateCallback(SwipingCard activity, Context context) {
		super(context);
		owner = activity;
	}

	@Override
	public void onTmkReceived(String tmkValue, String plainTmk) {
		// LIANDI readers get the plain key unchanged. Other readers get it padded with zeroPadding
		// of the missing length; for example, a 10-character key gets zeroPadding(6) appended to
		// reach 16 characters.
		if (owner.cardReader.getVendor() == PosType.LIANDI) {
			owner.cardReader.setMasterKey(tmkValue, plainTmk);
		} else {
			// Other readers get the key padded to 16 characters
			owner.cardReader.setMasterKey(tmkValue, plainTmk + PrintHelper.zeroPadding(16 - plainTmk.length()));
		}
	}

	@Override
	public void onError(JSONObject json, String errorMessage, String operMessage) {
		Toast.makeText(owner, owner.getString(ResourceHelper.getStringId(owner, "ll_swiping_update_TMK")),
				Toast.LENGTH_SHORT).show();
		// On failure the activity closes right after the toast, so no swipe continues without the
		// new key.
		owner.finish();
	}
}
