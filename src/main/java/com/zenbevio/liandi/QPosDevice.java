/*
 * PosDevice backed by a QPOSService obtained in Bluetooth mode when the object is created. Most
 * methods pass their arguments straight to the matching service call, some under different names.
 * initListener wraps the PosCallback in a QPosCallbackForwarder so service events come back
 * through it. The static create logs the config and returns a new instance.
 */
package com.zenbevio.liandi;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dspread.xpos.QPOSService;
import com.dspread.xpos.QPOSService.CardTradeMode;
import com.dspread.xpos.QPOSService.CommunicationMode;
import com.dspread.xpos.QPOSService.EmvOption;
import com.dspread.xpos.QPOSService.TransactionType;

import java.util.ArrayList;
import java.util.Hashtable;

public class QPosDevice implements PosDevice
{
	/**
	 * Obtained per instance in BLUETOOTH_2Mode at field initialization, before the constructor
	 * body runs.
	 */
	private QPOSService service = QPOSService.getInstance(CommunicationMode.BLUETOOTH_2Mode);
	
	public QPosDevice(Context context, PosConfig config)
	{
	}
	
	@Override
	public void setContext(Context context)
	{
		this.service.setConext(context);
	}
	
	@Override
	public void connectBluetooth(String deviceName)
	{
		this.service.connectBT(deviceName);
	}
	
	@Override
	public void updateWorkKey(String pinKey, String pinCheck, String trackKey, String trackCheck, String macKey, String macCheck)
	{
		this.service.udpateWorkKey(pinKey, pinCheck, trackKey, trackCheck, macKey, macCheck);
	}
	
	@Override
	public void setMasterKey(String keyValue, String checkValue)
	{
		this.service.setMasterKey(keyValue, checkValue);
	}
	
	@Override
	public void calcMacNoCheck(String macData, int algorithm, int desType)
	{
		this.service.calcMacDoubleNoCheck(macData, algorithm, desType);
	}
	
	@Override
	public void requestSignature(String data)
	{
	}
	
	@Override
	public void showQrCode(String text, String size)
	{
	}
	
	@Override
	public void calcMac(String macData)
	{
		this.service.calcMacDouble(macData);
	}
	
	@Override
	public void setCardTradeMode(CardTradeMode tradeMode)
	{
		this.service.setCardTradeMode(tradeMode);
	}
	
	@Override
	public void startListening()
	{
	}
	
	// 该设备只使用第一个参数
	@Override
	public void doTrade(int sec, int dealType)
	{
		this.service.doTrade(sec);
	}
	
	@Override
	public void disconnect()
	{
		this.service.disconnectBT();
	}
	
	@Override
	public void doEmvApp(EmvOption option)
	{
		this.service.doEmvApp(option);
	}
	
	@Override
	public void setServerConnected(boolean isServerStatus)
	{
		this.service.isServerConnected(isServerStatus);
	}
	
	@Override
	public Hashtable analyzeEmvIccData(String iccCardType)
	{
		return this.service.anlysEmvIccData(iccCardType);
	}
	
	@Override
	public void queryQposId()
	{
		this.service.getQposId();
	}
	
	@Override
	public void setAmount(String amount, String cashbackAmount, String currencyCode, Object transType)
	{
		// The cast throws ClassCastException if transType is not a QPOSService.TransactionType;
		// null passes through to the service.
		this.service.setAmount(amount, cashbackAmount, currencyCode, (TransactionType) transType);
	}
	
	@Override
	public void printSlip(ArrayList lines)
	{
	}
	
	@Override
	public void sendTime(String time)
	{
		this.service.sendTime(time);
	}
	
	@Override
	public void initListener(Handler handler, PosCallback callback)
	{
		QPosCallbackForwarder forwarder = new QPosCallbackForwarder(callback,
				handler);
		// The service delivers its events to the forwarder, which relays each of them to callback.
		this.service.initListener(handler, forwarder);
	}
	
	@Override
	public void sendOnlineResult(String result, boolean flag)
	{
		this.service.sendOnlineProcessResult(result);
	}
	
	public static PosDevice create(PosConfig config, Context context)
	{
		// config.toString() is called first, so a null config throws before any device is built.
		Log.v("124", config.toString());
		return new QPosDevice(context, config);
	}
	
	@Override
	public PosType getVendor()
	{
		// Always reports HAOLECHONG as the vendor.
		return PosType.HAOLECHONG;
	}
}
