/*
 * Handles the answer to a machine-bind request for the NFC screen. A successful answer gives the
 * reader's Bluetooth name and address, which are saved into the merchant account before
 * connectDevice runs. A failed one replaces any prompt with a reader-not-found dialog offering
 * cancel or reconnect.
 */
package com.zenbevio.activity;

import android.content.Context;

import com.zenbevio.dialog.DialogFactory;
import com.zenbevio.config.AccountPrefs;
import com.zenbevio.task.MachineBindTask;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.cardprint.ResourceHelper;

import org.json.JSONObject;

class NfcBindCallback extends MachineBindTask {
	final SwipingCardNFC nfcActivity;

	NfcBindCallback(SwipingCardNFC nfcActivity, Context context) {
		super(context);
		this.nfcActivity = nfcActivity;
	}

	@Override
	public void onBindInfo(String btName, String btAddr) {
		nfcActivity.merchantInfo.posMac = btAddr;
		nfcActivity.merchantInfo.mposId = btName;
		// Saved before connecting, so the stored account already holds posMac and mposId even if
		// the connection later fails.
		AccountPrefs.saveAccount(nfcActivity,
				nfcActivity.merchantInfo);
		nfcActivity.connectDevice();
	}

	@Override
	public void onError(JSONObject json, String rtCd, String msg) {
		// The progress dialog and any old prompt are closed first, so only the error dialog stays
		// on screen.
		nfcActivity.dismissDialog();
		PrintHelper.dismissDialog(nfcActivity.promptDialog);
		nfcActivity.promptDialog = DialogFactory.showDialog(
				nfcActivity,
				nfcActivity.getString(
						ResourceHelper.getStringId(nfcActivity, "ll_swiping_nobt_find")),
				new NfcBindCancelListener(
						this),
				ResourceHelper.getStringId(nfcActivity,
						"ll_dialog_cancel"),
				new NfcBindRetryListener(
						this),
				ResourceHelper.getStringId(nfcActivity,
						"ll_dialog_again_conn"));
		nfcActivity.promptDialog
				.setCanceledOnTouchOutside(false);
	}
}
