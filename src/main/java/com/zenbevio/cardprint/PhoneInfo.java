/*
 * Reads device and app facts from Android system services for order remarks and request fields.
 * Most getters catch the SecurityException a missing permission raises, and they turn that, a
 * missing manager or a null answer into an empty string, so the getters never return null.
 * getDeviceInfo joins build fields with the IMEI and MAC into one semicolon-separated line.
 */
package com.zenbevio.cardprint;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device facts from Android's own managers. A value the device will not give (no permission, no
 * such manager) is "".
 */
public class PhoneInfo {

	private final Context context;

	private PhoneInfo(Context context) {
		// Prefers the application context so the instance holds no Activity, and falls back to the
		// given context when getApplicationContext gives null.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * A reader over the given context's application context (not kept, so it never outlives it).
	 */
	public static PhoneInfo getInstance(Context context) {
		return new PhoneInfo(context);
	}

	/**
	 * A text for the order's remark: maker, model, OS version, IMEI and MAC address.
	 */
	public static String getDeviceInfo(Context context) {
		PhoneInfo info = getInstance(context);
		// The result's shape: maker and model split by a space, then ";Android " and the release,
		// then ";imei:" and ";mac:", each followed by its value or by nothing.
		return Build.MANUFACTURER + " " + Build.MODEL + ";Android " + Build.VERSION.RELEASE
				+ ";imei:" + info.getImei() + ";mac:" + info.getMacAddress();
	}

	public String getMacAddress() {
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi == null ? null : wifi.getConnectionInfo();
			return wifiInfo == null ? "" : emptyIfNull(wifiInfo.getMacAddress());
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getImei() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? "" : emptyIfNull(tm.getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getImsi() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? "" : emptyIfNull(tm.getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * Reads through the passed ctx rather than the stored context, and catches any exception,
	 * including a package that is not found, as "".
	 */
	public String getAppVersion(Context ctx) {
		try {
			PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			return emptyIfNull(pi.versionName);
		} catch (Exception e) {
			return "";
		}
	}

	public String getNetworkName() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? "" : emptyIfNull(tm.getNetworkOperatorName());
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getNetworkType() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
			return ni == null ? "" : emptyIfNull(ni.getTypeName());
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * A UUID made from the device's ANDROID_ID, so it is the same on every call.
	 */
	public String getMachineId() {
		// An absent or empty ANDROID_ID gives "" rather than a UUID; otherwise nameUUIDFromBytes
		// hashes its bytes into a version 3 UUID, so the same id always yields the same string.
		String androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
		if (androidId == null || androidId.length() == 0) {
			return "";
		}
		return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
	}

	public String getAppName(Context ctx) {
		try {
			return emptyIfNull(String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager())));
		} catch (Exception e) {
			return "";
		}
	}

	private static String emptyIfNull(String value) {
		return value == null ? "" : value;
	}
}
