/*
 * List adapter that shows the Bluetooth devices found for ReprintOrder, one row each with name and
 * address. ReprintDiscoveryReceiver fills the list through setDevices and then
 * notifyDataSetChanged. Rows are recycled through DeviceViewHolder, which is stored as the row's
 * tag.
 */
package com.zenbevio.activity;

import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbevio.cardprint.ResourceHelper;

import java.util.List;

class DeviceListAdapter extends BaseAdapter {
    final ReprintOrder activity;
    /**
     * Holds the list given to setDevices. getCount treats null as an empty list.
     */
    public List devices;

    DeviceListAdapter(ReprintOrder activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Returns 0 until setDevices has been called with a list.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    public BluetoothDevice getDevice(int position) {
        return (BluetoothDevice) devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, and DeviceItemClickListener relies on this to index the device
        // list.
        return position;
    }

    public void setDevices(List devices) {
        this.devices = devices;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no view to recycle. A recycled row already
        // carries its holder as its tag.
        DeviceViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId(activity, "ll_business_bt_item"), parent, false);
            holder = new DeviceViewHolder(this, convertView);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        // Reads activity.devices, while getCount reads this adapter's field. The receiver passes
        // the same list object to both, so positions match.
        BluetoothDevice device = (BluetoothDevice) activity.devices.get(position);
        holder.nameView.setText(device.getName());
        holder.addressView.setText(device.getAddress());
        return convertView;
    }
}
