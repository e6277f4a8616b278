package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.model.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

class NfcPrintFallbackListener implements OnClickListener {
	final SwipingCardNFC nfcActivity;

	NfcPrintFallbackListener(SwipingCardNFC nfcActivity) {
		this.nfcActivity = nfcActivity;
	}

	/**
	 * Reports the payment as successful even though the receipt failed: ret_code "0000" plus a
	 * print-failed message, wrapped under "json". pos_id is left out when terminalId is null.
	 */
	@Override
	public void onClick(View v) {
		JSONObject jo1 = null;
		JSONObject jo = null;

		try {
			JSONObject jo2 = new JSONObject();
			if (nfcActivity.terminalId != null) {
				jo2.put("pos_id", nfcActivity.terminalId);
			}

			jo2.put("ret_code", "0000");

			jo2.put("ret_msg", "交易成功，签购单打印失败");

			jo1 = new JSONObject();
			jo1.put("json", jo2);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		nfcActivity.paySession.setResult(new PayResult(jo1.toString()));
	}
}
