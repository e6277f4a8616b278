package com.zenbevio.activity;

import android.view.View;
import android.widget.TextView;

import com.zenbevio.cardprint.ResourceHelper;

class BluetoothViewHolder {
  TextView nameView;
  TextView addressView;
  final BluetoothDeviceAdapter adapter;

  public BluetoothViewHolder(BluetoothDeviceAdapter blueToothBindActivity,
          View view) {
      adapter = blueToothBindActivity;
      nameView = (TextView) view.findViewById(ResourceHelper.getViewId(
              adapter.activity, "ll_bluetooth_name"));
      addressView = (TextView) view.findViewById(ResourceHelper.getViewId(
    		  adapter.activity, "ll_bluetooth_address"));
  }

}
