/*
 * Receives reader events for the swipe screen and turns each into the next step of a card payment,
 * keeping all state in fields of swipingCard. Connecting asks for the reader ID, whose result
 * starts signing in mode "2". Work-key and master-key results lead to server confirmation, another
 * signing round or an exit. Amount and time requests are answered from money and the clock. A
 * swipe or chip read fills pinBlock, extraData, cardSerial and swipeType before sendCardData. A
 * MAC request asks for a signature, and the signature image is saved before startTrading. During a
 * trade, the transaction result uploads or reverses it. Callbacks with empty bodies ignore their
 * events.
 */
package com.zenbevio.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.dspread.xpos.QPOSService.Display;
import com.dspread.xpos.QPOSService.DoTradeResult;
import com.dspread.xpos.QPOSService.EmvOption;
import com.dspread.xpos.QPOSService.Error;
import com.dspread.xpos.QPOSService.TransactionResult;
import com.dspread.xpos.QPOSService.UpdateInformationResult;
import com.landicorp.android.mposcomm.bitmap.JBigUtil;
import com.zenbevio.dialog.DialogFactory;
import com.zenbevio.device.BitmapFileUtils;
import com.zenbevio.pos.util.HexConverter;
import com.zenbevio.liandi.PosCallback;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.cardprint.ResourceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

class SwipingCardCallback implements PosCallback {
	final SwipingCard swipingCard;

	SwipingCardCallback(SwipingCard swipingCard) {
		this.swipingCard = swipingCard;
	}

	@Override
	public void handleTradeResult(DoTradeResult result, Hashtable arg1) {
		// NONE, BAD_SWIPE and NO_RESPONSE end the screen through showToastAndExit with second
		// argument 1; outcomes not listed here are ignored.
		if (result == DoTradeResult.NONE) {
			swipingCard.showToastAndExit("ll_swiping_error_timeout", 1);
		} else if (result == DoTradeResult.BAD_SWIPE) {
			swipingCard.showToastAndExit("ll_swiping_error_again", 1);
		} else if (result == DoTradeResult.ICC) {
			if (swipingCard.cardReader != null) {
				// Chip card: starts the EMV application on the reader, guarded because cardReader
				// may be null.
				swipingCard.cardReader.doEmvApp(EmvOption.START);
			}
		} else if (result == DoTradeResult.MCR) {
			String encTrack2 = (String) arg1.get("encTrack2");
			String encTrack3 = (String) arg1.get("encTrack3");
			swipingCard.extraData = (String) arg1.get("tlv");
			swipingCard.cardSerial = (String) arg1.get("serial");
			// swipeType records how the card was read. A swipe with neither tlv nor serial gets
			// "1", a swipe carrying either gets "3", and requestOnlineProcess sets "2" for chip
			// reads.
			if (PrintHelper.isNullOrEmptyString(swipingCard.extraData)
					&& PrintHelper.isNullOrEmptyString(swipingCard.cardSerial)) {
				swipingCard.swipeType = "1";
			} else {
				swipingCard.swipeType = "3";
			}
			// pinBlock is filled from the "pinBlock" entry, as in requestOnlineProcess.
			swipingCard.pinBlock = (String) arg1.get("pinBlock");
			// First argument 1 marks the swipe path, where requestOnlineProcess passes 2;
			// extraData may be null when the swipe carried no tlv.
			swipingCard.sendCardData(1, swipingCard.pinBlock, encTrack2,
					encTrack3, swipingCard.extraData);
		} else if (result == DoTradeResult.NO_RESPONSE) {
			swipingCard.showToastAndExit("ll_swiping_error_again", 1);
		} else if (result == DoTradeResult.NOT_ICC) {
			if (swipingCard.cardReader != null) {
				// Not a chip card: the reader is told to listen again.
				swipingCard.cardReader.startListening();
			}
		}

	}

	@Override
	public void handleError(Error errorState) {
		Log.e("SwipingCard", "errorState" + errorState);
		// Progress is dismissed for every error, including ones not listed below, which do nothing
		// more.
		if (swipingCard.progressDialog != null) {
			swipingCard.progressDialog.dismiss();
		}
		// Every listed error except CMD_TIMEOUT ends the screen with its own message key and
		// second argument 2.
		if (errorState == Error.CMD_NOT_AVAILABLE) {
			swipingCard.showToastAndExit("ll_swiping_bluetooth_disconnected", 2);
		} else if (errorState == Error.TIMEOUT) {
			swipingCard.showToastAndExit("ll_swiping_pos_nocall", 2);
		} else if (errorState == Error.DEVICE_RESET) {
			swipingCard.showToastAndExit("ll_swiping_POS_again", 2);
		} else if (errorState == Error.UNKNOWN) {
			swipingCard.showToastAndExit("ll_swiping_pos_error", 2);
		} else if (errorState == Error.DEVICE_BUSY) {
			swipingCard.showToastAndExit("ll_swiping_pos_busy", 2);
		} else if (errorState == Error.INPUT_INVALID_FORMAT) {
			swipingCard.showToastAndExit("ll_swiping_input_error", 2);
		} else if (errorState == Error.COMM_ERROR) {
			swipingCard.showToastAndExit("ll_swiping_call_error", 2);
		} else if (errorState == Error.MAC_ERROR) {
			swipingCard.showToastAndExit("ll_swiping_pos_mac", 2);
		} else if (errorState == Error.CMD_TIMEOUT) {
			PrintHelper.dismissDialog(swipingCard.dialog);
			// CMD_TIMEOUT offers a choice instead: cancel calls releaseReaderAndFinish, and OK
			// shows progress and calls initCardReader again.
			swipingCard.dialog = DialogFactory.showDialog(swipingCard, swipingCard.getString(ResourceHelper.getStringId(swipingCard,"ll_swiping_swip_timeout")), new SwipingTimeoutCancelListener(this), ResourceHelper.getStringId(swipingCard,"ll_dialog_cancel"), new SwipingTimeoutRetryListener(this), ResourceHelper.getStringId(swipingCard,"ll_dialog_ok_btn"));
			swipingCard.dialog.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	public void handleQposIdResult(Hashtable arg1) {
		// A missing posId is stored as "" rather than null before signing starts in mode "2".
		swipingCard.terminalId = arg1.get("posId") == null ? "" : (String) arg1.get("posId");
		swipingCard.startSign("2");

	}

	@Override
	public void handleQposInfoResult(Hashtable arg0) {
	}

	@Override
	public void handleBatchData(String arg0) {
	}

	@Override
	public void handleDisplayRequest(Display arg0) {
	}

	@Override
	public void requestFinalConfirm() {
	}

	@Override
	public void checkServerConnection() {
		// Reports the server as connected unconditionally; no check is made here.
		swipingCard.cardReader.setServerConnected(true);
	}

	@Override
	public void onNoQposDetected() {
		if (swipingCard.progressDialog != null) {
			swipingCard.progressDialog.dismiss();
		}
		PrintHelper.dismissDialog(swipingCard.dialog);
		// Not-found dialog: cancel finishes the screen, and reconnect shows progress and calls
		// initCardReader again.
		swipingCard.dialog = DialogFactory.showDialog(swipingCard,
				swipingCard.getString(ResourceHelper.getStringId(swipingCard,"ll_swiping_nobt_find")),
				new SwipeCancelListener(this), ResourceHelper.getStringId(swipingCard,"ll_dialog_cancel"),
				new BluetoothRetryListener(this), ResourceHelper.getStringId(swipingCard,"ll_dialog_again_conn"));
		swipingCard.dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void requestOnlineProcess(String tlv) {
		// Chip path: the reader's TLV is parsed into the same fields the swipe path fills, with
		// "iccdata" as extraData and "cardSquNo" as cardSerial.
		Hashtable ars = swipingCard.cardReader.analyzeEmvIccData(tlv);
		String encTrack2 = (String) ars.get("encTrack2");
		String encTrack3 = (String) ars.get("encTrack3");
		swipingCard.pinBlock = (String) ars.get("pinBlock");
		swipingCard.extraData = (String) ars.get("iccdata");
		swipingCard.cardSerial = (String) ars.get("cardSquNo");
		swipingCard.swipeType = "2";
		swipingCard.sendCardData(2, swipingCard.pinBlock, encTrack2, encTrack3,
				swipingCard.extraData);
	}

	@Override
	public void onQposConnected() {
		// Asks for the reader ID; handleQposIdResult stores it and starts signing.
		swipingCard.cardReader.queryQposId();
	}

	@Override
	public void onQposDisconnected() {
		if (swipingCard.progressDialog != null) {
			PrintHelper.dismissDialog(swipingCard.progressDialog);
		}
		// Losing the reader ends the screen at once; no reversal is attempted here.
		swipingCard.finish();
	}

	@Override
	public void selectEmvApp(ArrayList arg0) {
	}

	@Override
	public void requestSetAmount() {
		// Converts money to a cents string for setAmount. Below 1, the first two characters are
		// taken to be "0." and dropped: "0.5" gives "50" and "0.05" gives "05".
		if (Double.parseDouble(swipingCard.money) < 1) {

			if (swipingCard.money.substring(2).length() < 2) {
				swipingCard.amountInCents = swipingCard.money.substring(2)
						+ "0";// 如果长度小，则拼成两位长度
			} else {
				swipingCard.amountInCents = swipingCard.money.substring(2);
			}

		} else {

			// From 1 up: "12" gives "1200", "12.5" fits the one-decimal pattern and gives "1250",
			// and "12.50" fits the second pattern and also gives "1250". String.matches needs the
			// whole string to fit, and the unescaped dot matches any character. A value fitting
			// none of the three keeps the previous amountInCents.
			if (!swipingCard.money.contains(".")) {
				swipingCard.amountInCents = swipingCard.money + "00";

			} else if (swipingCard.money.contains(".")
					&& swipingCard.money.matches("^[0-9]{1,10}.[0-9]")) {
				swipingCard.amountInCents = swipingCard.money.replace(".", "")
						+ "0";

			} else if (swipingCard.money.contains(".")
					&& swipingCard.money.matches("^[0-9]{1,10}.{2}[0-9]")) {

				swipingCard.amountInCents = swipingCard.money.replace(".", "");

			}

		}

		swipingCard.cardReader.setAmount(swipingCard.amountInCents, "", "384",
				null);
	}

	@Override
	public void requestTime() {
		// The reader receives local time as a 14-digit yyyyMMddHHmmss string in the default time
		// zone.
		String pattern = "yyyyMMddHHmmss";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date date = new Date();
		String dateString = sdf.format(date);
		swipingCard.cardReader.sendTime(dateString);
	}

	@Override
	public void logTransaction(String message) {
	}

	@Override
	public void handleTransactionResult(TransactionResult result) {
		if (swipingCard.progressDialog != null) {
			swipingCard.progressDialog.dismiss();
		}
		// haveResult becomes true only for APPROVED; DECLINED, TERMINATED and FALLBACK show their
		// prompt and still reach the reversal logic below.
		boolean haveResult = false;
		// CANCEL returns before the trade check, so a cancelled trade is never uploaded or
		// reversed here; a disabled Bluetooth adapter gets the open-reader prompt instead of the
		// cancel message.
		if (result == TransactionResult.CANCEL) {
			if (!SwipingCard.bluetoothAdapter.isEnabled()) {
				swipingCard.promptOpenPos();
			} else {
				swipingCard.showMessageDialog("ll_swiping_cancel_trade");
			}
			return;
		} else if (result == TransactionResult.APPROVED) {
			haveResult = true;
		} else if (result == TransactionResult.DECLINED) {
			swipingCard.showMessageDialog("ll_swiping_cancel_trade");
		} else if (result == TransactionResult.TERMINATED) {
			swipingCard.showMessageDialog("ll_swiping_swip_timeout");
		} else if (result == TransactionResult.FALLBACK) {
			swipingCard.promptOpenPosRetry();
		}
		// Nothing further happens unless a trade is in progress. When finished, an approved result
		// uploads the TLV data and any other result reverses the trade with "0". When not finished,
		// typeCode "0002" reverses it with "2" and any other code shows the trade error.
		if (swipingCard.isTrading) {
			if (haveResult) {
				if (swipingCard.finished) {
					swipingCard.uploadTlvData();
				} else {
					if (swipingCard.typeCode.equals("0002")) {
						swipingCard.reverseTrade("2");
					} else {
						swipingCard.handleErrorCode(swipingCard.typeCode,
								swipingCard.tradeType);
					}
				}
			} else {
				if (swipingCard.finished) {
					swipingCard.reverseTrade("0");
				} else {
					if (swipingCard.typeCode.equals("0002")) {
						swipingCard.reverseTrade("2");
					} else {
						swipingCard.handleErrorCode(swipingCard.typeCode,
								swipingCard.tradeType);
					}
				}
			}
		}

	}

	@Override
	public void requestWaitingUser() {
	}

	@Override
	public void handleApduResult(boolean arg0, String arg1, int arg2) {
	}

	@Override
	public void handlePinResult(Hashtable arg0) {
	}

	@Override
	public void handlePowerOffResult(boolean arg0) {
	}

	@Override
	public void handlePowerOnResult(boolean arg0, String arg1, String arg2,
			int arg3) {
	}

	@Override
	public void handleReversalData(String arg0) {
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
	public void onBluetoothBonding() {
	}

	@Override
	public void handleCardNo(String arg0) {
	}

	@Override
	public void handlePosComm(int arg0, String arg1, String arg2) {
	}

	@Override
	public void handleCustomDisplay(boolean arg0) {
	}

	@Override
	public void handlePinKeyResult(String arg0) {
	}

	@Override
	public void handleMacRequest(String arg0) {
		// The reader's MAC is kept in tradeMac before the signature request is built.
		swipingCard.tradeMac = arg0;

		// The data to sign is swipeOrder followed by the amount padded by padAmountTo12, less any
		// leading h or H.
		String str = swipingCard.swipeOrder
				+ PrintHelper.padAmountTo12(swipingCard.money);
		if (str.startsWith("h") || str.startsWith("H")) {
			str = str.substring(1);
		}
		// pad to an even number of hex digits
		if (str.length() % 2 != 0) {
			str = str + "F";
		}

		// Round trip through bytes: for example, 26 hex characters become 13 bytes, which
		// PrintHelper.bytesToHex re-encodes for requestSignature.
		byte[] bys = HexConverter.hexToBytes(str);
		String newStr = PrintHelper.bytesToHex(bys);

		swipingCard.cardReader.requestSignature(newStr);

		// The status line switches to the sign prompt while the reader collects the signature.
		swipingCard.statusText.setText(swipingCard.getString(ResourceHelper.getStringId(swipingCard,"ll_swiping_user_sign")));

	}

	@Override
	public void requestSetPin() {
	}

	@Override
	public void handleSignatureResult(byte[] arg0) {
	}

	@Override
	public void handleWorkKeyUpdate(UpdateInformationResult result) {
		// On success the key is marked updated only when isSubmit is "1", and then the server is
		// told through SwipingAffirmTmkCallback.
		if (result == UpdateInformationResult.UPDATE_SUCCESS) {
			if (swipingCard.keyInfo.isSubmit.equals("1")) {
				swipingCard.queryCardStatus();
			}

			// Runs whatever isSubmit holds; its success waits for a card and its failure releases
			// resources.
			new SwipingAffirmTmkCallback(this,swipingCard).execute(swipingCard.terminalId,swipingCard.keyInfo.lotNum);

		} else {
			if (swipingCard.progressDialog != null) {
				swipingCard.progressDialog.dismiss();
			}
			if (swipingCard.keyInfo.isSubmit.equals("1")) {
				// With isSubmit "1", a failure allows one re-query in mode "1". Setting
				// retryCount to 1 stops a second, so the next failure shows the over dialog.
				if (swipingCard.retryCount != 1) {
					swipingCard.retryCount = 1;
					swipingCard.startSign("1");
				} else {
					swipingCard.showPosOverDialog();
				}
			} else {
				// Without isSubmit "1", a failed update goes straight to the over dialog with no
				// re-query.
				swipingCard.showPosOverDialog();
			}
		}

	}

	@Override
	public void handleBatchApduResult(LinkedHashMap arg0) {
	}

	@Override
	public void handleCustomConfigResult(boolean arg0, String arg1) {
	}

	@Override
	public void handleRsaPublicKey(HashMap arg0) {
	}

	@Override
	public void handleMasterKeyResult(boolean arg0) {
		// A stored master key moves on to queryCardStatus and signing in mode "2"; a failure shows
		// the TMK toast and closes the screen.
		if (arg0) {
			swipingCard.queryCardStatus();
			swipingCard.startSign("2");
		} else {
			Toast.makeText(swipingCard,
					swipingCard.getString(ResourceHelper.getStringId(swipingCard,"ll_swiping_update_TMK")),
					Toast.LENGTH_SHORT).show();
			swipingCard.finish();
		}

	}

	@Override
	public void handleSleepTimeResult(boolean arg0) {
	}

	@Override
	public void handleCashBack(Hashtable arg0) {

	}

	@Override
	public void handleMasterKeyUpdate(boolean arg0, Hashtable arg1) {
	}

	@Override
	public void handleFirmwareUpdate(UpdateInformationResult result) {

	}

	@Override
	public void handleSignatureData(byte[] bs) {
		// The signature arrives JBIG-compressed. It is decompressed to a Bitmap and saved under
		// the cache directory, with signData keeping what saveBitmap returns, before startTrading
		// runs.
		Bitmap bmp = JBigUtil.JBIGDecompressReverse(bs);
		swipingCard.signData = BitmapFileUtils.saveBitmap(
				swipingCard.getCacheDir(), bmp);
		swipingCard.startTrading();
	}

}
