/*
 * Wraps the device's default Bluetooth adapter behind a lazily created singleton. Every method
 * checks for a null adapter, which the platform returns when the device has no Bluetooth hardware.
 */
package com.zenbevio.device;

import android.bluetooth.BluetoothAdapter;

/**
 * 蓝牙助手
 */
public class BluetoothHelper {

	private static BluetoothHelper instance;
	/**
	 * Fetched once, on the first getInstance call, and shared by every caller afterwards.
	 */
	private static BluetoothAdapter adapter;

	/**
	 * 获取单例对象
	 * 
	 * @return 蓝牙助手
	 */
	public static BluetoothHelper getInstance() {
		if (instance == null) {
			instance = new BluetoothHelper();
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		return instance;
	}

	/**
	 * 取消搜索蓝牙设备
	 */
	public void cancelDiscovery() {
		if (adapter != null) {
			adapter.cancelDiscovery();
		}
	}

	/**
	 * 启用蓝牙模块
	 */
	public void enableAdapter() {
		if (adapter != null && !adapter.isEnabled()) {
			adapter.enable();
		}
	}

	/**
	 * 获取蓝牙适配器
	 * 
	 * @return 蓝牙适配器
	 */
	public BluetoothAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 蓝牙模块是否可用
	 * 
	 * @return true 可用，false 不可用
	 */
	public boolean isAvailable() {
		// Reports only that an adapter exists, not that it is switched on.
		if (adapter != null) {
			return true;
		} else {
			return false;
		}
	}
}
