/*
 * Forwards GPS fixes to the owning PayService, which stores them in the current payment session. A
 * null fix instead unregisters the service's listener from the location manager.
 */
package com.zenbevio.llservice;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * GPS位置监听器
 */
class GpsLocationListener implements LocationListener {

	final PayService service;

	GpsLocationListener(PayService service) {
		this.service = service;
	}

	@Override
	public void onLocationChanged(Location location) {
		try {
			if (location != null) {
				service.updateLocation(location);
			} else {
				if (service.locationManager != null) {
					if (service.locationListener != null) {
						service.locationManager.removeUpdates(service.locationListener);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as there being no current session, is only printed, so the
			// callback does not throw.
			e.printStackTrace();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
