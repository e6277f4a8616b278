/*
 * Implements PosDevice for the reader returned by LandiMPos.getInstance. Most operations start one
 * reader call and pass it a new listener, which later reports to the PosCallback stored by
 * initListener. Listeners reach shared state through the package fields reader, callback, amount
 * and editor. Card flows start at doTrade (waitingCard), startListening (qpbocStartTrade) or
 * doEmvApp (startPBOC). Work keys load in a chain: PIN key first, then MAC key.
 */
package com.zenbevio.liandi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.dspread.xpos.QPOSService.CardTradeMode;
import com.dspread.xpos.QPOSService.EmvOption;
import com.landi.android.mpos.reader.LandiMPos;
import com.landi.android.mpos.reader.model.PBOCOnlineData;
import com.landi.android.mpos.reader.model.StartPBOCParam;
import com.landi.mpos.reader.BasicReaderListeners;
import com.landi.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.pos.util.HexConverter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class LianDiServiceAdapter implements PosDevice
{
    @Override
    public void setContext(Context ctx)
    {
        this.context = ctx;
    }
    
    LandiMPos reader;
    
    OpenDeviceAdapter listener;
    /**
     * Set only by initListener. Every listener reports through it, so it must be set before any
     * reader operation, or the first result throws NullPointerException.
     */
    PosCallback callback;
    /**
     * Zero-padded amount written by setAmount and read by doTrade, doEmvApp, startListening and
     * both PIN steps; null until setAmount runs.
     */
    String amount;
    
    private Context context;
    
    /** 共享存储对象 */
    private SharedPreferences prefs = null;
    /** 共享存储编辑器 */
    SharedPreferences.Editor editor = null;
    
    public LianDiServiceAdapter(Context ctx, OpenDeviceAdapter listener)
    {
        this.reader = LandiMPos.getInstance(ctx);
        this.context = ctx;
        this.listener = listener;
        
        // OnlineDataListener writes approved card data into these preferences through editor,
        // under key tlv.
        this.prefs = ctx.getSharedPreferences("TLV_CONTENT", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }
    
    public static PosDevice create(PosConfig posConfig, Context ctx, OpenDeviceAdapter listener)
    {
        // posConfig is not read; every call yields a new adapter for the given context and
        // listener.
        return new LianDiServiceAdapter(ctx, listener);
    }
    
    @Override
    public PosType getVendor()
    {
        return PosType.LIANDI;
    }
    
    @Override
    public void setServerConnected(boolean serverConnected)
    {
        
    }
    
    @Override
    public void initListener(Handler handler, PosCallback posCallback)
    {
        
        // handler is not read; only the callback is kept.
        this.callback = posCallback;
    }
    
    @Override
    public void connectBluetooth(String address)
    {
        try
        {
            // The catch only covers creating and starting the thread, not failures inside
            // openDevice.
            new Thread(new ConnectTask(this,address)).start();
        }
        catch (Exception e)
        {
            Log.e("LianDiServiceAdapter", "connect error!", e);
        }
    }
    
    @Override
    public void setCardTradeMode(CardTradeMode mode)
    {

    }
    
    /**
     * Only pinKey + pinCheck form the PIN key. PinKeyLoadListener joins macKey + macCheck into
     * the MAC key and loads it only after the PIN key succeeds. trackKey and trackCheck are not read.
     */
    @Override
    public void updateWorkKey(String pinKey, String pinCheck, String trackKey, String trackCheck, String macKey, String macCheck)
    {
        String pinKeyAndCheck = pinKey + pinCheck;
        
        byte[] pik = HexConverter.hexToBytes(pinKeyAndCheck);
        
        byte keyAlg = 0;
        PinKeyLoadListener pinKeyListener = new PinKeyLoadListener(this, macKey, macCheck);
        // The callback hears UPDATE_FAIL from whichever load fails first, or UPDATE_SUCCESS once
        // the MAC key has also loaded.
        this.reader.loadPinKey(keyAlg, pik, pinKeyListener);
        
    }
    
    @Override
    public void setMasterKey(String masterKey1, String masterKey2)
    {
        // The two halves are joined in order as text before the hex conversion;
        // MasterKeyLoadListener reports the result as a boolean.
        String masterKey = masterKey1 + masterKey2;
        
        byte[] keyBytes = HexConverter.hexToBytes(masterKey);
        
        byte keyAlg = 0;
        this.reader.loadMasterKey(keyAlg, keyBytes, new MasterKeyLoadListener(this));
    }
    
    @Override
    public void calcMac(String macData)
    {
        byte[] lrc = HexConverter.hexToBytes(macData);
        
        this.reader.calculateMac(lrc, new CalcMacResultListener(this));
    }
    
    /**
     * keyID and macLen are not read. As with calcMac, a failure here ends the trade as DECLINED.
     */
    @Override
    public void calcMacNoCheck(String macData, int keyID, int macLen)
    {
        byte[] lrc = HexConverter.hexToBytes(macData);
        this.reader.calculateMac(lrc, new CalcMacNoCheckListener(this));
    }
    
    /**
     * 相关参数说明：
     * 
     * timeout：等待刷卡的超时时间
     * type：刷卡模式（2.磁、IC和RF卡均可刷卡，其他值只等待RF卡）
     * 
     */
    @Override
    public void doTrade(int timeout, int type)
    {
        // requestSetAmount comes first so the callback can supply the amount. this.amount is read
        // only after it returns, so an amount set later is not used, and one never set is null.
        this.callback.requestSetAmount();
        
        BasicReaderListeners.WaitCardType cardType = null;
        String amount = this.amount;
        
        if (type == 2)
        {
            cardType = BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD_RFCARD;
        }
        else
        {
            cardType = BasicReaderListeners.WaitCardType.RF_CARD;
        }
        
        String prompt = "";
        
        WaitingCardListener waitingCardListener = new WaitingCardListener(this);
        this.reader.waitingCard(cardType, amount, prompt, timeout, waitingCardListener);
    }
    
    /**
     * 从2磁道数据取出卡号，补足或截取为16位
     */
    final String extractCardNumber(String track2)
    {
        String cardNo = "";
        // Only digits before the first '=' form the number. With no '=', with '=' at position 0,
        // or with input under two characters, cardNo stays empty and the result is sixteen zeros.
        // A null track2 throws.
        if (track2.length() > 1 && track2.indexOf("=") > 0)
        {
            cardNo = track2.substring(0, track2.indexOf("="));
        }
        // Short numbers get leading zeros: "12345=99" gives "12345", padded to "0000000000012345".
        if (cardNo.length() < 16)
        {
            for (int index = cardNo.length(); index < 16; index++)
            {
                cardNo = "0" + cardNo;
            }
            return cardNo;
        }
        // Long numbers keep their last 16 digits, so "1234567890123456789" becomes
        // "4567890123456789"; exactly 16 digits pass unchanged.
        cardNo = cardNo.substring(cardNo.length() - 16, cardNo.length());
        return cardNo;
    }
    
    @Override
    public void disconnect()
    {
        CloseDeviceAdapter listener = new CloseDeviceAdapter(this);
        this.reader.closeDevice(listener);
    }
    
    @Override
    public void doEmvApp(EmvOption type)
    {
        // type is not read, so every call builds the same parameters apart from the amount.
        StartPBOCParam param = new StartPBOCParam();
        
        byte tradeType = 0;
        param.setTransactionType(tradeType);
        
        String totalAmount = this.amount;
        param.setAuthorizedAmount(totalAmount);
        
        // Twelve zeros, the width setAmount pads the main amount to.
        String otherAmount = "000000000000";
        param.setOtherAmount(otherAmount);
        
        //日期 ,时间
        String date = "140611";
        String time = "204409";
        param.setDate(date);
        param.setTime(time);
        
        // Only contact cards stay allowed: magnetic and contactless cards are forbidden below, and
        // the trade is forced online.
        boolean forbidContactCard = false;
        param.setForbidContactCard(forbidContactCard);
        
        boolean forceOnline = true;
        param.setForceOnline(forceOnline);
        
        boolean forbidMagicCard = true;
        param.setForbidMagicCard(forbidMagicCard);
        
        boolean forbidContactlessCard = true;
        param.setForbidContactlessCard(forbidContactlessCard);
        
        Hashtable<String, String> result = new Hashtable<String, String>();
        // Both listeners get the same table instance, so entries put by one are visible to the
        // other for this trade.
        EmvProcessAdapter emvListener = new EmvProcessAdapter(this, result);
        PbocStartAdapter pbocListener = new PbocStartAdapter(this, result);
        this.reader.startPBOC(param, emvListener, pbocListener);
    }
    
    @Override
    public Hashtable analyzeEmvIccData(String icc)
    {
        // Null or empty input returns null, as does any parse failure below.
        if (PrintHelper.isNullOrEmptyString(icc))
        {
            return null;
        }
        try
        {
            Hashtable packageData = new Hashtable();
            JSONObject jo = new JSONObject(icc);
            Iterator<String> keys = jo.keys();
            for (; keys.hasNext();)
            {
                String key = keys.next();
                // Each value is cast to String, so a number, nested object or JSON null throws;
                // the catch then drops the whole table and returns null. For example, {"a":"1"}
                // gives a table with a mapped to 1.
                packageData.put(key, (String) jo.get(key));
            }
            
            return packageData;
        }
        catch (Exception e)
        {
            Log.e("LianDiServiceAdapter", "anlysEmvIccData error:", e);
        }
        
        return null;
    }
    
    @Override
    public void queryQposId()
    {
        DeviceInfoListener getDeviceInfoListener = new DeviceInfoListener(this);
        this.reader.getDeviceInfo(getDeviceInfoListener);
    }
    
    @Override
    public void setAmount(String amount, String cashbackAmount, String currencyCode, Object object)
    {
        // Pads with leading zeros to 12 characters: "100" becomes "000000000100", and longer
        // strings stay as they are. cashbackAmount, currencyCode and object are not read.
        String paddedAmount = amount;
        for (int index = amount.length(); index < 12; index++)
        {
            paddedAmount = "0" + paddedAmount;
        }
        
        this.amount = paddedAmount;
    }
    
    @Override
    public void sendTime(String time)
    {
        
    }
    
    @Override
    public void startListening()
    {
        MPosQPBOCStartTradeParameter param = new MPosQPBOCStartTradeParameter();
        
        byte tradeType = 0;
        param.setTradeType(tradeType);
        
        String totalAmount = this.amount;
        param.setTradeAmount(totalAmount);
        
        String otherAmount = "000000000000";
        param.setOtherAmount(otherAmount);
        
        //日期 ,时间
        String date = "140611";
        String time = "204409";
        param.setDate(date);
        param.setTime(time);
        
        QpbocStartListener listenerQpbocStart = new QpbocStartListener(this);
        this.reader.qpbocStartTrade(param, listenerQpbocStart);
    }
    
    @Override
    public void requestSignature(String data)
    {
        byte format = 112;
        // data becomes bytes in the platform default charset; the reply goes to SignImageListener.
        this.reader.getSignImage(data.getBytes(), format, new SignImageListener(this));
    }
    
    @Override
    public void sendOnlineResult(String str, boolean isSuccess)
    {
        PBOCOnlineData pbocOnlineData = new PBOCOnlineData();
        
        // The whole host response, hex-decoded, goes to the reader as online data.
        byte[] data = HexConverter.hexToBytes(str);
        pbocOnlineData.setOnlineData(data);
        
        //Tag '8A' - Auth Resp Code
        if (str.contains("8A023035"))
        {
            // Only that exact upper-case substring, found anywhere in str, gives code byte 01;
            // everything else, lower-case hex included, gives 00.
            byte[] value = HexConverter.hexToBytes("01");
            pbocOnlineData.setAuthRespCode(value);
        }
        else
        {
            byte[] value = HexConverter.hexToBytes("00");
            pbocOnlineData.setAuthRespCode(value);
        }
        
        OnlineDataListener onlineDataListener = new OnlineDataListener(this);
        this.reader.onlineDataProcess(pbocOnlineData, onlineDataListener);
    }

    /**
     * text goes to craeteQrcodImage with mode byte 'p'; size is not read.
     */
    @Override
    public void showQrCode(String text, String size)
    {
        byte mode = 'p';

        this.reader.craeteQrcodImage(text, mode, new QrCodeListener(this));
    }
    
    @Override
    public void printSlip(ArrayList lines)
    {
        // Both values are fixed for every slip; PrintListener maps the outcome.
        int timeout = 180;
        int i = 2;
        this.reader.printSlip(i, lines, timeout, new PrintListener(this));
    }
}
