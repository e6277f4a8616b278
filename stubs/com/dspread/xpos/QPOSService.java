/*
 * Stand-in for the QPOS card reader SDK's com.dspread.xpos.QPOSService (an outside library).
 * This is a stand-in, not the SDK: it keeps only the members and enum constants the plug-in
 * names; every method does nothing or returns a default. No screen asks for this reader.
 */
package com.dspread.xpos;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

public class QPOSService
{
    public enum CommunicationMode
    {
        BLUETOOTH_2Mode
    }

    public enum TransactionResult
    {
        APPROVED, TERMINATED, DECLINED, CANCEL, FALLBACK, SELECT_APP_FAIL, INVALID_ICC_DATA
    }

    public enum DoTradeResult
    {
        NONE, MCR, ICC, BAD_SWIPE, NO_RESPONSE, NOT_ICC
    }

    public enum Error
    {
        TIMEOUT, MAC_ERROR, CMD_TIMEOUT, CMD_NOT_AVAILABLE, DEVICE_RESET, UNKNOWN, DEVICE_BUSY,
        INPUT_INVALID_FORMAT, EMV_APP_CFG_ERROR, EMV_CAPK_CFG_ERROR, COMM_ERROR
    }

    public enum UpdateInformationResult
    {
        UPDATE_SUCCESS, UPDATE_FAIL
    }

    public enum Display
    {
    }

    public enum EmvOption
    {
        START
    }

    public enum CardTradeMode
    {
        UNALLOWED_LOW_TRADE
    }

    public enum TransactionType
    {
    }

    public interface QPOSServiceListener
    {
        void onDoTradeResult(DoTradeResult result, Hashtable decodeData);

        void onRequestTime();

        void onRequestTransactionLog(String status);

        void onRequestTransactionResult(TransactionResult result);

        void onRequestWaitingUser();

        void onReturnApduResult(boolean isSuccess, String apdu, int length);

        void onReturnGetPinResult(Hashtable pinData);

        void onReturnPowerOffIccResult(boolean isSuccess);

        void onReturnPowerOnIccResult(boolean isSuccess, String data, String extra, int length);

        void onReturnReversalData(String tlv);

        void onQposIdResult(Hashtable posId);

        void onQposInfoResult(Hashtable posInfoData);

        void onRequestBatchData(String tlv);

        void onRequestDisplay(Display displayMsg);

        void onRequestFinalConfirm();

        void onRequestIsServerConnected();

        void onRequestNoQposDetected();

        void onRequestOnlineProcess(String tlv);

        void onRequestQposConnected();

        void onRequestQposDisconnected();

        void onRequestSelectEmvApp(ArrayList appList);

        void onRequestSetAmount();

        void onError(Error errorState);

        void onBluetoothBondFailed();

        void onBluetoothBondTimeout();

        void onBluetoothBonded();

        void onBluetoothBonding();

        void onGetCardNoResult(String cardNo);

        void onGetPosComm(int mod, String amount, String posid);

        void onLcdShowCustomDisplay(boolean isSuccess);

        void onPinKey_TDES_Result(String encPin);

        void onRequestCalculateMac(String calMac);

        void onRequestSetPin();

        void onRequestSignatureResult(byte[] signature);

        void onRequestUpdateWorkKeyResult(UpdateInformationResult updateInformationResult);

        void onReturnBatchSendAPDUResult(LinkedHashMap getBatchSendAPDUResults);

        void onReturnCustomConfigResult(boolean isSuccess, String result);

        void onReturnDownloadRsaPublicKey(HashMap paraMap);

        void onReturnSetMasterKeyResult(boolean isSuccess);

        void onReturnSetSleepTimeResult(boolean isSuccess);

        void onReturniccCashBack(Hashtable result);

        void onUpdateMasterKeyResult(boolean isSuccess, Hashtable result);

        void onUpdatePosFirmwareResult(UpdateInformationResult updateInformationResult);
    }

    public static QPOSService getInstance(CommunicationMode mode)
    {
        return new QPOSService();
    }

    public void setConext(Context context)
    {
    }

    public void initListener(Handler handler, QPOSServiceListener listener)
    {
    }

    public void connectBT(String blueToothAddress)
    {
    }

    public void disconnectBT()
    {
    }

    public void udpateWorkKey(String pik, String pikCheck, String trk, String trkCheck, String mak, String makCheck)
    {
    }

    public void setMasterKey(String key, String checkValue)
    {
    }

    public void calcMacDouble(String macData)
    {
    }

    public void calcMacDoubleNoCheck(String macData, int keyIndex, int delay)
    {
    }

    public void setCardTradeMode(CardTradeMode mode)
    {
    }

    public void doTrade(int timeout)
    {
    }

    public void doEmvApp(EmvOption option)
    {
    }

    public void isServerConnected(boolean isConnected)
    {
    }

    public Hashtable anlysEmvIccData(String tlv)
    {
        return null;
    }

    public void getQposId()
    {
    }

    public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType)
    {
    }

    public void sendTime(String terminalTime)
    {
    }

    public void sendOnlineProcessResult(String tlv)
    {
    }
}
