/*
 * Runs one card payment through a Bluetooth card reader. onCreate reads the amount, order numbers
 * and payment type, then connects to a known reader address or discovers one. Helper callbacks and
 * tasks call the package-private methods in turn: startSign stamps localTime, handleResponse
 * stores keyInfo and loads work keys, sendCardData asks the reader for a MAC, and submitPayment or
 * reverseTrade sends the trade. Signing must therefore come before those steps, because they read
 * keyInfo and localTime. progressDialog and statusView show the current step, and at most one
 * promptDialog is open at a time, since each show method closes the previous one.
 */
package com.zenbevio.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dspread.xpos.QPOSService;
import com.zenbevio.cardprint.PaySessions;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.cardprint.ResourceHelper;
import com.zenbevio.config.AccountPrefs;
import com.zenbevio.device.BluetoothHelper;
import com.zenbevio.device.LoadingDialogHelper;
import com.zenbevio.dialog.DialogFactory;
import com.zenbevio.dialog.MessageDialog;
import com.zenbevio.liandi.PosCallback;
import com.zenbevio.liandi.PosDevice;
import com.zenbevio.liandi.PosFactory;
import com.zenbevio.liandi.PosType;
import com.zenbevio.model.KeyInfo;
import com.zenbevio.model.OrderInfo;
import com.zenbevio.model.PaySession;
import com.zenbevio.model.PayResult;
import com.zenbevio.task.NotifyBusinessTask;
import com.zenbevio.task.VerifyTmkTask;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SwipingCardNFC extends BaseActivity {

    /**
     * Constants
     */
    private static final String TIME_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Format for timeStamp, 14 digits from year to second, set once in onCreate and sent by
     * submitPayment.
     */
    private static final String TIME_COMPACT_PATTERN = "yyyyMMddHHmmss";
    /**
     * handleResponse branches on these reply codes: "00" loads the work keys, "02" signs again,
     * "09" starts a TMK update and "06" waits for the waitApplePay trade.
     */
    private static final String RESPONSE_SUCCESS = "00";
    private static final String RESPONSE_SIGN_REQUIRED = "02";
    private static final String RESPONSE_TMK_UPDATE = "09";
    private static final String RESPONSE_APPLEPAY_WAIT = "06";

    // UI references
    private ImageView cardImageView;
    private TextView buttonNameView;
    /**
     * Taken from LoadingDialogHelper.msgView after the loading dialog is built. It stays null
     * until connectDevice or startBluetoothDiscovery runs, and every status update depends on it.
     */
    private TextView statusView;
    private TextView moneyView;
    /**
     * Package-private so helper callbacks can reach it. It is built once by connectDevice or
     * startBluetoothDiscovery, and reverseTrade replaces it with a new one.
     */
    Dialog progressDialog;

    // Data fields
    KeyInfo keyInfo;
    String terminalId;
    String deviceVersion;
    /**
     * When null, submitPayment sends token flag "02" instead of "01".
     */
    String pinBlock;
    OrderInfo merchantInfo;
    String swipMoney;
    private String swipNfcType;
    String swipOrder;
    String extraInfo;
    private String cardTrack;
    /**
     * Six-character time set by startSign and sent with the MAC input, the payment and the
     * reversal.
     */
    private String localTime;
    private String cardNumber;
    /**
     * Default to empty strings so submitPayment never sends null for these two values.
     */
    String cardSerial = "";
    String extraData = "";
    String tmkVersion;
    String channelOrder;
    /**
     * Comes from the POS_ADDRESS extra or the saved posMac, and connectDevice passes it to the
     * reader.
     */
    String posAddress = "";

    // Status fields
    private String payMode = "3";
    String posSerial;
    String tradeMac;
    private String timeStamp;

    /**
     * Registered by startBluetoothDiscovery. releaseResources unregisters it and clears it, so a
     * second release skips the unregister call.
     */
    private BroadcastReceiver discoveryReceiver;
    private PosCallback posListener;
    PosDevice posDevice;
    /**
     * Each show method closes the current one first, so only the newest prompt stays open.
     */
    MessageDialog promptDialog;

    /**
     * handleResponse signs again only while this is below 3.
     */
    int signRetryCount = 0;
    int retryCount = 0;

    /**
     * Cleared by onCreate when no reader address is saved and discovery is started instead.
     */
    boolean useDiscovery = true;

    static BluetoothAdapter bluetoothAdapter = null;
    /**
     * Looked up by callingPid in onCreate. returnResult reports a failure to it only when it is
     * non-null.
     */
    PaySession paySession;
    String errorCode = "0002";
    String amountInCents, errorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(this, "ll_casher_swiping_card"));

        // May be null, which is why returnResult checks it.
        paySession = PaySessions.getSession(callingPid);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable() only starts turning the radio on, so the connect or discovery below can begin
        // before Bluetooth is on.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        merchantInfo = AccountPrefs.getAccount(this);
        swipMoney = getIntent().getStringExtra("SWIP_MONEY");
        swipOrder = getIntent().getStringExtra("SWIP_ORDER");
        channelOrder = getIntent().getStringExtra("CHANNEL_ORDER");
        swipNfcType = getIntent().getStringExtra("SWIPNFC_TYPE");
        // Requires the SWIPNFC_TYPE extra. The value "7" switches the title here and the card
        // image in initViews.
        if (swipNfcType.equals("7")) {
            setTitle(ResourceHelper.getStringId(this, "ll_title_swiping_applepay"));
        }

        // Runs after swipMoney and swipNfcType are read, because initViews displays both.
        initViews();

        Date date = new Date();
        SimpleDateFormat compactFormat = new SimpleDateFormat(TIME_COMPACT_PATTERN);
        this.timeStamp = compactFormat.format(date);

        // For bindType "0" the reader address comes from the intent. Otherwise the saved posMac is
        // used, and when it is empty the reader is found by discovery.
        if (merchantInfo.bindType.equals("0")) {
            posAddress = getIntent().getStringExtra("POS_ADDRESS");
            connectDevice();
        } else {
            if (merchantInfo.posMac.equals("")) {
                useDiscovery = false;
                startBluetoothDiscovery();
            } else {
                posAddress = merchantInfo.posMac;
                connectDevice();
            }
        }
    }

    final void connectDevice() {
        // The loading dialog is built once and reused on later connects.
        if (progressDialog == null) {
            progressDialog = LoadingDialogHelper.createLoadingDialog(this, getString(ResourceHelper.getStringId(this, "ll_swiping_cont_bt")));
        }
        progressDialog.show();
        statusView = LoadingDialogHelper.msgView;

        // The reader object and its NfcReaderCallback listener are created once. A later connect
        // reuses them and only reconnects to posAddress.
        if (posDevice == null) {
            posListener = new NfcReaderCallback(this);
            posDevice = PosFactory.create(PosType.LIANDI, this, posListener);
        }

        posDevice.connectBluetooth(posAddress);
    }

    /**
     * Sets localTime, which sendCardData, reverseTrade and submitPayment send later, so signing
     * must happen before them.
     */
    final void startSign(String flag) {
        Date date = new Date();
        SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT_PATTERN);
        String formattedTime = timeFormat.format(date).replace(":", "");
        // For example, a time of 14:05:09 becomes "...140509" once the colons are removed, and its
        // last six characters "140509" become localTime.
        localTime = formattedTime.substring(formattedTime.length() - 6, formattedTime.length());
        statusView.setText(getString(ResourceHelper.getStringId(this, "ll_swiping_sign")));
        // NfcSignCallback takes its arguments by position. handleResponse passes flag "2" when the
        // reply asks for a new sign-in.
        new NfcSignCallback(this, this, flag).execute("0020", terminalId, " ", " ", "0002", "2", flag, localTime);
    }

    private void initViews() {
        cardImageView = findViewById(ResourceHelper.getViewId(this, "ll_casher_swiping_image"));
        if (swipNfcType.equals("7")) {
            cardImageView.setImageResource(ResourceHelper.getDrawableId(this, "ll_swiping_card_applepay"));
        }
        moneyView = findViewById(ResourceHelper.getViewId(this, "ll_casher_swiping_money"));
        // Shows swipMoney through PrintHelper.formatAmount.
        moneyView.setText(PrintHelper.formatAmount(swipMoney));
        buttonNameView = findViewById(ResourceHelper.getViewId(this, "ll_casher_btname"));
        buttonNameView.setText(merchantInfo.mposId);
    }

    /**
     * Requires keyInfo and localTime from the sign-in step. The MAC input is a plain
     * concatenation in this fixed order, so reordering changes the MAC.
     */
    final void sendCardData(int cardType, String encryptedData, String trackData, String ksn, String deviceInfo) {
        // Process track data — replace padding/separator characters
        String processedData = "";
        // Removes every 'F' first, then turns every 'D' into '='. For example, "1234D5678F"
        // becomes "1234=5678". When trackData is null, cardTrack and cardNumber keep their previous
        // values.
        if (trackData != null) {
            processedData = trackData.replace("F", "").replace("D", "=");
            cardTrack = processedData;
        }

        // Builds the MAC input: card number, cleaned track, ksn, encrypted data, amount, serial
        // ID, localTime, batch number and card type.
        StringBuilder signBuilder = new StringBuilder();
        // cardNumber is the part before the first '=', for example "1234" from "1234=5678". A leading
        // '=' or a missing '=' leaves cardNumber unchanged.
        if (processedData.length() > 1 && processedData.indexOf("=") > 0) {
            cardNumber = processedData.substring(0, processedData.indexOf("="));
            signBuilder.append(cardNumber);
        } else {
            signBuilder.append("");
        }
        // The card number is followed by the whole track, so it appears twice. For example, "1234"
        // then "1234=5678" gives "12341234=5678".
        signBuilder.append(processedData);
        // A null ksn adds nothing, so a reader without a ksn still gets a MAC.
        signBuilder.append(ksn == null ? "" : ksn);
        signBuilder.append(encryptedData);
        signBuilder.append(swipMoney);
        signBuilder.append(keyInfo.tserialID);
        signBuilder.append(localTime);
        signBuilder.append(keyInfo.lotNum);
        // cardType is appended as decimal digits.
        signBuilder.append(cardType);

        // The joined string is turned into bytes with the platform default charset. calcMac hands
        // the result to the reader and returns nothing here.
        String mac = PrintHelper.computeXorMac8(signBuilder.toString().getBytes());
        posDevice.calcMac(mac);
    }

    final void waitApplePay() {
        if (progressDialog != null) {
            progressDialog.show();
        }
        // Sets the status text even when there is no reader, so statusView must already exist.
        statusView.setText(getString(ResourceHelper.getStringId(this, "ll_swiping_wait_applepay")));
        // The trade mode is set before doTrade, and both are skipped when no reader was created.
        if (posDevice != null) {
            posDevice.setCardTradeMode(QPOSService.CardTradeMode.UNALLOWED_LOW_TRADE);
            posDevice.doTrade(180, 1);
        }
    }

    /**
     * Used by showToastAndNext for every action except 2. The dialog and the reader are each
     * closed only if they exist.
     */
    private void dismissAndFinish() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (posDevice != null) {
            posDevice.disconnect();
        }
        finish();
    }

    final void createOrderNum() {
        // Expects progressDialog and statusView to exist from an earlier connect or discovery.
        progressDialog.show();
        statusView.setText(ResourceHelper.getStringId(this, "ll_casher_create_num"));
        new NfcCreateOrderTask(this, this).execute(merchantInfo.oidGoodsOrder, "7");
    }

    private void showCancelDialog(String message) {
        // Closes the progress dialog and any earlier prompt, so only this prompt stays on screen.
        dismissDialog();
        PrintHelper.dismissDialog(promptDialog);
        promptDialog = DialogFactory.showDialog(this, message, new NfcCancelListener(this), ResourceHelper.getStringId(this, "ll_dialog_cancel"), new NfcPayAgainListener(this), ResourceHelper.getStringId(this, "ll_dialog_again_pay"));
        // Touching outside cannot close the prompt, so the user must pick cancel or pay again.
        promptDialog.setCanceledOnTouchOutside(false);
    }

    final void handleError(String code, String message) {
        // Whatever the code, the user gets showCancelDialog with the given message.
        if (code.equals("1000") || code.equals("1001") || code.equals("1002") || code.equals("500199")) {
            showCancelDialog(message);
        } else {
            showCancelDialog(message);
        }
    }

    final void queryPosInfo() {
        // Reads keyInfo, so it must run after sign-in.
        new VerifyTmkTask(this).execute("0040", keyInfo.tserialID, tmkVersion);
    }

    private BroadcastReceiver createReceiver() {
        return new NfcDiscoveryReceiver(this);
    }

    final void startBluetoothDiscovery() {
        if (progressDialog == null) {
            progressDialog = LoadingDialogHelper.createLoadingDialog(this, getString(ResourceHelper.getStringId(this, "ll_swiping_cont_bt")));
        }
        progressDialog.show();
        statusView = LoadingDialogHelper.msgView;

        // Listens for found devices, the end of discovery and adapter state changes.
        // NfcDiscoveryReceiver handles all three.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        discoveryReceiver = createReceiver();
        // Kept in a field so releaseResources can unregister it.
        registerReceiver(discoveryReceiver, filter);
        // While enable() is still turning the radio on, the receiver starts discovery once it is on.
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.startDiscovery();
        }
    }

    @Override
    protected void onDestroy() {
        // releaseResources also calls finish, which has no effect once the activity is already
        // being destroyed.
        releaseResources();
        super.onDestroy();
    }

    final void releaseResources() {
        // Each step checks first, so releaseResources can run from the back key and again from
        // onDestroy.
        if (posDevice != null) {
            posDevice.disconnect();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (BluetoothHelper.getInstance().getAdapter() != null && BluetoothHelper.getInstance().getAdapter().isDiscovering()) {
            BluetoothHelper.getInstance().cancelDiscovery();
        }
        if (discoveryReceiver != null) {
            unregisterReceiver(discoveryReceiver);
            discoveryReceiver = null;
        }
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
        finish();
    }

    final void bindReader() {
        new NfcBindCallback(this, this).execute(merchantInfo.mposId, "1", posAddress, merchantInfo.userLogin, merchantInfo.oidTrader);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key releases the reader and dialogs, then the normal key handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            releaseResources();
        }
        return super.onKeyDown(keyCode, event);
    }

    final void payWithApplePay() {
        // Expects progressDialog and statusView to be set.
        progressDialog.show();
        statusView.setText(getString(ResourceHelper.getStringId(this, "ll_casher_applepay")));
        submitPayment();
    }

    final void reverseTrade(String flag) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The old dialog is closed and a new one is built with the reversal text. statusView is
        // not taken again here.
        progressDialog = LoadingDialogHelper.createLoadingDialog(this, getString(ResourceHelper.getStringId(this, "ll_casher_chongzheng")));
        progressDialog.show();
        // The arguments are positional and read keyInfo and localTime, so sign-in must have
        // happened.
        new NfcReversalCallback(this, this).execute(swipOrder, keyInfo.lotNum, localTime, keyInfo.terminalCode, swipMoney, keyInfo.merchantCode, channelOrder, flag);
    }

    /**
     * Reports PayResult.PAY_FAILED to the session from PaySessions, if one was loaded.
     */
    final void returnResult() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (paySession != null) {
            paySession.setResult(new PayResult(PayResult.PAY_FAILED));
        }
    }

    public void disconnectAndFinish() {
        // Calls disconnect without a null check, so posDevice must already exist.
        posDevice.disconnect();
        finish();
    }

    final void showErrorDialog(String stringKey) {
        dismissDialog();
        PrintHelper.dismissDialog(promptDialog);
        // stringKey is a string resource name. Cancel goes to NfcErrorCancelListener and OK goes
        // to NfcRetryListener.
        promptDialog = DialogFactory.showDialog(this, getString(ResourceHelper.getStringId(this, stringKey)), new NfcErrorCancelListener(this), ResourceHelper.getStringId(this, "ll_dialog_cancel"), new NfcRetryListener(this), ResourceHelper.getStringId(this, "ll_dialog_ok_btn"));
        promptDialog.setCanceledOnTouchOutside(false);
    }

    final void showOpenPosDialog() {
        dismissDialog();
        PrintHelper.dismissDialog(promptDialog);
        // A single-button prompt with NfcDismissListener. showOpenPosPrompt shows the same text
        // with NfcCloseListener.
        promptDialog = DialogFactory.showDialog(this, getString(ResourceHelper.getStringId(this, "ll_swiping_to_open_pos")), null, new NfcDismissListener(this));
        promptDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Stores the sign-in reply as keyInfo. Terminal, merchant, batch and trace numbers are
     * read from it in later steps.
     */
    final void handleResponse(KeyInfo key) {
        this.keyInfo = key;
        String respCode = key.resCode;

        if (respCode.equals(RESPONSE_SUCCESS)) {
            // The LIANDI reader takes the check values as they arrive. Other readers get each
            // check value padded to 16 characters with PrintHelper.zeroPadding, so an 8-character
            // pkcv gets zeroPadding(8).
            if (posDevice.getVendor() == PosType.LIANDI) {
                posDevice.updateWorkKey(key.tpk, key.pkcv, key.tpk, key.pkcv, key.tak, key.akcv);
            } else {
                posDevice.updateWorkKey(key.tpk, key.pkcv + PrintHelper.zeroPadding(16 - key.pkcv.length()), key.tpk, key.pkcv + PrintHelper.zeroPadding(16 - key.pkcv.length()), key.tak, key.akcv + PrintHelper.zeroPadding(16 - key.akcv.length()));
            }
        } else if (respCode.equals(RESPONSE_SIGN_REQUIRED)) {
            // Below three tries, sign-in runs again with flag "2". After that, a toast is shown
            // and the screen closes.
            if (signRetryCount < 3) {
                startSign("2");
            } else {
                Toast.makeText(this, getString(ResourceHelper.getStringId(this, "ll_swiping_sign_over")), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (respCode.equals(RESPONSE_TMK_UPDATE)) {
            // Starts a TMK update using the terminal and merchant codes from this reply.
            new NfcTmkUpdateCallback(this, this).execute("0030", terminalId, key.merchantCode, "0002", key.terminalCode, "2");
        } else if (respCode.equals(RESPONSE_APPLEPAY_WAIT)) {
            waitApplePay();
        } else {
            // Any other code ends the payment: a toast, the dialog closed, then finish.
            Toast.makeText(this, getString(ResourceHelper.getStringId(this, "ll_swiping_sign_fail")), Toast.LENGTH_SHORT).show();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            finish();
        }
    }

    final void showOpenPosPrompt() {
        dismissDialog();
        PrintHelper.dismissDialog(promptDialog);
        promptDialog = DialogFactory.showDialog(this, getString(ResourceHelper.getStringId(this, "ll_swiping_to_open_pos")), null, new NfcCloseListener(this));
        promptDialog.setCanceledOnTouchOutside(false);
    }

    final void showPosOverDialog() {
        dismissDialog();
        PrintHelper.dismissDialog(promptDialog);
        // Cancel goes to NfcFinishListener, and the other button goes to CallHotlineListener.
        promptDialog = DialogFactory.showDialog(this, getString(ResourceHelper.getStringId(this, "ll_swiping_pos_over")), new NfcFinishListener(this), ResourceHelper.getStringId(this, "ll_dialog_cancel"), new CallHotlineListener(this), ResourceHelper.getStringId(this, "ll_dialog_to_call"));
        promptDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Needs keyInfo and localTime. Arguments are positional, so their order must match what
     * NfcPayCallback expects.
     */
    private void submitPayment() {
        String tokenFlag;
        // A captured PIN block selects "01". Without one, "02" is sent and pinBlock goes out as
        // null.
        if (pinBlock != null) {
            tokenFlag = "01";
        } else {
            tokenFlag = "02";
        }
        // NfcPayCallback reads these by position. cardNumber and cardTrack keep whatever
        // sendCardData last set, which is null if it never set them.
        new NfcPayCallback(this, this).execute("0200", swipMoney, localTime, tokenFlag, "00", "06", keyInfo.lotNum, pinBlock, "0", timeStamp, "1", "0", keyInfo.terminalCode, keyInfo.merchantCode, keyInfo.tserialID, payMode, tradeMac, swipOrder, terminalId, "Android", cardNumber, cardTrack, cardSerial, extraData, merchantInfo.userLogin, channelOrder, merchantInfo.account, "LLusersign.png", extraInfo);
    }

    final void dismissDialog() {
        // Closes only the progress dialog. promptDialog is left open.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    final void startVerify() {
        // Sends the business notification for swipOrder, then starts NfcPrintCallback for the same
        // order.
        queryOrderDetail();
        new NfcPrintCallback(this, this, ResourceHelper.getStringId(this, "ll_verifypattern_msg")).execute(swipOrder, "");
    }

    private void queryOrderDetail() {
        new NotifyBusinessTask(this).execute(swipOrder);
    }

    final void showPrintFailDialog() {
        // Unlike the other prompts, this one leaves the progress dialog as it is.
        PrintHelper.dismissDialog(promptDialog);
        // Shows a fixed text message with one button handled by NfcPrintFallbackListener.
        promptDialog = DialogFactory.showDialog(this, "交易成功，签购单打印失败", null, new NfcPrintFallbackListener(this));
        promptDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Action 2 disconnects without closing dialogs and
     * expects posDevice to be set. Any other action closes the dialog and disconnects only if a
     * device exists.
     */
    final void showToastAndNext(String stringKey, int action) {
        // The toast is shown before finishing, so it stays visible after the activity closes.
        Toast.makeText(this, getString(ResourceHelper.getStringId(this, stringKey)), Toast.LENGTH_LONG).show();
        if (action == 2) {
            disconnectAndFinish();
        } else {
            dismissAndFinish();
        }
    }
}
