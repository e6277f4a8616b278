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
    final CardConsumeSuccess activity;

    CardConsumeQposCallback(CardConsumeSuccess success) {
        activity = success;
    }

    @Override
    public void onRequestSetAmount() {

    }

    @Override
    public void onRequestSelectEmvApp(ArrayList appList) {

    }

    @Override
    public void onRequestIsServerConnected() {

    }

    @Override
    public void onRequestFinalConfirm() {

    }

    @Override
    public void onRequestOnlineProcess(String tlv) {

    }

    @Override
    public void onRequestTime() {

    }

    @Override
    public void onRequestTransactionLog(String tlv) {

    }

    @Override
    public void onTransactionResult(TransactionResult transactionResult) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        if (transactionResult == TransactionResult.CANCEL) {
            PrintHelper.dismissDialog(activity.alertDialog);
            activity.alertDialog = DialogFactory.showDialog(
                    activity,
                    activity.getString(ResourceHelper.getStringId(activity, "ll_card_print_error_nopage")),
                    new PrintPageRetryListener(this),
                    ResourceHelper.getStringId(activity, "ll_dialog_cancel"),
                    new DismissRetryListener(this),
                    ResourceHelper.getStringId(activity, "ll_dialog_ok_btn"));
            activity.alertDialog.setCanceledOnTouchOutside(false);
        } else if (transactionResult == TransactionResult.APPROVED) {
            activity.finishPrint();
        } else if(transactionResult == TransactionResult.DECLINED){
            activity.showAlert(activity.getString(ResourceHelper.getStringId(activity,"ll_swiping_to_open_pos")));
        }else if(transactionResult == TransactionResult.FALLBACK){
            activity.showAlert(activity.getString(ResourceHelper.getStringId(activity,"ll_card_print_error_printer")));
        }
    }

    @Override
    public void onRequestWaitingUser() {

    }

    @Override
    public void onDeviceNotFound() {

    }

    @Override
    public void onDeviceConnected() {
        activity.statusText.setText(ResourceHelper.getStringId(activity, "ll_card_printing_show"));
        activity.startPrint();
    }

    @Override
    public void onDeviceDisconnected() {

    }

    @Override
    public void onQposIdResult(Hashtable hashtable) {

    }

    @Override
    public void onQposKsnResult(Hashtable hashtable) {

    }

    @Override
    public void onQposDoGetTradeLogNum(String tradeLogNum) {

    }

    @Override
    public void onQposInfoResult(Hashtable posInfo) {

    }

    @Override
    public void onQposIsCardExist(boolean cardExist) {

    }

    @Override
    public void onReadBusinessCardResult(boolean success, String cardData) {

    }

    @Override
    public void onGetBuzzerStatusResult(String status) {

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
    public void onAddKey(boolean success) {

    }

    @Override
    public void onUpdateMasterKeyResult(boolean success, Hashtable resultData) {

    }

    @Override
    public void onUpdateEMVResult(boolean success) {

    }

    @Override
    public void onEmvICCExceptionData(String data) {

    }

    @Override
    public void onGetPosComm(int code, String data, String extra) {

    }

    @Override
    public void onBluetoothBonding() {

    }

    @Override
    public void onReturnGetEMVListResult(String data) {

    }

    @Override
    public void onReturnApduResult(boolean success, String apdu, int length) {

    }

    @Override
    public void onReturnPowerOnNFCResult(boolean success, String data, String extra, int length) {

    }

    @Override
    public void onUpdatePosFirmwareResult(UpdateInformationResult updateInformationResult) {

    }

    @Override
    public void onError(Error errorState) {
        if (errorState == Error.CMD_TIMEOUT) {
            PrintHelper.dismissDialog(activity.alertDialog);
            activity.alertDialog = DialogFactory.showDialog(
                    activity,
                    activity.getString(ResourceHelper.getStringId(activity, "ll_swiping_swip_timeout")),
                    new PrintErrorCancelListener2(this),
                    ResourceHelper.getStringId(activity, "ll_dialog_cancel"),
                    new PrintRetryListener(this),
                    ResourceHelper.getStringId(activity, "ll_dialog_ok_btn"));
            activity.alertDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onRequestCalculateMac(String serialNo) {

    }

    @Override
    public void onRequestDisplay(Display displayMsg) {

    }

    @Override
    public void onRequestSignatureResult(byte[] data) {

    }

    @Override
    public void onReturnBatchSendAPDUResult(LinkedHashMap linkedHashMap) {

    }

    @Override
    public void onDoTradeResult(DoTradeResult result, Hashtable decodeData) {

    }

    @Override
    public void onGetKeyCheckValue(Hashtable checkValue) {

    }

    @Override
    public void onUpdateWorkKeyResult(UpdateInformationResult result) {

    }

    @Override
    public void onReadRSAKey(HashMap keyData) {

    }

    @Override
    public void onRequestSetPin() {

    }

    @Override
    public void onSetSleepTimeResult(boolean success) {
    }

    @Override
    public void getSignImage(byte[] imageData) {

    }
}
