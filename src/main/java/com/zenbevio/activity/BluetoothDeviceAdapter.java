/*
 * Feeds a list view of Bluetooth devices for the bind screen, inflating one row per device and
 * reusing rows through a holder stored as the view tag.
 */
package com.zenbevio.activity;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbevio.cardprint.ResourceHelper;

import java.util.List;

class BluetoothDeviceAdapter extends BaseAdapter {
  public List devices;
  final BindBlueTooth activity;

  BluetoothDeviceAdapter(BindBlueTooth blueTooth) {
      activity = blueTooth;
  }

  @Override
  public int getCount() {
      // A null list counts as empty, so the list shows no rows before setDevices is called.
      return devices == null ? 0 : devices.size();
  }

  @Override
  public Object getItem(int position) {
      return getDevice(position);
  }

  @Override
  public long getItemId(int position) {
      return position;
  }

  public void setDevices(List devices) {
      this.devices = devices;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
      BluetoothViewHolder holder;
      // Rows are inflated once and then recycled, and the holder kept in the tag saves repeated
      // view lookups.
      if (convertView == null) {
          convertView = LayoutInflater.from(activity).inflate(
                  ResourceHelper.getLayoutId(activity,
		                    "ll_business_bt_item"), parent, false);
          holder = new BluetoothViewHolder(this, convertView);
          convertView.setTag(holder);
      } else {
          holder = (BluetoothViewHolder) convertView.getTag();
      }
      // The displayed device is read from the activity's foundDevices list at this position, while
      // getCount and getDevice use the adapter's own devices list.
      BluetoothDevice device = (BluetoothDevice) activity.foundDevices
              .get(position);
      holder.nameView.setText(device.getName());
      holder.addressView.setText(device.getAddress());
      return convertView;
  }

  public BluetoothDevice getDevice(int index) {
      return (BluetoothDevice) devices.get(index);
  }

}
