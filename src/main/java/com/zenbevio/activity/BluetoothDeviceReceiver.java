/*
 * Listens for Bluetooth broadcasts for a CasherQrCode screen and drives the reader-finding step of
 * its payment. A found device whose name matches the configured mposId stops discovery, records
 * its address in the activity and starts payment. If the adapter is turned off, a toast is shown.
 * If discovery ends with no address recorded, any open alert is replaced with a cancel-or-retry
 * dialog wired to BtCancelListener and BtRetryListener, which reach the activity through this
 * receiver's field.
 */
package com.zenbevio.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.cardprint.ResourceHelper;
import com.zenbevio.dialog.DialogFactory;

/** 蓝牙设备广播接收器。 */
class BluetoothDeviceReceiver extends BroadcastReceiver {
    final CasherQrCode activity;

    BluetoothDeviceReceiver(CasherQrCode qrcode) {
        this.activity = qrcode;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Unnamed devices are skipped, and the null check keeps equals from running on a
            // missing name.
            if(device.getName() != null && device.getName().equals(this.activity.config.mposId)) {
                // Discovery is cancelled before submitting, so scanning stops once the matching
                // reader is found.
                CasherQrCode.bluetoothAdapter.cancelDiscovery();

                this.activity.posAddress = device.getAddress();
                this.activity.submitPayment();
            }
        } else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            if(!CasherQrCode.bluetoothAdapter.isEnabled()) {
                Toast.makeText(this.activity, ResourceHelper.getStringId(this.activity, "ll_closed_bluetooth"), Toast.LENGTH_SHORT).show();
            }
        } else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED) && this.activity.posAddress.equals("")) {
            // Runs only while posAddress is still empty, so a discovery finish that follows a
            // successful match shows no dialog.
            if(this.activity.progressDialog != null) {
                this.activity.progressDialog.dismiss();
            }

            PrintHelper.dismissDialog(this.activity.alertDialog);
            this.activity.alertDialog = DialogFactory.showDialog(this.activity, this.activity.getString(ResourceHelper.getStringId(this.activity, "ll_swiping_nobt_find")), new BtCancelListener(this), ResourceHelper.getStringId(this.activity, "ll_dialog_cancel"), new BtRetryListener(this), ResourceHelper.getStringId(this.activity, "ll_dialog_again_conn"));
            // Outside touches cannot close it, so the user has to choose cancel or retry.
            this.activity.alertDialog.setCanceledOnTouchOutside(false);
        }

    }
}
