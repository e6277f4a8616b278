/*
 * A bound service that takes signed payment requests through an AIDL binder and validates them
 * with checkPayRequest. While a request runs, GPS fixes and device info are written into the
 * current session's pay data, but only when fine location is declared. The location manager,
 * looper and listener are shared with the GPS thread and listener classes. onDestroy stops updates
 * and clears both the activity and session registries.
 */
package com.zenbevio.llservice;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.util.SparseArray;

import com.zenbevio.cardprint.ActivityTracker;
import com.zenbevio.cardprint.PaySessions;
import com.zenbevio.cardprint.PhoneInfo;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.model.PayResult;
import com.zenbevio.model.PaySession;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.service.PayServiceAidl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付服务
 */
public class PayService extends Service {
	/**
	 * Client callbacks keyed by calling process id, filled and emptied by the binder's register
	 * and unregister calls.
	 */
	public static final SparseArray callbacks = new SparseArray();

	private final PayServiceAidl.Stub binder = createBinder();
	PaySession session;

	LocationManager locationManager;

	Looper locationLooper;

	/**
	 * Constructed with this service, so its callbacks write into whichever session is current.
	 */
	LocationListener locationListener = new GpsLocationListener(this);

	private final PayServiceAidl.Stub createBinder() {
		return new PayServiceBinder(this);
	}

	SignedOrder parseRequest(String json) throws JSONException {
		// The elapsed-realtime stamp becomes the order's time, which the binder uses for its
		// one-second duplicate check and thirty-minute timeout.
		return new SignedOrder(new JSONObject(json), SystemClock.elapsedRealtime());
	}

	final void startLocationIfPermitted() {
		// 判断是否有位置权限
		boolean isPermission = false;
		String permission = Manifest.permission.ACCESS_FINE_LOCATION;
		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			String[] requestedPermissionsArr = packageInfo.requestedPermissions;
			// requestedPermissions is null when the manifest declares no permissions.
			if (requestedPermissionsArr != null) {
				for (String requestedPermission : requestedPermissionsArr) {
					if (requestedPermission.equals(permission)) {
						isPermission = true;
						break;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (isPermission) {
			// 声明了权限还需在运行时被授予
			if (checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
				startLocationThread();
			}
			try {
				// Device info is recorded whenever the permission is declared, whether granted or
				// not; a failure such as no current session is printed and ignored.
				session.getPayData().remark = PhoneInfo.getDeviceInfo(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 创建位置信息线程并开始工作
	 */
	private void startLocationThread() {
		new Thread(new GpsLocationThread(this)).start();
	}

	void updateLocation(Location location) {
		if (location != null) {
			// Latitude goes into the amount field and longitude into the balance field of the pay
			// data.
			session.getPayData().amount = location.getLatitude();
			session.getPayData().balance = location.getLongitude();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (locationManager != null) {
			if (locationListener != null) {
				locationManager.removeUpdates(locationListener);
			}
		}
		if (locationLooper != null) {
			locationLooper.quit();
		}
		ActivityTracker.clear();
		PaySessions.clear();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * 对输入参数进行检查
	 * 
	 * @param signRequest
	 *            签名参数
	 * @param isRePrint
	 *            是否为补打
	 * @return 支付结果 ，检查失败是为PayResult对象；检查成功时为null
	 */
	final PayResult checkPayRequest(SignedOrder signRequest, boolean isRePrint) {
		if (PrintHelper.isNullOrEmptyString(signRequest.signType)) {
			return PayResult.fromParamError("sign_type");
		}
		if (PrintHelper.isNullOrEmptyString(signRequest.sign)) {
			return PayResult.fromParamError("sign");
		}
		String oidTrader = signRequest.oidTrader;
		// The trader id must be exactly 18 characters after trimming; for example " 123 " trims to
		// length 3 and fails.
		if (PrintHelper.isNullOrEmptyString(oidTrader) || oidTrader.trim().length() != 18) {
			return PayResult.fromParamError("商户编号 oid_trader");
		}
		if (PrintHelper.isNullOrEmptyString(signRequest.outsideGoodsOrder)) {
			return PayResult.fromParamError("订单号 outside_goodsorder");
		}

		// The first failing check wins, and its field name goes into the parameter error.
		if (!isRePrint) {
			if (PrintHelper.isNullOrEmptyString(signRequest.priceGoods)) {
				return PayResult.fromParamError("订单金额  price_goods");
			}

			if (PrintHelper.isNullOrEmptyString(signRequest.userLogin)) {
				return PayResult.fromParamError("操作员号  user_login");
			}
		}

		return null;
	}
}
