/*
 * Stand-in for the card reader SDK's com.landi.mpos.reader.BasicReaderListeners (an outside
 * library): the reader's listener interfaces and the card/wait kinds the plug-in uses. This is a
 * stand-in with only the members the plug-in names.
 */
package com.landi.mpos.reader;

import com.landi.mpos.reader.model.MPosDeviceInfo;
import com.landi.mpos.reader.model.MPosEMVProcessResult;

/**
 * Groups the reader's callback interfaces and the card and wait kinds as nested types. Most
 * listeners pair an onError taking a code and text with one success callback that carries that
 * call's result; the open and close listeners take no error code, and the card-wait listener also
 * gets progress messages.
 */
public class BasicReaderListeners
{
    /** What waitingCard waits for. */
    public enum WaitCardType
    {
        MAGNETIC_IC_CARD_RFCARD, RF_CARD
    }

    /** The card that waitingCard found. */
    public enum CardType
    {
        MAGNETIC_CARD, IC_CARD, RF_CARD
    }

    /** How a contactless trade started; the stand-in's card always goes online. */
    public enum QpbocStartTrade
    {
        ONLINE
    }

    public interface OpenDeviceListener
    {
        void openSucc();

        void openFail();
    }

    public interface CloseDeviceListener
    {
        void closeSucc();
    }

    public interface GetDeviceInfoListener
    {
        void onError(int errorCode, String des);

        void onGetDeviceInfoSucc(MPosDeviceInfo mposDeviceInfo);
    }

    public interface LoadMasterKeyListener
    {
        void onError(int errorCode, String des);

        void onLoadMasterKeySucc();
    }

    public interface LoadPinKeyListener
    {
        void onError(int errorCode, String des);

        void onLoadPinKeySucc();
    }

    public interface LoadMacKeyListener
    {
        void onError(int errorCode, String des);

        void onLoadMacKeySucc();
    }

    public interface CalcMacListener
    {
        void onError(int errorCode, String des);

        void onCalcMacSucc(byte[] data);
    }

    public interface WaitingCardListener
    {
        void onError(int errorCode, String des);

        void onProgressMsg(String info);

        void onWaitingCardSucc(CardType type);
    }

    public interface GetTrackDataPlainListener
    {
        void onError(int errorCode, String des);

        void onGetTrackDataPlainSucc(String track1, String track2, String track3);
    }

    public interface AddAidListener
    {
        void onError(int errorCode, String des);

        void onAddAidSucc();
    }

    public interface InputPinListener
    {
        void onError(int errorCode, String des);

        void onInputPinSucc(byte[] pinBlock);
    }

    public interface EMVProcessListener
    {
        void onError(int code, String message);

        void onEMVProcessSucc(MPosEMVProcessResult result);
    }

    public interface QpbocStartListener
    {
        void onError(int errorCode, String des);

        void onQpbocStartSucc(QpbocStartTrade trade, String plain, String cardNo, String encTrack2,
                String randomNumber, String pin, String sessionKey);
    }

    public interface GetSignImageListener
    {
        void onError(int errorCode, String des);

        void onGetSignImageSucc(byte[] signData);
    }

    public interface CreateQrCodeImageListener
    {
        void onError(int errorCode, String des);

        void onCreateQrCodeImageSucc();
    }

    public interface PrintListener
    {
        void onError(int errorCode, String des);

        void onPrintSucc();
    }
}
