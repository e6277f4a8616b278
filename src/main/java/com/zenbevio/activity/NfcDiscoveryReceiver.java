/*
 * Drives the Bluetooth search for the NFC screen's reader. Each broadcast passes through all three
 * checks in onReceive. A found device whose name equals mposId is bound. The adapter turning on
 * starts discovery. The end of discovery with no stored address shows a not-found dialog.
 * posAddress on SwipingCardNFC is the shared state that tells the last step whether a match
 * happened.
 */
package com.zenbevio.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenbevio.dialog.DialogFactory;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.cardprint.ResourceHelper;

/**
 * Watches Bluetooth discovery for the reader whose name matches merchantInfo.mposId.
 */
class NfcDiscoveryReceiver extends BroadcastReceiver {
    final SwipingCardNFC nfcActivity;

    NfcDiscoveryReceiver(SwipingCardNFC nfcActivity) {
        this.nfcActivity = nfcActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Unnamed devices are skipped. The first name match stops discovery, keeps its address and
        // binds that reader.
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device.getName() != null
                    && device.getName().equals(nfcActivity.merchantInfo.mposId)) {
                SwipingCardNFC.bluetoothAdapter.cancelDiscovery();
                nfcActivity.posAddress = device.getAddress();
                nfcActivity.bindReader();
            }
        }
        // The radio that enable() turned on is up: discovery can start now.
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
            SwipingCardNFC.bluetoothAdapter.startDiscovery();
        }
        if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            // The dialog appears only while posAddress is still empty. The match branch above
            // fills it, so a reader matched during the scan skips the dialog. posAddress must be
            // non-null by this point.
            if (nfcActivity.posAddress.equals("")) {
                if (nfcActivity.progressDialog != null) {
                    nfcActivity.progressDialog.dismiss();
                }
                PrintHelper.dismissDialog(nfcActivity.promptDialog);
                // Cancel finishes the screen; retry shows the progress dialog again and calls
                // startBluetoothDiscovery for a new scan.
                nfcActivity.promptDialog = DialogFactory.showDialog(
                        nfcActivity,
                        nfcActivity
                                .getString(ResourceHelper.getStringId(nfcActivity,
                                        "ll_swiping_nobt_find")),
                        new NfcNotFoundCancelListener(
                                this),
                        ResourceHelper.getStringId(nfcActivity,
                                "ll_dialog_cancel"),
                        new NfcNotFoundRetryListener(
                                this),
                        ResourceHelper.getStringId(nfcActivity,
                                "ll_dialog_again_conn"));
                // Touches outside the dialog are ignored, so the user must pick a button.
                nfcActivity.promptDialog.setCanceledOnTouchOutside(false);
            }
        }

    }
}
