/*
 * Receiver for the point-of-sale events in this package. QPosCallbackForwarder maps each
 * QPOSService listener call onto one of these methods. The LianDi adapters reuse the same callback
 * for device open, EMV and PBOC outcomes, so implementations get one set of events whichever
 * listener produced them.
 */
package com.zenbevio.liandi;

import com.dspread.xpos.QPOSService.Display;
import com.dspread.xpos.QPOSService.DoTradeResult;
import com.dspread.xpos.QPOSService.Error;
import com.dspread.xpos.QPOSService.TransactionResult;
import com.dspread.xpos.QPOSService.UpdateInformationResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public abstract interface PosCallback
{
	public abstract void handleTradeResult(DoTradeResult result, Hashtable table);
	
	/**
	 * Gets CMD_TIMEOUT when opening the device fails, EMV_APP_CFG_ERROR when the EMV process
	 * fails, EMV_CAPK_CFG_ERROR when building the PBOC result fails, and any Error the QPOS
	 * service reports.
	 */
	public abstract void handleError(Error error);
	
	public abstract void handleQposIdResult(Hashtable table);
	
	public abstract void handleQposInfoResult(Hashtable table);
	
	public abstract void handleBatchData(String tlv);
	
	public abstract void handleDisplayRequest(Display display);
	
	public abstract void requestFinalConfirm();
	
	public abstract void checkServerConnection();
	
	public abstract void onNoQposDetected();
	
	/**
	 * The argument is the service's TLV string when relayed by QPosCallbackForwarder, but JSON
	 * text with keys such as iccdata and pinBlock when it comes from PbocStartAdapter.
	 */
	public abstract void requestOnlineProcess(String result);
	
	/**
	 * Called both by QPosCallbackForwarder and by OpenDeviceAdapter after a successful open.
	 */
	public abstract void onQposConnected();
	
	public abstract void onQposDisconnected();
	
	public abstract void selectEmvApp(ArrayList appList);
	
	public abstract void requestSetAmount();
	
	public abstract void requestTime();
	
	public abstract void logTransaction(String log);
	
	/**
	 * PbocStartAdapter sends FALLBACK for error code 20 and CANCEL for any other error.
	 */
	public abstract void handleTransactionResult(TransactionResult result);
	
	public abstract void requestWaitingUser();
	
	public abstract void handleApduResult(boolean isSuccess, String apdu, int length);
	
	public abstract void handlePinResult(Hashtable table);
	
	public abstract void handlePowerOffResult(boolean isSuccess);
	
	public abstract void handlePowerOnResult(boolean isSuccess, String data, String extra, int length);
	
	public abstract void handleReversalData(String tlv);
	
	public abstract void onBluetoothBondFailed();
	
	public abstract void onBluetoothBondTimeout();
	
	public abstract void onBluetoothBonded();
	
	public abstract void onBluetoothBonding();
	
	public abstract void handleCardNo(String cardNo);
	
	public abstract void handlePosComm(int mode, String amount, String posId);
	
	public abstract void handleCustomDisplay(boolean isSuccess);
	
	public abstract void handlePinKeyResult(String encPin);
	
	public abstract void handleMacRequest(String mac);
	
	public abstract void requestSetPin();
	
	public abstract void handleSignatureResult(byte[] signature);
	
	public abstract void handleWorkKeyUpdate(UpdateInformationResult result);
	
	public abstract void handleBatchApduResult(LinkedHashMap map);
	
	public abstract void handleCustomConfigResult(boolean isSuccess, String result);
	
	public abstract void handleRsaPublicKey(HashMap map);
	
	public abstract void handleMasterKeyResult(boolean isSuccess);
	
	public abstract void handleSleepTimeResult(boolean isSuccess);
	
	public abstract void handleCashBack(Hashtable table);
	
	public abstract void handleMasterKeyUpdate(boolean isSuccess, Hashtable result);
	
	public abstract void handleFirmwareUpdate(UpdateInformationResult result);
	
	public abstract void handleSignatureData(byte[] imageData);
}
