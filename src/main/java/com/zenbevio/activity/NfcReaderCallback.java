/*
 * Answers the card reader's callbacks for SwipingCardNFC, reading and writing that activity's
 * fields (amount, terminal id, order, key and card data) and calling its methods to move the
 * payment on. Once connected, the reader's id is queried, and the answer starts sign-in with "2".
 * A key-update result either confirms the key through NfcAffirmTmkCallback or retries sign-in once
 * with "1"; the master-key result restarts sign-in or ends the activity. During the trade it
 * supplies the amount in cents, the time and a MAC, and passes card data and the saved signature
 * on. Errors, cancels and a missing reader become toasts or prompt dialogs.
 */
package com.zenbevio.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.dspread.xpos.QPOSService.Display;
import com.dspread.xpos.QPOSService.DoTradeResult;
import com.dspread.xpos.QPOSService.Error;
import com.dspread.xpos.QPOSService.TransactionResult;
import com.dspread.xpos.QPOSService.UpdateInformationResult;
import com.landicorp.android.mposcomm.bitmap.JBigUtil;
import com.zenbevio.dialog.DialogFactory;
import com.zenbevio.device.BitmapFileUtils;
import com.zenbevio.liandi.PosCallback;
import com.zenbevio.pos.util.HexConverter;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.cardprint.ResourceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

class NfcReaderCallback implements PosCallback {
final SwipingCardNFC activity;

NfcReaderCallback(SwipingCardNFC nfc) {
  activity = nfc;
}

@Override
public void requestSetAmount() {
  // Convert the amount in yuan into a string of cents
  if (Double.parseDouble(activity.swipMoney) < 1.0) {
      if (activity.swipMoney.substring(2).length() < 2) {
          activity.amountInCents = activity.swipMoney.substring(2) + "0";
      } else {
          activity.amountInCents = activity.swipMoney.substring(2);
      }
  } else if (!activity.swipMoney.contains(".")) {
      // A whole amount such as "12" becomes "1200".
      activity.amountInCents = activity.swipMoney + "00";
  } else if (activity.swipMoney.contains(".") && activity.swipMoney.matches("^[0-9]{1,10}.[0-9]")) {
      // "12.5" matches the one-decimal pattern and becomes "1250".
      activity.amountInCents = activity.swipMoney.replace(".", "") + "0";
  } else if (activity.swipMoney.contains(".") && activity.swipMoney.matches("^[0-9]{1,10}.{2}[0-9]")) {
      // "12.35" fails the first pattern, matches this one and becomes "1235". When no branch
      // matches, amountInCents keeps its earlier value.
      activity.amountInCents = activity.swipMoney.replace(".", "");
  }
  activity.posDevice.setAmount(activity.amountInCents, "", "156", null);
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
  Date date = new Date();
  // The yyyyMMddHHmmss pattern gives 14 digits in the device's time zone.
  String time = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
  activity.posDevice.sendTime(time);
}

@Override
public void logTransaction(String tlv) {

}

@Override
public void handleTransactionResult(TransactionResult transactionResult) {
  if (activity.progressDialog != null) {
      activity.progressDialog.dismiss();
  }
  // The progress dialog is dismissed first for every result. A cancel while Bluetooth is off asks
  // to open the reader instead of showing the cancel message. APPROVED shows nothing here, and any
  // result not listed leaves only the dismissal.
  if (transactionResult == TransactionResult.CANCEL) {
	  if(!activity.bluetoothAdapter.isEnabled()){
		  activity.showOpenPosDialog();
	  }else{
      activity.showErrorDialog("ll_swiping_cancel_trade");
	  }return;
  } else if (transactionResult == TransactionResult.APPROVED) {
      
  } else if (transactionResult == TransactionResult.DECLINED) {
      activity.showErrorDialog("ll_swiping_cancel_trade");
  } else if (transactionResult == TransactionResult.TERMINATED) {
      activity.showErrorDialog("ll_swiping_swip_timeout");
  }else if (transactionResult == TransactionResult.FALLBACK) {
      activity.showPosOverDialog();
  }
}

@Override
public void requestWaitingUser() {

}

@Override
public void onNoQposDetected() {
  if (activity.progressDialog != null) {
      activity.progressDialog.dismiss();
  }
  PrintHelper.dismissDialog(activity.promptDialog);
  // Any earlier prompt is closed before this one replaces promptDialog. Cancel finishes the
  // activity; Reconnect shows progress and calls connectDevice.
  activity.promptDialog = DialogFactory.showDialog(
          activity,
          activity.getString(ResourceHelper.getStringId(activity,
                  "ll_swiping_nobt_find")),
          new NfcNoReaderCancelListener(this),
          ResourceHelper.getStringId(activity, "ll_dialog_cancel"),
          new NfcNoReaderRetryListener(this),
          ResourceHelper.getStringId(activity,
                  "ll_dialog_again_conn"));
  activity.promptDialog.setCanceledOnTouchOutside(false);
}

@Override
public void onQposConnected() {
  // This is the first step after connecting; the answer comes back through handleQposIdResult.
  activity.posDevice.queryQposId();
}

@Override
public void onQposDisconnected() {
  if (activity.progressDialog != null) {
      PrintHelper.dismissDialog(activity.progressDialog);
  }
  // Losing the reader ends the activity after any progress dialog is closed.
  activity.finish();
}

@Override
public void handleQposIdResult(Hashtable hashtable) {
  // A missing posId becomes an empty terminalId rather than null, and sign-in then starts with
  // "2".
  activity.terminalId = hashtable.get("posId")==null ? "" :(String)hashtable.get("posId");
  activity.startSign("2");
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
public void handlePowerOnResult(boolean success, String data, String extra,
      int length) {

}

@Override
public void handleFirmwareUpdate(UpdateInformationResult result) {

}

@Override
public void handleError(Error errorState) {
  Log.e("SwipingCard","errorState"+ errorState);
  if (activity.progressDialog != null) {
      activity.progressDialog.dismiss();
  }
   // Each listed error shows its message through showToastAndNext with 2. Errors not listed are
   // only logged, after the progress dialog closes.
   if (errorState == Error.CMD_NOT_AVAILABLE) {
      activity.showToastAndNext("ll_swiping_bluetooth_disconnected", 2);
  } else if (errorState == Error.TIMEOUT) {
      
      activity.showToastAndNext("ll_swiping_pos_nocall", 2);
  } else if (errorState == Error.DEVICE_RESET) {
      
      activity.showToastAndNext("ll_swiping_POS_again", 2);
  } else if (errorState == Error.UNKNOWN) {
      
      activity.showToastAndNext("ll_swiping_pos_error", 2);
  } else if (errorState == Error.DEVICE_BUSY) {
      
      activity.showToastAndNext("ll_swiping_pos_busy", 2);
  } else if (errorState == Error.INPUT_INVALID_FORMAT) {
     
      activity.showToastAndNext("ll_swiping_input_error", 2);
  } else if (errorState == Error.COMM_ERROR) {
     
      activity.showToastAndNext("ll_swiping_call_error", 2);
  } else if (errorState == Error.MAC_ERROR) {
      
      activity.showToastAndNext("ll_swiping_pos_mac", 2);
  } else if (errorState == Error.CMD_TIMEOUT) {
	      
	      // A command timeout opens a prompt instead, with buttons handled by
	      // NfcTimeoutCancelListener and NfcTimeoutRetryListener and labelled cancel and OK.
	      // Tapping outside the prompt does not close it.
	      PrintHelper.dismissDialog(activity.promptDialog);
		  activity.promptDialog =DialogFactory.showDialog(
					activity,
                 activity.getString(ResourceHelper.getStringId(activity,
                		   "ll_swiping_swip_timeout")),
                 new NfcTimeoutCancelListener(this),
                 ResourceHelper.getStringId(activity, "ll_dialog_cancel"),
                 new NfcTimeoutRetryListener(this),
                 ResourceHelper.getStringId(activity,
                         "ll_dialog_ok_btn"));
		  activity.promptDialog.setCanceledOnTouchOutside(false);
	  }
}

@Override
public void handleMacRequest(String mac) {
  // The reader's MAC is kept in tradeMac before a new one is built from the order.
  activity.tradeMac = mac;
  // MAC input: order number followed by the 12-digit amount, hex-encoded
 String newOrder = (activity.swipOrder) + PrintHelper.padAmountTo12(activity.swipMoney);
  // h is not a hex digit, so a leading h or H on the order number is dropped before hex decoding.
  if (newOrder.startsWith("h") || newOrder.startsWith("H")) {
      newOrder = newOrder.substring(1);
  }
  // Hex decoding needs whole bytes, so an odd length is padded with F: 17 digits become 18, giving
  // 9 bytes.
  if (newOrder.length() % 2 != 0) {
      newOrder = newOrder + "F";
  }
  byte[] bOrgData = HexConverter.hexToBytes(newOrder);
  String macByte = PrintHelper.computeXorMac4(bOrgData);
  // The value from computeXorMac4 is what requestSignature sends back to the reader.
  activity.posDevice.requestSignature(macByte);
}

@Override
public void handleDisplayRequest(Display displayMsg) {

}

@Override
public void handleSignatureResult(byte[] data) {

}

@Override
public void handleBatchApduResult(LinkedHashMap apduResults) {

}

@Override
public void handleTradeResult(DoTradeResult result, Hashtable decodeData) {
  // Trade failures show their messages through showToastAndNext with 1. ICC needs nothing here,
  // and NOT_ICC restarts listening when the reader object exists.
  if (result == DoTradeResult.NONE) {
      
      activity.showToastAndNext("ll_swiping_error_timeout", 1);
  } else if (result == DoTradeResult.BAD_SWIPE) {
     
      activity.showToastAndNext("ll_swiping_error_again", 1);
  } else if (result == DoTradeResult.ICC) {
     
  } else if (result == DoTradeResult.MCR) {
      // For an MCR result, the encrypted tracks 2 and 3 go straight to sendCardData, and the tlv,
      // serial and PIN block are also stored on the activity.
      String encTrack2 = (String) decodeData.get("encTrack2");
      String encTrack3 = (String) decodeData.get("encTrack3");
      activity.extraData = (String) decodeData.get("tlv");
      activity.cardSerial = (String) decodeData.get("serial");
      activity.pinBlock = (String) decodeData.get("pinBlock");
      activity.sendCardData(1,activity.pinBlock, encTrack2, encTrack3,activity.extraData);
  } else if (result == DoTradeResult.NO_RESPONSE) {
     
      activity.showToastAndNext("ll_swiping_error_again", 1);
  } else if (result == DoTradeResult.NOT_ICC) {
      if (activity.posDevice != null) {
          activity.posDevice.startListening();
      }
      
  }

}

@Override
public void handleWorkKeyUpdate(UpdateInformationResult result) {
  if (result == UpdateInformationResult.UPDATE_SUCCESS) {
      // When isSubmit is "1", the reader info is queried as well. Either way, the key is confirmed
      // with the terminal id and lot number.
      if (activity.keyInfo.isSubmit.equals("1")) {
          activity.queryPosInfo();
      }
      new NfcAffirmTmkCallback(this,activity).execute(activity.terminalId,activity.keyInfo.lotNum);
     
  } else {
      if (activity.progressDialog != null) {
          activity.progressDialog.dismiss();
      }
      // With isSubmit "1", a failed update retries sign-in once with "1": retryCount moves from
      // any other value to 1, and a second failure shows the open-reader prompt.
      if (activity.keyInfo.isSubmit.equals("1")) {
          if (activity.retryCount != 1) {
              activity.retryCount = 1;
              activity.startSign("1");
          } else {
              activity.showOpenPosPrompt();
          }
      } else {
          activity.showOpenPosPrompt();
      }
  }
}

@Override
public void handleRsaPublicKey(HashMap keyData) {
	
}

@Override
public void requestSetPin() {
	
}

@Override
public void handleMasterKeyResult(boolean success) {
  // A loaded master key queries the reader info and signs in with "2". A failure shows a toast and
  // ends the activity.
  if(success){
	  activity.queryPosInfo();
	  activity.startSign("2");
  }else{
	  Toast.makeText(activity,activity.getString(ResourceHelper.getStringId(activity, "ll_swiping_update_TMK")),Toast.LENGTH_SHORT).show();
	  activity.finish();
  }
}

@Override
public void handleSignatureData(byte[] imageData) {
  // The signature image is decompressed into a bitmap, saveBitmap's result for the cache directory
  // is kept in extraInfo, and only then is payWithApplePay called.
  Bitmap signBitmap = JBigUtil.JBIGDecompressReverse(imageData);
  activity.extraInfo = BitmapFileUtils.saveBitmap(activity.getCacheDir(),
          signBitmap);
  activity.payWithApplePay();
}

@Override
public void handleBatchData(String tlv) {

}

@Override
public void handleReversalData(String tlv) {

}

@Override
public void handlePinResult(Hashtable pinData) {

}

@Override
public void handlePowerOffResult(boolean success) {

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
