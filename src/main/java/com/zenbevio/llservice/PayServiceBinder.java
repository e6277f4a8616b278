/*
 * pay() runs synchronously on the binder thread. It rejects a repeat call from the same process
 * within one second, then parses and validates the request and asks the client's callback to start
 * IndexActivity. After that it polls the session every 500 ms until a result appears or thirty
 * minutes pass. Sessions, tracked activities and callbacks are all keyed by the calling process
 * id.
 */
package com.zenbevio.llservice;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

import com.zenbevio.activity.IndexActivity;
import com.zenbevio.cardprint.ActivityTracker;
import com.zenbevio.cardprint.PaySessions;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.model.PayResult;
import com.zenbevio.model.PaySession;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.service.PayCallBackAidl;
import com.zenbevio.service.PayServiceAidl;

class PayServiceBinder extends PayServiceAidl.Stub {

	final PayService service;

	PayServiceBinder(PayService service) {
		this.service = service;
	}

	@Override
	public void registerCallback(PayCallBackAidl cb) throws RemoteException {
		PayService.callbacks.put(getCallingPid(), cb);
	}

	@Override
	public void unregisterCallback(PayCallBackAidl cb) throws RemoteException {
		PayService.callbacks.remove(getCallingPid());
	}

	@Override
	public String pay(String sign_param_json) throws RemoteException {

		Context context = service.getApplicationContext();
		int callingPid = getCallingPid();

		// 检测数据
		PaySession session = PaySessions.getSession(callingPid);
		if (session != null) {
			// A session whose order is under one second old counts as still processing. For
			// example, an order time of 5000 ms and a current time of 5600 gives 600, so the call
			// is rejected; a current time of 6200 gives 1200, so the old session is dropped.
			if (session.getPayData() != null && SystemClock.elapsedRealtime() - session.getPayData().time < 1000) {
				return new PayResult(PayResult.PAY_PROCESSING).toJson();
			} else {
				PaySessions.removeSession(callingPid);
				ActivityTracker.remove(callingPid);
			}
		}
		session = new PaySession();
		// Published on the service so that location updates land in this session.
		service.session = session;

		SignedOrder signRequest = null;
		try {
			signRequest = service.parseRequest(sign_param_json);
		} catch (Exception e) {
			return PayResult.fromParamError("json").toJson();
		}
		session.setPayData(signRequest);
		PaySessions.putSession(callingPid, session);

		// 开启位置信息
		service.startLocationIfPermitted();
		PayCallBackAidl cb = (PayCallBackAidl) PayService.callbacks.get(getCallingPid());
		PayResult reason = null;
		// Reprint mode is inferred only from an empty price_goods field.
		if (signRequest != null && PrintHelper.isNullOrEmptyString(signRequest.priceGoods)) {
			// 补打，不检查订单金额和操作员号
			reason = service.checkPayRequest(signRequest, true);
		} else {
			// 检查全部入参
			reason = service.checkPayRequest(signRequest, false);
		}
		if (reason != null) {
			PaySessions.removeSession(callingPid);
			ActivityTracker.remove(callingPid);
			return reason.toJson();
		}
		Bundle bundle = new Bundle();
		bundle.putString("activity_proxy", "Plugin");
		// A callback must already be registered for the calling pid; that pid and the proxy bundle
		// are passed along with the activity name.
		cb.startActivity(context.getPackageName(), IndexActivity.class.getName(), callingPid, bundle);

		while (true) {
			PayResult payResult = session.getResult();
			// 30 * 60 * 1000 = 1,800,000 ms, counted from when the request was parsed. The timeout
			// code depends on whether the request is a reprint.
			if (SystemClock.elapsedRealtime() - signRequest.time > 30 * 60 * 1000) {
				if (signRequest != null && PrintHelper.isNullOrEmptyString(signRequest.priceGoods)) {
					payResult = new PayResult(PayResult.PRINT_TIMEOUT);
				} else {
					payResult = new PayResult(PayResult.PAY_TIMEOUT);
				}
				PaySessions.removeSession(callingPid);
				ActivityTracker.remove(callingPid);
			}

			if (payResult != null) {
				ActivityTracker.remove(callingPid);
				PaySessions.removeSession(callingPid);
				return payResult.toJson();
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
