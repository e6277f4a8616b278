/*
 * Receives the result of a machine-bind request for the QR payment screen. On success it copies
 * the bound reader id and MAC into the activity's config, persists that config through
 * AccountPrefs, then connects the reader. On error it replaces the alert with a cancel-or-retry
 * dialog handled by NoBtCancelListener and NoBtRetryListener.
 */
package com.zenbevio.activity;

import android.content.Context;

import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.cardprint.ResourceHelper;
import com.zenbevio.config.AccountPrefs;
import com.zenbevio.dialog.DialogFactory;
import com.zenbevio.task.MachineBindTask;

import org.json.JSONObject;

/** 绑定信息回调：保存设备信息后继续流程，失败则提示。 */
class QrBindCallback extends MachineBindTask {
    final CasherQrCode activity;

    QrBindCallback(CasherQrCode activity, Context context) {
        super(context);
        this.activity = activity;
    }

    public void onBindInfo(String posId, String posMac) {
        this.activity.config.posMac = posMac;
        // mposId is the name BluetoothDeviceReceiver later matches against found devices.
        this.activity.config.mposId = posId;
        // Saved before connectReader, so the stored account already holds the new ids when
        // connecting starts.
        AccountPrefs.saveAccount(this.activity, this.activity.config);
        this.activity.connectReader();
    }

    public void onError(JSONObject result, String errorCode, String errorMsg) {
        PrintHelper.dismissDialog(this.activity.alertDialog);
        this.activity.alertDialog = DialogFactory.showDialog(this.activity, this.activity.getString(ResourceHelper.getStringId(this.activity, "ll_swiping_nobt_find")), new NoBtCancelListener(this), ResourceHelper.getStringId(this.activity, "ll_dialog_cancel"), new NoBtRetryListener(this), ResourceHelper.getStringId(this.activity, "ll_dialog_again_conn"));
        this.activity.alertDialog.setCanceledOnTouchOutside(false);
    }
}
