/*
 * Receives reader events for the QR payment screen and turns the few it uses into activity
 * actions; every other PosCallback method is empty. On connection, the QR URL is sent for display,
 * the progress dialog switches to a scanning message and payment polling is scheduled. A command
 * timeout, or a cancel or fallback transaction result, replaces the current alert with a
 * two-button dialog whose listeners reach the activity through this adapter. A failed application
 * selection makes the activity show its open-reader dialog.
 */
package com.zenbevio.activity;

import android.util.Log;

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

/** POS 回调适配器：空实现 PosCallback，只重写需要的方法（错误/连接成功/交易结果）。 */
class PosEventAdapter implements PosCallback {
    /**
     * Shared with the listener classes created here, which reach the activity's dialogs and
     * methods through this field.
     */
    final CasherQrCode activity;

    PosEventAdapter(CasherQrCode a) {
        this.activity = a;
    }

    /**
     * Empty handlers ignore their events; only handleError, onQposConnected and
     * handleTransactionResult act.
     */
    public void handleApduResult(boolean arg2, String arg3, int arg4) {
    }

    public void handleBatchApduResult(LinkedHashMap arg2) {
    }

    public void handleBatchData(String arg1) {
    }

    public void handleCardNo(String arg1) {
    }

    public void handleCashBack(Hashtable arg2) {
    }

    public void handleCustomConfigResult(boolean arg2, String arg3) {
    }

    public void handleCustomDisplay(boolean arg1) {
    }

    public void handleDisplayRequest(Display arg1) {
    }

    /**
     * Every error is logged, but only CMD_TIMEOUT changes the screen; other errors leave the
     * current dialogs as they are.
     */
    public void handleError(Error error) {
        Log.e("CasherQrCode", "onError" + error);
        if(error == Error.CMD_TIMEOUT) {
            // Any open alert is dismissed first so activity.alertDialog holds just the new one.
            PrintHelper.dismissDialog(this.activity.alertDialog);
            // Cancel goes to QrTimeoutCancelListener, which cancels and finishes; confirm goes to
            // ConfirmRetryClickListener.
            this.activity.alertDialog = DialogFactory.showDialog(this.activity, this.activity.getString(ResourceHelper.getStringId(this.activity, "ll_swiping_swip_timeout")), new QrTimeoutCancelListener(this), ResourceHelper.getStringId(this.activity, "ll_dialog_cancel"), new ConfirmRetryClickListener(this), ResourceHelper.getStringId(this.activity, "ll_dialog_ok_btn"));
            this.activity.alertDialog.setCanceledOnTouchOutside(false);
        }

    }

    public void handleFirmwareUpdate(UpdateInformationResult arg1) {
    }

    public void handleMacRequest(String arg1) {
    }

    public void handleMasterKeyResult(boolean arg1) {
    }

    public void handleMasterKeyUpdate(boolean arg1, Hashtable arg2) {
    }

    public void handlePinKeyResult(String result) {
    }

    public void handlePinResult(Hashtable arg2) {
    }

    public void handlePosComm(int arg1, String arg2, String arg3) {
    }

    public void handlePowerOffResult(boolean arg1) {
    }

    public void handlePowerOnResult(boolean arg1, String arg2, String arg3, int arg4) {
    }

    public void handleQposIdResult(Hashtable arg1) {
    }

    public void handleQposInfoResult(Hashtable arg1) {
    }

    public void handleRsaPublicKey(HashMap arg1) {
    }

    public void handleReversalData(String arg1) {
    }

    public void handleSignatureData(byte[] arg1) {
    }

    public void handleSignatureResult(byte[] arg1) {
    }

    public void handleSleepTimeResult(boolean arg1) {
    }

    public void handleTradeResult(DoTradeResult arg1, Hashtable arg2) {
    }

    public void handleWorkKeyUpdate(UpdateInformationResult arg1) {
    }

    public void onBluetoothBondFailed() {
    }

    public void onBluetoothBondTimeout() {
    }

    public void onBluetoothBonded() {
    }

    public void onBluetoothBonding() {
    }

    public void onQposConnected() {
        // The activity's printer object is asked to show qrUrl, with an empty second argument.
        this.activity.printer.showQrCode(this.activity.qrUrl, "");
        // The existing progress dialog is reused with its text changed to the scanning prompt;
        // when it is null this step is skipped.
        if(this.activity.progressDialog != null) {
            this.activity.progressDialog.show();
            this.activity.progressMessage.setText(ResourceHelper.getStringId(this.activity, "ll_qrcode_scaning"));
        }

        // Polling is scheduled after the code is shown, whether or not a progress dialog exists.
        this.activity.schedulePoll();
    }

    public void onQposDisconnected() {
    }

    public void onNoQposDetected() {
    }

    public void requestFinalConfirm() {
    }

    public void requestOnlineProcess(String arg1) {
    }

    public void requestSetAmount() {
    }

    public void requestSetPin() {
    }

    public void requestTime() {
    }

    public void requestWaitingUser() {
    }

    public void checkServerConnection() {
    }

    public void selectEmvApp(ArrayList arg1) {
    }

    public void handleTransactionResult(TransactionResult result) {
        // Progress is dismissed for every result, including results that open no new dialog.
        if(this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
        }

        // CANCEL offers cancel or restart through QrRestartListener; FALLBACK offers close or
        // resend; SELECT_APP_FAIL hands off to showOpenPosDialog; any other result only dismisses
        // progress.
        if(result == TransactionResult.CANCEL) {
            PrintHelper.dismissDialog(this.activity.alertDialog);
            this.activity.alertDialog = DialogFactory.showDialog(this.activity, this.activity.getString(ResourceHelper.getStringId(this.activity, "ll_swiping_cancel_trade")), new CancelClickListener(this), ResourceHelper.getStringId(this.activity, "ll_dialog_cancel"), new QrRestartListener(this), ResourceHelper.getStringId(this.activity, "ll_dialog_ok_btn"));
            this.activity.alertDialog.setCanceledOnTouchOutside(false);
        } else if(result == TransactionResult.FALLBACK) {
            PrintHelper.dismissDialog(this.activity.alertDialog);
            this.activity.alertDialog = DialogFactory.showDialog(this.activity, this.activity.getString(ResourceHelper.getStringId(this.activity, "ll_qrcode_no_result")), new CloseClickListener(this), ResourceHelper.getStringId(this.activity, "ll_dialog_cancel"), new ResendClickListener(this), ResourceHelper.getStringId(this.activity, "ll_dialog_ok_btn"));
            this.activity.alertDialog.setCanceledOnTouchOutside(false);
        } else if(result == TransactionResult.SELECT_APP_FAIL) {
            this.activity.showOpenPosDialog();
        }

    }

    public void logTransaction(String arg1) {
    }
}
