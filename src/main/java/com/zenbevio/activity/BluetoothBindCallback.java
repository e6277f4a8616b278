/*
 * Reacts to the machine bind task's result for a swiping-card activity. On success it records the
 * bound device on the activity's shared payInfo, saves the account and starts the card reader. On
 * error it replaces any open dialog with a cancel/retry prompt whose listeners hold this callback
 * to reach the activity.
 */
package com.zenbevio.activity;

import android.content.Context;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.cardprint.ResourceHelper;
import com.zenbevio.config.AccountPrefs;
import com.zenbevio.dialog.DialogFactory;
import com.zenbevio.task.MachineBindTask;

import org.json.JSONObject;

/**
 * Machine bind task callback -- stores the bound device and starts the card reader.
 */
class BluetoothBindCallback extends MachineBindTask {
	final SwipingCard card;

	BluetoothBindCallback(SwipingCard parent, Context context) {
		super(context);
		card = parent;
	}

	@Override
	public void onBindInfo(String deviceName, String qrCode) {
		// The qrCode argument becomes posMac and deviceName becomes mposId, as the code assigns
		// them.
		card.payInfo.posMac = qrCode;
		card.payInfo.mposId = deviceName;
		AccountPrefs.saveAccount(card, card.payInfo);
		card.initCardReader();
	}

	@Override
	public void onError(JSONObject json, String errorMessage, String operMessage) {
		card.dismissProgress();
		// The old dialog is dismissed before card.dialog is overwritten, so it is not left showing
		// without a reference.
		PrintHelper.dismissDialog(card.dialog);
		card.dialog = DialogFactory.showDialog(card,
				card.getString(ResourceHelper.getStringId(card, "ll_swiping_nobt_find")),
				new BluetoothBindCancelListener(this), ResourceHelper.getStringId(card, "ll_dialog_cancel"),
				new BluetoothBindRetryListener(this), ResourceHelper.getStringId(card, "ll_dialog_again_conn"));
		// Outside taps cannot close the prompt, so the user must choose cancel or retry.
		card.dialog.setCanceledOnTouchOutside(false);
	}
}
