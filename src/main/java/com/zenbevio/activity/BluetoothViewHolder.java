/*
 * Holds the name and address text views of one Bluetooth device row, looked up once by resource
 * name through the adapter's activity when the row is inflated.
 */
package com.zenbevio.activity;

import android.view.View;
import android.widget.TextView;

import com.zenbevio.cardprint.ResourceHelper;

class BluetoothViewHolder {
  TextView nameView;
  TextView addressView;
  final BluetoothDeviceAdapter adapter;

  public BluetoothViewHolder(BluetoothDeviceAdapter deviceAdapter,
          View view) {
      adapter = deviceAdapter;
      nameView = (TextView) view.findViewById(ResourceHelper.getViewId(
              adapter.activity, "ll_bluetooth_name"));
      addressView = (TextView) view.findViewById(ResourceHelper.getViewId(
    		  adapter.activity, "ll_bluetooth_address"));
  }

}
