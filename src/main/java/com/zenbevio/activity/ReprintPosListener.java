/*
 * Receives card-reader callbacks during a reprint and drives the reprint activity from them. When
 * the reader connects, it updates the progress text and asks the activity to print the receipt.
 * The transaction result then finishes printing, shows an alert, or opens a cancel/retry dialog; a
 * command timeout opens a similar dialog. The dialog listeners hold this object and reach the
 * activity through its order field.
 */
package com.zenbevio.activity;

import com.dspread.xpos.QPOSService.Display;
import com.dspread.xpos.QPOSService.DoTradeResult;
import com.dspread.xpos.QPOSService.Error;
import com.dspread.xpos.QPOSService.TransactionResult;
import com.dspread.xpos.QPOSService.UpdateInformationResult;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.cardprint.ResourceHelper;
import com.zenbevio.dialog.DialogFactory;
import com.zenbevio.liandi.PosCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

/**
 * POS 回调 — 重新打印流程
 */
class ReprintPosListener implements PosCallback {
	/**
	 * The reprint activity whose dialogs, progress views and print steps every handled callback
	 * uses.
	 */
	final ReprintOrder order;
	ReprintPosListener(ReprintOrder order) { this.order = order; }

	@Override
	public void handleTransactionResult(TransactionResult result) {
		// Progress is closed first for every result, including results that none of the branches
		// below match.
		if (order.progressDialog != null)
			order.progressDialog.dismiss();
		// CANCEL opens a two-button dialog: cancel only dismisses it, while retry dismisses it and
		// calls startPrint again.
		if (result == TransactionResult.CANCEL) {
			// Any earlier alert is dismissed before the field is replaced, so only one alert stays
			// referenced.
			PrintHelper.dismissDialog(order.alertDialog);
			order.alertDialog = DialogFactory.showDialog(order,
					order.getString(ResourceHelper.getStringId(order, "ll_card_print_error_nopage")),
					new PrintErrorCancelListener(this),
					ResourceHelper.getStringId(order, "ll_dialog_cancel"),
					new PrintErrorRetryListener(this),
					ResourceHelper.getStringId(order, "ll_dialog_ok_btn"));
			// Outside taps are ignored, so the dialog closes only through one of its buttons.
			order.alertDialog.setCanceledOnTouchOutside(false);
		} else if (result == TransactionResult.APPROVED) {
			// APPROVED is the only result that calls finishPrint; DECLINED and FALLBACK each show
			// a single alert message instead.
			order.finishPrint();
		} else if (result == TransactionResult.DECLINED) {
			order.showAlert(order.getString(ResourceHelper.getStringId(order,
					"ll_card_print_eror_nopos")));
		} else if (result == TransactionResult.FALLBACK) {
			// Any other result shows nothing, so the user sees only that progress has closed.
			order.showAlert(order.getString(ResourceHelper.getStringId(order,
					"ll_card_print_error_printer")));
		}
	}

	@Override
	public void onQposConnected() {
		// The text is set before printReceipt runs, so it describes the printing step for its
		// whole duration.
		order.progressMessage.setText(ResourceHelper.getStringId(order, "ll_card_printing_ordershow"));
		order.printReceipt();
	}

	@Override
	public void handleError(Error error) {
		// Only CMD_TIMEOUT is handled; every other error is ignored here and leaves the current
		// dialog and progress as they are.
		if (error == Error.CMD_TIMEOUT) {
			PrintHelper.dismissDialog(order.alertDialog);
			// The timeout retry shows progress again before restarting, unlike the CANCEL retry,
			// which calls startPrint directly.
			order.alertDialog = DialogFactory.showDialog(order,
					order.getString(ResourceHelper.getStringId(order, "ll_swiping_swip_timeout")),
					new PrintTimeoutCancelListener(this),
					ResourceHelper.getStringId(order, "ll_dialog_cancel"),
					new PrintTimeoutRetryListener(this),
					ResourceHelper.getStringId(order, "ll_dialog_ok_btn"));
			// As with the CANCEL dialog, outside taps cannot close it.
			order.alertDialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * The callbacks from here on are empty: a reprint reacts only to connection, result and error
	 * events, so disconnection or no-reader-detected events get no response.
	 */
	@Override public void selectEmvApp(ArrayList arg0) {}
	@Override public void handleDisplayRequest(Display arg0) {}
	@Override public void requestFinalConfirm() {}
	@Override public void requestOnlineProcess(String arg0) {}
	@Override public void requestSetPin() {}
	@Override public void requestSetAmount() {}
	@Override public void handleBatchData(String arg0) {}
	@Override public void requestTime() {}
	@Override public void requestWaitingUser() {}
	@Override public void handleQposIdResult(Hashtable arg0) {}
	@Override public void handleQposInfoResult(Hashtable arg0) {}
	@Override public void onNoQposDetected() {}
	@Override public void onQposDisconnected() {}
	@Override public void checkServerConnection() {}
	@Override public void logTransaction(String arg0) {}
	@Override public void handleSignatureResult(byte[] arg0) {}
	@Override public void handleSignatureData(byte[] arg0) {}
	@Override public void handleApduResult(boolean arg0, String arg1, int arg2) {}
	@Override public void handlePinResult(Hashtable arg0) {}
	@Override public void handleFirmwareUpdate(UpdateInformationResult arg0) {}
	@Override public void handleTradeResult(DoTradeResult arg0, Hashtable arg1) {}
	@Override public void handleCardNo(String arg0) {}
	@Override public void handlePosComm(int arg0, String arg1, String arg2) {}
	@Override public void onBluetoothBonding() {}
	@Override public void onBluetoothBonded() {}
	@Override public void onBluetoothBondFailed() {}
	@Override public void onBluetoothBondTimeout() {}
	@Override public void handlePinKeyResult(String arg0) {}
	@Override public void handleCustomDisplay(boolean arg0) {}
	@Override public void handleMacRequest(String arg0) {}
	@Override public void handleWorkKeyUpdate(UpdateInformationResult arg0) {}
	@Override public void handleBatchApduResult(LinkedHashMap arg0) {}
	@Override public void handleCustomConfigResult(boolean arg0, String arg1) {}
	@Override public void handleRsaPublicKey(HashMap arg0) {}
	@Override public void handleReversalData(String arg0) {}
	@Override public void handleMasterKeyResult(boolean arg0) {}
	@Override public void handleSleepTimeResult(boolean arg0) {}
	@Override public void handleMasterKeyUpdate(boolean arg0, Hashtable arg1) {}
	@Override public void handleCashBack(Hashtable arg0) {}
	@Override public void handlePowerOnResult(boolean arg0, String arg1, String arg2, int arg3) {}
	@Override public void handlePowerOffResult(boolean arg0) {}
}
