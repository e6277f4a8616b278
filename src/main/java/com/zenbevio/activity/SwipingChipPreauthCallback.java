package com.zenbevio.activity;

import android.content.Context;
import com.zenbevio.task.PreauthTask;

import org.json.JSONObject;

/**
 * PreauthTask callback -- passes the server's TLV response back to the card reader.
 */
class SwipingChipPreauthCallback extends PreauthTask {
	final SwipingCard owner;

	SwipingChipPreauthCallback(SwipingCard activity, Context context) {
		super(context);
		owner = activity;
	}

	@Override
	public void onTlv(String responseTlv) {
		// Marks success first, then answers the reader. With no reader, the trade is reversed with
		// "0".
		owner.finished = true;
		if (owner.cardReader != null) {
			owner.cardReader.sendOnlineResult("8A023030" + responseTlv, true);
		} else {
			owner.reverseTrade("0");
		}
	}

	@Override
	public void onError(JSONObject json, String errorMessage, String operMessage) {
		// The codes are stored and finished is cleared before the reader gets the server's tlv, or
		// a fixed default when it is absent; with no reader, the trade is reversed as in onTlv.
		owner.typeCode = errorMessage;
		owner.tradeType = operMessage;
		owner.finished = false;
		if (owner.progressDialog != null)
			owner.progressDialog.dismiss();
		if (owner.cardReader != null) {
			owner.cardReader.sendOnlineResult(json.optString("tlv", "8A023035"), false);
		} else {
			owner.reverseTrade("0");
		}
	}

	@Override
	public void onNoResponse() {
		if (owner.progressDialog != null)
			owner.progressDialog.dismiss();
		// With no answer, the trade is reversed with "1" after progress closes.
		owner.reverseTrade("1");
	}
}
