package com.zenbevio.activity;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import com.zenbevio.device.BluetoothHelper;

/**
 * Bluetooth device click listener — stops discovery and takes the selected device.
 */
class BluetoothDeviceClickListener implements OnItemClickListener {
	final BindBlueTooth owner;

	BluetoothDeviceClickListener(BindBlueTooth activity) {
		owner = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v,
			int index, long id) {
		// Make sure we're not doing discovery anymore.
		if (BluetoothHelper.getInstance().getAdapter() != null
				&& BluetoothHelper.getInstance().getAdapter().isDiscovering())
			BluetoothHelper.getInstance().cancelDiscovery();

		// The row id, cast to int, indexes foundDevices, so the list and the adapter's ids must
		// stay in step.
		BluetoothDevice device = (BluetoothDevice) owner.foundDevices.get((int) id);
		owner.posAddress = device.getAddress();
		owner.posName = device.getName();
		owner.bindPos();

		// Discovery is also cancelled on the activity's own adapter, after bindPos has run.
		owner.bluetoothAdapter.cancelDiscovery();
	}
}
