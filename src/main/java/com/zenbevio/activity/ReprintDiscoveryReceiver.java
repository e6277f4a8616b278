/*
 * Receives Bluetooth broadcasts for ReprintOrder. Each found device whose name starts with "M" is
 * added once to the activity's list, and the list adapter is refreshed. A warning appears when
 * Bluetooth turns off. When discovery finishes, the scan state is updated and the activity's
 * receiver is unregistered.
 */
package com.zenbevio.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.zenbevio.cardprint.ResourceHelper;

import java.util.ArrayList;

class ReprintDiscoveryReceiver extends BroadcastReceiver {
    final ReprintOrder activity;

    ReprintDiscoveryReceiver(ReprintOrder activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The list is created on the first found broadcast, so the adapter and the click
            // listener see a non-null list after that.
            if (activity.devices == null) {
                activity.devices = new ArrayList();
            }
            // For example, a device named "M10" is added, while "X10" or an unnamed device is
            // skipped. A second broadcast for the same device is skipped by contains, which uses
            // BluetoothDevice.equals.
            if (device != null && !activity.devices.contains(device) && device.getName() != null && device.getName().startsWith("M")) {
                // The list is shown only after the first match.
                activity.deviceList.setVisibility(View.VISIBLE);
                activity.devices.add(device);
                // The adapter is given the same list object, so getCount and getView stay in step.
                activity.deviceAdapter.setDevices(activity.devices);
                activity.deviceAdapter.notifyDataSetChanged();
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // The broadcast fires for every state change, but the toast appears only when the
            // adapter is now disabled.
            if (!ReprintOrder.bluetoothAdapter.isEnabled()) {
                Toast.makeText(activity, ResourceHelper.getStringId(activity, "ll_closed_bluetooth"), Toast.LENGTH_SHORT).show();
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            activity.updateScanState();
            ReprintOrder.bluetoothAdapter.cancelDiscovery();
            // Unregisters activity.receiver only when it is set.
            if (activity.receiver != null) {
                activity.unregisterReceiver(activity.receiver);
            }
        }
    }
}
