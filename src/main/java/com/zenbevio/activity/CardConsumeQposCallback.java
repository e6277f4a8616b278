/*
 * Reacts to card-reader events during receipt printing on the card-consume screen. Once the reader
 * connects, the progress text is updated and printing starts. The transaction result then closes
 * the progress dialog and either finishes, shows an alert, or offers a choice. A command timeout
 * offers a retry through PrintRetryListener. The activity's alertDialog field is shared with the
 * listeners created here, and it is dismissed before each new dialog replaces it. All other
 * callbacks have empty bodies and ignore their events.
 */
package com.zenbevio.activity;

import com.dspread.xpos.QPOSService.Display;
import com.dspread.xpos.QPOSService.DoTradeResult;
import com.dspread.xpos.QPOSService.Error;
import com.dspread.xpos.QPOSService.TransactionResult;
import com.dspread.xpos.QPOSService.UpdateInformationResult;
import com.zenbevio.dialog.DialogFactory;
import com.zenbevio.liandi.PosCallback;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.cardprint.ResourceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

class CardConsumeQposCallback implements PosCallback {
    /**
     * Screen whose dialogs, progress view and print steps every handler here reads and drives; the
     * click listeners reach it through this field.
     */
    final CardConsumeSuccess activity;

    CardConsumeQposCallback(CardConsumeSuccess success) {
        activity = success;
    }

    @Override
    public void requestSetAmount() {

    }

    @Override
    public void selectEmvApp(ArrayList appList) {

    }

    @Override
    public void checkServerConnection() {

    }

    @Override
    public void requestFinalConfirm() {

    }

    @Override
    public void requestOnlineProcess(String tlv) {

    }

    @Override
    public void requestTime() {

    }

    @Override
    public void logTransaction(String tlv) {

    }

    @Override
    public void handleTransactionResult(TransactionResult transactionResult) {
        // The progress dialog is dismissed for every result, including results not matched below.
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        // CANCEL replaces any open alert with a two-button dialog. The cancel and OK buttons get
        // their own listeners, which receive this callback so they can reach the activity.
        if (transactionResult == TransactionResult.CANCEL) {
            PrintHelper.dismissDialog(activity.alertDialog);
            activity.alertDialog = DialogFactory.showDialog(
                    activity,
                    activity.getString(ResourceHelper.getStringId(activity, "ll_card_print_error_nopage")),
                    new CardConsumeErrorCancelListener(this),
                    ResourceHelper.getStringId(activity, "ll_dialog_cancel"),
                    new CardConsumeErrorOkListener(this),
                    ResourceHelper.getStringId(activity, "ll_dialog_ok_btn"));
            // Touching outside cannot close the dialog, so the user must choose one of the two
            // buttons.
            activity.alertDialog.setCanceledOnTouchOutside(false);
        } else if (transactionResult == TransactionResult.APPROVED) {
            // APPROVED goes straight to the finishing step, with no dialog.
            activity.finishPrint();
        } else if(transactionResult == TransactionResult.DECLINED){
            // DECLINED and FALLBACK each show a single alert with its own message; any other
            // result leaves only the dismissed progress dialog.
            activity.showAlert(activity.getString(ResourceHelper.getStringId(activity,"ll_swiping_to_open_pos")));
        }else if(transactionResult == TransactionResult.FALLBACK){
            activity.showAlert(activity.getString(ResourceHelper.getStringId(activity,"ll_card_print_error_printer")));
        }
    }

    @Override
    public void requestWaitingUser() {

    }

    @Override
    public void onNoQposDetected() {

    }

    @Override
    public void onQposConnected() {
        // The progress message is set first, and then printing starts on the connected reader.
        activity.progressMessage.setText(ResourceHelper.getStringId(activity, "ll_card_printing_show"));
        activity.printReceipt();
    }

    @Override
    public void onQposDisconnected() {

    }

    @Override
    public void handleQposIdResult(Hashtable hashtable) {

    }

    @Override
    public void handleQposInfoResult(Hashtable posInfo) {

    }

    @Override
    public void onBluetoothBondFailed() {

    }

    @Override
    public void onBluetoothBondTimeout() {

    }

    @Override
    public void onBluetoothBonded() {

    }

    @Override
    public void handleMasterKeyUpdate(boolean success, Hashtable resultData) {

    }

    @Override
    public void handlePosComm(int code, String data, String extra) {

    }

    @Override
    public void onBluetoothBonding() {

    }

    @Override
    public void handleApduResult(boolean success, String apdu, int length) {

    }

    @Override
    public void handlePowerOnResult(boolean success, String data, String extra, int length) {

    }

    @Override
    public void handleFirmwareUpdate(UpdateInformationResult updateInformationResult) {

    }

    @Override
    public void handleError(Error errorState) {
        // Only CMD_TIMEOUT is handled; every other error is ignored, and any open progress dialog
        // stays as it was.
        if (errorState == Error.CMD_TIMEOUT) {
            PrintHelper.dismissDialog(activity.alertDialog);
            // The timeout dialog pairs a cancel listener with PrintRetryListener, whose OK action
            // reopens the progress dialog and starts printing again.
            activity.alertDialog = DialogFactory.showDialog(
                    activity,
                    activity.getString(ResourceHelper.getStringId(activity, "ll_swiping_swip_timeout")),
                    new CardConsumeTimeoutCancelListener(this),
                    ResourceHelper.getStringId(activity, "ll_dialog_cancel"),
                    new PrintRetryListener(this),
                    ResourceHelper.getStringId(activity, "ll_dialog_ok_btn"));
            // As with the cancel dialog, the user must answer with a button.
            activity.alertDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void handleMacRequest(String serialNo) {

    }

    @Override
    public void handleDisplayRequest(Display displayMsg) {

    }

    @Override
    public void handleSignatureResult(byte[] data) {

    }

    @Override
    public void handleBatchApduResult(LinkedHashMap linkedHashMap) {

    }

    @Override
    public void handleTradeResult(DoTradeResult result, Hashtable decodeData) {

    }

    @Override
    public void handleWorkKeyUpdate(UpdateInformationResult result) {

    }

    @Override
    public void handleRsaPublicKey(HashMap keyData) {

    }

    @Override
    public void requestSetPin() {

    }

    @Override
    public void handleMasterKeyResult(boolean success) {
    }

    @Override
    public void handleSignatureData(byte[] imageData) {

    }

    @Override
    public void handleBatchData(String tlv) {

    }

    @Override
    public void handlePinResult(Hashtable pinData) {

    }

    @Override
    public void handlePowerOffResult(boolean success) {

    }

    @Override
    public void handleReversalData(String tlv) {

    }

    @Override
    public void handleCardNo(String cardNo) {

    }

    @Override
    public void handleCustomDisplay(boolean success) {

    }

    @Override
    public void handlePinKeyResult(String encPin) {

    }

    @Override
    public void handleCustomConfigResult(boolean success, String result) {

    }

    @Override
    public void handleSleepTimeResult(boolean success) {

    }

    @Override
    public void handleCashBack(Hashtable result) {

    }
}
