/*
 * Handles broadcasts for BindBlueTooth's device scan, writing directly into that activity's device
 * list, adapter and hint text. A found device is added once, and only if it has a name beginning
 * with "M36" or "Y". A state change shows a toast when Bluetooth is now off. When discovery
 * finishes, the receiver refreshes the status, cancels discovery and unregisters the receiver held
 * in discoveryReceiver.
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

class BindDiscoveryReceiver extends BroadcastReceiver {
    final BindBlueTooth bluetoothActivity;

    BindDiscoveryReceiver(BindBlueTooth activity) {
        bluetoothActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // foundDevices is created on the first found device, so it can still be null before
            // any device arrives.
            if (bluetoothActivity.foundDevices == null) {
                bluetoothActivity.foundDevices = new ArrayList();
            }
            if(device!=null){
            // BluetoothDevice equality is by address, so a device reported again is not listed
            // twice.
            if (!bluetoothActivity.foundDevices.contains(device)) {
                if(device.getName()!=null){
	 				if(device.getName().startsWith("M36")||device.getName().startsWith("Y")){
	 					bluetoothActivity.deviceList.setVisibility(View.VISIBLE);
	 					bluetoothActivity.foundDevices.add(device);
	 					bluetoothActivity.hintText.setText(ResourceHelper.getStringId(bluetoothActivity,"ll_bind_text_item"));
	 					bluetoothActivity.deviceAdapter.setDevices(bluetoothActivity.foundDevices);
	 					bluetoothActivity.deviceAdapter.notifyDataSetChanged();
	 				}
                }
            }
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
        	if(!BindBlueTooth.bluetoothAdapter.isEnabled()){
        	Toast.makeText(bluetoothActivity, ResourceHelper.getStringId(bluetoothActivity,
	            		"ll_closed_bluetooth"), Toast.LENGTH_SHORT).show();
        	}
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
        	bluetoothActivity.refreshStatus();
        	BindBlueTooth.bluetoothAdapter.cancelDiscovery();
        	// The field is cleared after unregistering, so a later finished broadcast does not
        	// unregister the receiver a second time.
        	if (bluetoothActivity.discoveryReceiver != null) {
        	    bluetoothActivity.unregisterReceiver(bluetoothActivity.discoveryReceiver);
        	    bluetoothActivity.discoveryReceiver = null;
        	  }
        }
    }
}
