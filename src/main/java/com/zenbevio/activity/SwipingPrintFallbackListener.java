/*
 * Button on the print-failure dialog: it builds a JSON result with ret_code "0000" and a fixed
 * message, wraps it under a "json" key and hands it to the activity's pay session.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import com.zenbevio.model.PayResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Print failure dialog -- button handler.
 */
class SwipingPrintFallbackListener implements OnClickListener {
	final SwipingCard owner;
	SwipingPrintFallbackListener(SwipingCard activity) { owner = activity; }
	@Override public void onClick(View v) {
		JSONObject json = null;
		try {
			JSONObject obj = new JSONObject();
			// pos_id is included only when a terminal id is known; otherwise the result carries
			// just ret_code and ret_msg.
			if (owner.terminalId != null)
				obj.put("pos_id", owner.terminalId);
			obj.put("ret_code", "0000");
			obj.put("ret_msg", "交易成功，签购单打印失败");
			json = new JSONObject();
			json.put("json", obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		owner.paySession.setResult(new PayResult(json.toString()));
	}
}
