/*
 * Adapter from the QPOSService listener interface to PosCallback. Every service event is relayed
 * to exactly one callback method, mostly renamed from onRequest or onReturn forms to handle or
 * request forms. No argument is copied, filtered or checked, so the callback sees exactly what the
 * service reports, in the same order and on the thread that calls the listener.
 */
package com.zenbevio.liandi;

import android.os.Handler;
import android.util.Log;

import com.dspread.xpos.QPOSService.Display;
import com.dspread.xpos.QPOSService.DoTradeResult;
import com.dspread.xpos.QPOSService.Error;
import com.dspread.xpos.QPOSService.QPOSServiceListener;
import com.dspread.xpos.QPOSService.TransactionResult;
import com.dspread.xpos.QPOSService.UpdateInformationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class QPosCallbackForwarder implements QPOSServiceListener
{
	/**
	 * Receives every event; it is not null-checked, so a null callback throws on the first event.
	 */
	PosCallback callback;
	Handler handler;
	
	public QPosCallbackForwarder(PosCallback callback, Handler handler)
	{
		this.callback = callback;
		this.handler = handler;
	}
	
	public void onDoTradeResult(DoTradeResult result, Hashtable decodeData)
	{
		// The only event logged before forwarding, at verbose level under tag 123.
		Log.v("123", "onDoTradeResult");
		callback.handleTradeResult(result, decodeData);
	}
	
	public void onRequestTime()
	{
		callback.requestTime();
	}
	
	public void onRequestTransactionLog(String status)
	{
		callback.logTransaction(status);
	}
	
	/**
	 * Transaction results from the service arrive at the same callback method PbocStartAdapter
	 * uses for FALLBACK and CANCEL.
	 */
	public void onRequestTransactionResult(TransactionResult result)
	{
		callback.handleTransactionResult(result);
	}
	
	public void onRequestWaitingUser()
	{
		callback.requestWaitingUser();
	}
	
	public void onReturnApduResult(boolean isSuccess, String apdu,
                                   int length)
	{
		callback.handleApduResult(isSuccess, apdu, length);
	}
	
	/**
	 * PIN results are renamed to handlePinResult; the table is passed as given.
	 */
	public void onReturnGetPinResult(Hashtable pinData)
	{
		callback.handlePinResult(pinData);
	}
	
	public void onReturnPowerOffIccResult(boolean isSuccess)
	{
		callback.handlePowerOffResult(isSuccess);
	}
	
	public void onReturnPowerOnIccResult(boolean isSuccess,
                                         String data, String extra, int length)
	{
		callback.handlePowerOnResult(isSuccess, data, extra,
				length);
	}
	
	public void onReturnReversalData(String tlv)
	{
		callback.handleReversalData(tlv);
	}
	
	public void onQposIdResult(Hashtable posId)
	{
		callback.handleQposIdResult(posId);
	}
	
	public void onQposInfoResult(Hashtable posInfoData)
	{
		callback.handleQposInfoResult(posInfoData);
	}
	
	public void onRequestBatchData(String tlv)
	{
		callback.handleBatchData(tlv);
	}
	
	public void onRequestDisplay(Display displayMsg)
	{
		callback.handleDisplayRequest(displayMsg);
	}
	
	public void onRequestFinalConfirm()
	{
		callback.requestFinalConfirm();
	}
	
	public void onRequestIsServerConnected()
	{
		callback.checkServerConnection();
	}
	
	public void onRequestNoQposDetected()
	{
		callback.onNoQposDetected();
	}
	
	public void onRequestOnlineProcess(String tlv)
	{
		// The tlv string goes to requestOnlineProcess as is; PbocStartAdapter feeds the same
		// method JSON text instead.
		callback.requestOnlineProcess(tlv);
	}
	
	public void onRequestQposConnected()
	{
		// Connection events from the service and OpenDeviceAdapter.openSucc both end in
		// onQposConnected.
		callback.onQposConnected();
	}
	
	public void onRequestQposDisconnected()
	{
		callback.onQposDisconnected();
	}
	
	public void onRequestSelectEmvApp(ArrayList appList)
	{
		callback.selectEmvApp(appList);
	}
	
	public void onRequestSetAmount()
	{
		callback.requestSetAmount();
	}
	
	/**
	 * Service errors share handleError with the error codes the LianDi adapters report themselves.
	 */
	public void onError(Error errorState)
	{
		callback.handleError(errorState);
	}
	
	public void onBluetoothBondFailed()
	{
		callback.onBluetoothBondFailed();
	}
	
	public void onBluetoothBondTimeout()
	{
		callback.onBluetoothBondTimeout();
	}
	
	public void onBluetoothBonded()
	{
		callback.onBluetoothBonded();
	}
	
	public void onBluetoothBonding()
	{
		callback.onBluetoothBonding();
	}
	
	public void onGetCardNoResult(String cardNo)
	{
		callback.handleCardNo(cardNo);
	}
	
	public void onGetPosComm(int mod, String amount, String posid)
	{
		callback.handlePosComm(mod, amount, posid);
	}
	
	public void onLcdShowCustomDisplay(boolean isSuccess)
	{
		callback.handleCustomDisplay(isSuccess);
	}
	
	/**
	 * The encPin string goes to handlePinKeyResult unchanged.
	 */
	public void onPinKey_TDES_Result(String encPin)
	{
		callback.handlePinKeyResult(encPin);
	}
	
	/**
	 * The calMac value is passed unchanged to handleMacRequest.
	 */
	public void onRequestCalculateMac(String calMac)
	{
		callback.handleMacRequest(calMac);
	}
	
	public void onRequestSetPin()
	{
		callback.requestSetPin();
	}
	
	public void onRequestSignatureResult(byte[] signature)
	{
		callback.handleSignatureResult(signature);
	}
	
	public void onRequestUpdateWorkKeyResult(
			UpdateInformationResult updateInformationResult)
	{
		callback.handleWorkKeyUpdate(updateInformationResult);
	}
	
	public void onReturnBatchSendAPDUResult(LinkedHashMap getBatchSendAPDUResults)
	{
		callback.handleBatchApduResult(getBatchSendAPDUResults);
	}
	
	public void onReturnCustomConfigResult(boolean isSuccess, String result)
	{
		callback.handleCustomConfigResult(isSuccess, result);
	}
	
	public void onReturnDownloadRsaPublicKey(HashMap paraMap)
	{
		callback.handleRsaPublicKey(paraMap);
	}
	
	public void onReturnSetMasterKeyResult(boolean isSuccess)
	{
		callback.handleMasterKeyResult(isSuccess);
	}
	
	public void onReturnSetSleepTimeResult(boolean isSuccess)
	{
		callback.handleSleepTimeResult(isSuccess);
	}
	
	/**
	 * Cash-back data is passed to handleCashBack under the new name.
	 */
	public void onReturniccCashBack(Hashtable result)
	{
		callback.handleCashBack(result);
	}
	
	public void onUpdateMasterKeyResult(boolean isSuccess,
			Hashtable result)
	{
		callback.handleMasterKeyUpdate(isSuccess, result);
	}
	
	public void onUpdatePosFirmwareResult(
			UpdateInformationResult updateInformationResult)
	{
		// Firmware update results share the UpdateInformationResult type with work key updates but
		// go to a separate callback method.
		callback.handleFirmwareUpdate(updateInformationResult);
	}
}
