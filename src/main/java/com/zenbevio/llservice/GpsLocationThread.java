/*
 * Runs on its own thread to start GPS updates. It prepares a Looper so the location manager can
 * deliver callbacks to this thread, and registers the service's listener for fixes at most every
 * second or metre. It then applies the last known fix at once and loops until quit.
 */
package com.zenbevio.llservice;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

/**
 * 位置信息更新线程
 */
class GpsLocationThread implements Runnable {

	final PayService service;

	GpsLocationThread(PayService service) {
		this.service = service;
	}

	@Override
	public void run() {
		Looper.prepare();
		service.locationManager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS模块是否开启
		if (service.locationManager != null && service.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// 为获取地理位置信息时设置查询条件
			service.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, service.locationListener);

			// 获取最后一次的位置信息
			Location location = service.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				service.updateLocation(location);
			}
			// 上一个位置线程不再收到更新，先结束它
			if (service.locationLooper != null) {
				service.locationLooper.quit();
			}
			// Kept on the service so a later location thread or onDestroy can quit this loop; when
			// GPS is disabled the thread returns without looping.
			service.locationLooper = Looper.myLooper();
			Looper.loop();
		}
	}
}
