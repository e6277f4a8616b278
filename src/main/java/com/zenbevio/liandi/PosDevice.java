/*
 * Device-neutral operations a point-of-sale reader offers: connecting over Bluetooth, loading
 * keys, computing MACs, running a trade and its EMV steps, and returning online results. Results
 * come back through the PosCallback registered with initListener, so it is set before events are
 * expected.
 */
package com.zenbevio.liandi;

import android.content.Context;
import android.os.Handler;

import com.dspread.xpos.QPOSService.CardTradeMode;
import com.dspread.xpos.QPOSService.EmvOption;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract interface PosDevice
{
	public abstract void setContext(Context context);
	
	public abstract void connectBluetooth(String deviceName);
	
	public abstract void updateWorkKey(String pinKey, String pinCheck,
			String trackKey, String trackCheck, String macKey,
			String macCheck);
	
	public abstract void setMasterKey(String masterKey, String checkValue);
	
	public abstract void requestSignature(String data);
	
	public abstract void showQrCode(String text, String size);
	
	public abstract void calcMacNoCheck(String macData, int algorithm,
			int desType);
	
	public abstract void calcMac(String macData);
	
	public abstract void setCardTradeMode(CardTradeMode tradeMode);
	
	public abstract void doTrade(int timeout, int tradeType);
	
	public abstract void disconnect();
	
	public abstract void doEmvApp(EmvOption emvOption);
	
	public abstract void setServerConnected(boolean status);
	
	public abstract Hashtable analyzeEmvIccData(String iccCardType);
	
	public abstract void printSlip(ArrayList lines);
	
	public abstract void queryQposId();
	
	/**
	 * transactionType is typed as Object, but QPosDevice casts it to QPOSService.TransactionType,
	 * so any other type fails there at runtime.
	 */
	public abstract void setAmount(String amount, String cashbackAmount,
			String currencyCode, Object transactionType);
	
	public abstract void sendTime(String time);
	
	public abstract void startListening();
	
	public abstract void initListener(Handler handler, PosCallback callback);
	
	public abstract PosType getVendor();
	
	public abstract void sendOnlineResult(String result, boolean flag);
}
