/*
 * Caches the name and address text views of one device row, looked up by resource name.
 * DeviceListAdapter then fills them without searching the row again.
 */
package com.zenbevio.activity;

import android.view.View;
import android.widget.TextView;

import com.zenbevio.cardprint.ResourceHelper;

class DeviceViewHolder {
    final DeviceListAdapter adapter;
    TextView nameView;
    TextView addressView;

    public DeviceViewHolder(DeviceListAdapter adapter, View view) {
        this.adapter = adapter;
        this.nameView = view.findViewById(ResourceHelper.getViewId(adapter.activity, "ll_bluetooth_name"));
        this.addressView = view.findViewById(ResourceHelper.getViewId(adapter.activity, "ll_bluetooth_address"));
    }
}
