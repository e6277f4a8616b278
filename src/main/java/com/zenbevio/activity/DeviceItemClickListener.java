/*
 * Handles a tap on a row of the ReprintOrder device list. It stops any running Bluetooth
 * discovery, stores the chosen device's address in the activity and starts printing.
 */
package com.zenbevio.activity;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.AdapterView;

import com.zenbevio.device.BluetoothHelper;

class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    final ReprintOrder activity;

    DeviceItemClickListener(ReprintOrder activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only asks the helper's adapter to stop when one exists and is still scanning.
        if (BluetoothHelper.getInstance().getAdapter() != null && BluetoothHelper.getInstance().getAdapter().isDiscovering()) {
            BluetoothHelper.getInstance().cancelDiscovery();
        }
        // The id is the row position, because DeviceListAdapter.getItemId returns the position, so
        // it indexes activity.devices directly.
        BluetoothDevice device = (BluetoothDevice) activity.devices.get((int) id);
        activity.posAddress = device.getAddress();
        ReprintOrder.bluetoothAdapter.cancelDiscovery();
        // startPrint runs only after posAddress has been set on the line above.
        activity.startPrint();
    }
}
