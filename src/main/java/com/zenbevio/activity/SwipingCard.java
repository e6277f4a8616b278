/*
 * Runs a card payment on a Bluetooth POS reader: connect, sign in, read the card, compute a MAC,
 * submit the trade, then send stored TLV data with the order. onCreate turns Bluetooth on, reads
 * the amount and order numbers from the Intent, and either connects straight to a known reader
 * address or starts discovery. The steps pass data through fields rather than return values.
 * startSign sets shortTime, handleSignResult sets keyInfo, and sendCardData sets swipeMode,
 * trackInfo and cardNumber; the submit methods read all of these, so they only work after those
 * steps. statusText and progressDialog come from initCardReader or startBluetoothDiscovery, which
 * must run before any step that writes status text.
 */
package com.zenbevio.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dspread.xpos.QPOSService.CardTradeMode;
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

public class SwipingCard extends BaseActivity {
	// widgets
	private ImageView cardImage;
	private TextView moneyView, btnNameView;
	/**
	 * Points at LoadingDialogHelper.msgView, so status messages appear in the loading dialog.
	 */
	TextView statusText;
	/**
	 * Created lazily by initCardReader or startBluetoothDiscovery and replaced by reverseTrade.
	 * createOrderNum and startTrading show it and expect it to exist.
	 */
	Dialog progressDialog;
	/**
	 * The current message dialog. Every dialog method passes the old one to
	 * PrintHelper.dismissDialog before replacing it.
	 */
	MessageDialog dialog;

	// data
	PaySession paySession;
	OrderInfo payInfo;

	// POS transfer data
	String money, swipeOrder, channelOrder;
	/**
	 * Set in onCreate, from either the POS_ADDRESS extra or the saved posMac, before
	 * initCardReader connects to it.
	 */
	String posAddress = "", terminalId;
	private String payType;

	// POS SDK state and listener
	static BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Created once in initCardReader and reused on later calls. It is disconnected in
	 * closeAndFinish, releaseReaderAndFinish and releaseResources.
	 */
	PosDevice cardReader;
	private PosCallback readerListener;

	/**
	 * The submit methods choose type1 by whether pinBlock is null.
	 */
	String pinBlock; // request trade need params
	/**
	 * timestamp is the 14-digit yyyyMMddHHmmss time of onCreate. shortTime is the six-digit HHmmss
	 * taken in startSign, reused for the MAC input, the trade and the reversal.
	 */
	private String timestamp, shortTime; // request trade need params
	private String cardNumber, trackInfo; // request trade need params
	/**
	 * cardSerial and extraData start empty rather than null because they are passed as they
	 * stand to the trade request.
	 */
	String cardSerial = "", extraData = "",
			tradeMac, signData, swipeType; // request trade need params
	KeyInfo keyInfo;
	String tmkVersion;
	/**
	 * Becomes "2" after a type-2 sendCardData and "1" otherwise; it selects the chip or non-chip
	 * trade callback.
	 */
	private String swipeMode;

	//to use local tlv store
    private SharedPreferences tlvPrefs = null;
    private Editor editor = null;
    
	boolean finished = false;// here mark is finished
	/**
	 * In this class only startTrading writes isTrading, and it sets it to true.
	 */
	boolean isTrading = false;//here mark is doing
	/**
	 * Starts true; onCreate clears it only on the branch that starts discovery.
	 */
	boolean useDiscovery=true;
	
	// in case this is for bluetooth discovery to binding
	private BroadcastReceiver discoveryReceiver;
	

	String typeCode = "0002";
	String tradeType;
	/**
	 * signRetryCount limits signing to 3 attempts in handleSignResult; this class only reads it.
	 */
	int signRetryCount = 0,retryCount=0;

	String amountInCents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getLayoutId(this,
				"ll_casher_swiping_card"));
		
		paySession = PaySessions.getSession(callingPid);

		payType = AccountPrefs.getAccount(this).typePay;
		if (payType.equals("1")) {
			setTitle(ResourceHelper.getStringId(this, "ll_title_swiping"));// no
																				// preauth
		} else {
			setTitle(ResourceHelper.getStringId(this, "ll_title_preauth"));
		}

		// initial Bluetooth
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// bluetoothAdapter is static, so every instance shares it, and onCreate reassigns it.
		// enable() is asynchronous, so the radio may still be off when discovery starts;
		// startBluetoothDiscovery allows for that.
		if (!bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}

		payInfo = AccountPrefs.getAccount(this);
		// These three extras match the keys SelectPayState.openSwipingCard puts.
		money = getIntent().getStringExtra("SWIP_MONEY");
		swipeOrder = getIntent().getStringExtra("SWIP_ORDER");// order
		channelOrder = getIntent().getStringExtra("CHANNEL_ORDER");

		initViews();

		// timestamp of the trade request
		Date mDate = new Date();// get system time
		SimpleDateFormat timestampFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		timestamp = timestampFormat.format(mDate);
		
		//try to binding the device
		if(payInfo.bindType.equals("0")){
			// bindType "0" takes the address from the intent. Otherwise a saved posMac is used,
			// and an empty posMac falls back to discovery.
			posAddress = getIntent().getStringExtra("POS_ADDRESS");
			initCardReader();
		}else{
			if(payInfo.posMac.equals("")){
				//here try to discovery
				useDiscovery=false;
				startBluetoothDiscovery();
			}else{
				posAddress = payInfo.posMac;
				initCardReader();
			}
		}
	}

	/**
	 * Reuses the loading dialog and the reader if they already exist, so repeated calls only
	 * reconnect to posAddress. statusText is captured here, and later status messages go through
	 * it.
	 */
	final void initCardReader() {
		if (progressDialog == null) {
			progressDialog = LoadingDialogHelper.createLoadingDialog(
					SwipingCard.this, getString(ResourceHelper.getStringId(this,"ll_swiping_cont_bt")));
		}
		progressDialog.show();

		statusText = LoadingDialogHelper.msgView;// update message
		if (cardReader == null) {
			readerListener = new SwipingCardCallback(this);
			cardReader = PosFactory.create(PosType.LIANDI, this, readerListener);
		}
		cardReader.connectBluetooth(posAddress);
	}

	final void startSign(String tmkVersion) {
		// here sign in
		Date mDate = new Date();// get system time
		SimpleDateFormat timestampFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		shortTime = timestampFormat.format(mDate).replace(":", "");
		// Example: a formatted time ending "09:05:30" loses its colons, and its last six
		// characters give shortTime "090530".
		shortTime = shortTime.substring(shortTime.length() - 6,
				shortTime.length());

		statusText.setText(getString(ResourceHelper.getStringId(this,"ll_swiping_sign")));

		// SwipingSignCallback receives tmkVersion twice, through its constructor and as the
		// seventh request argument.
		new SwipingSignCallback(this, this, tmkVersion).execute("0020", terminalId, " ", " ", "0002", "2",
				tmkVersion, shortTime);
	}

	private void initViews() {

		cardImage = (ImageView) findViewById(ResourceHelper.getViewId(this,
				"ll_casher_swiping_image"));
		cardImage.setImageResource(ResourceHelper.getDrawableId(this,
				"ll_swiping_card"));

		moneyView = (TextView) findViewById(ResourceHelper.getViewId(this,
				"ll_casher_swiping_money"));
		moneyView.setText(PrintHelper.formatAmount(money));
		
		btnNameView = (TextView) findViewById(ResourceHelper.getViewId(this,
				"ll_casher_btname"));
		btnNameView.setText(payInfo.mposId);
	}

	// when recover trans data complete
	final void sendCardData(int type, String mac, String trackData,
			String password, String nextTrans) {
		// prepare sign order

		if (trackData != null) {
			// initial trackInfo
			trackData = trackData.replace("F", "").replace("D", "=");
			// Example: track "6222D2512F" loses every 'F' and has 'D' turned into '=', giving
			// "6222=2512". That becomes trackInfo, and "6222" becomes cardNumber below.
			trackInfo = trackData;
		} else {
			// A null track is treated as empty for the MAC input but leaves trackInfo as it was.
			trackData = "";
		}

		// MAC input, in this order: card number (the track before '=', needing at least one
		// character before it), track, PIN or "", mac, money, tserialID, shortTime, lotNum,
		// nextTrans unless type is 1, then type. Reordering changes the MAC.
		StringBuilder signOrder = new StringBuilder();

		// initial cardno order
		if (trackData.length() > 1 && trackData.indexOf("=") > 0) {
			// When this test fails, nothing is appended and cardNumber keeps any earlier value.
			cardNumber = trackData.substring(0, trackData.indexOf("="));
			signOrder.append(cardNumber);
		} else {
			signOrder.append("");
		}

		signOrder.append(trackData);// here set track ,maybe empty
		password = password == null ? "" : password;
		signOrder.append(password);
		signOrder.append(mac);
		signOrder.append(money);
		signOrder.append(keyInfo.tserialID);
		signOrder.append(shortTime);
		signOrder.append(keyInfo.lotNum);
		// Example: type 2 with a null nextTrans appends "" and then "2"; type 1 skips nextTrans
		// and appends "1".
		if (type != 1) {
			nextTrans = nextTrans == null ? "" : nextTrans;
			signOrder.append(nextTrans);
		}
		signOrder.append(type);

		// send swipe mode
		if (type == 2) {
			// swipeMode is set before the MAC call, so the later submit methods see it. Both
			// branches hash the string's platform-default bytes with PrintHelper.computeXorMac8.
			swipeMode = "2";// card
			cardReader
			.calcMacNoCheck(
					PrintHelper.computeXorMac8(signOrder.toString()
							.getBytes()), 0, 5);
		} else {
			swipeMode = "1";
			// magcard or needled
			cardReader.calcMac(PrintHelper.computeXorMac8(signOrder.toString()
					.getBytes()));
		}
	}

	/**
	 * Reached from handleSignResult on resCode "06". The trade mode is set before doTrade starts
	 * reading.
	 */
	final void waitForCard() {

		if (progressDialog != null) {
			progressDialog.show();
		}
		statusText.setText(getString(ResourceHelper.getStringId(this,"ll_swiping_wait_card")));

		if (cardReader != null) {
			cardReader.setCardTradeMode(CardTradeMode.UNALLOWED_LOW_TRADE);
			cardReader.doTrade(180, 2);
		}
	}

	/**
	 * Used by showToastAndExit for any type except 2. It checks both the dialog and the reader for
	 * null before closing them.
	 */
	private void closeAndFinish() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// disconnect cardReader after using
		if (cardReader != null) {
			cardReader.disconnect();
		}
		finish();
	}

	// create the order number
	final void createOrderNum() {
		// progressDialog must already exist, so initCardReader or startBluetoothDiscovery has to
		// have run first.
		progressDialog.show();

		// This is the setText(int) overload, so the resource id is resolved to its text.
		statusText.setText(ResourceHelper.getStringId(this, "ll_casher_create_num"));

		CreateNumTask getTask = new CreateNumTask(this, this);
		getTask.execute(payInfo.oidGoodsOrder, "1");// here 1 means swiping

	}

	/**
	 * Clears the progress dialog and hands the earlier message dialog to
	 * PrintHelper.dismissDialog. SwipingCancelListener is paired with cancel and
	 * SwipingPayAgainListener with pay-again.
	 */
	private void showErrorDialog(String text) {
		dismissProgress();
		PrintHelper.dismissDialog(dialog);
		dialog = DialogFactory.showDialog(this,text,new SwipingCancelListener(this),
				ResourceHelper.getStringId(this, "ll_dialog_cancel"),
				new SwipingPayAgainListener(this),ResourceHelper.getStringId(this, "ll_dialog_again_pay")
				);
		dialog.setCanceledOnTouchOutside(false);
	}

	final void handleErrorCode(String resultCode, String strInfo) {

		// Both branches call showErrorDialog with strInfo, so codes 1000, 1001, 1002 and 500199
		// end the same way as any other code.
		if (resultCode.equals("1000")
				|| resultCode.equals("1001")
				|| resultCode.equals("1002")
				|| resultCode.equals("500199")) {

			showErrorDialog(strInfo);

		} else {
			// simple show error dialog
			showErrorDialog(strInfo);
		}
	}

	final void queryCardStatus() {

		// Needs keyInfo from handleSignResult. It sends "0040" with keyInfo's tserialID and the
		// tmkVersion field.
		VerifyTmkTask query = new VerifyTmkTask(this);
		query.execute("0040", keyInfo.tserialID, tmkVersion);
	}

	

	private BroadcastReceiver createDiscoveryReceiver() {
		return new SwipingDiscoveryReceiver(this);
	}

	
	/**
	 * Sets up the dialog and statusText as initCardReader does. Found-device, discovery-finished
	 * and state-change broadcasts are registered before discovery begins, so early results reach
	 * the receiver.
	 */
	final void startBluetoothDiscovery() {
		if (progressDialog == null) {
			progressDialog = LoadingDialogHelper.createLoadingDialog(
					this, getString(ResourceHelper.getStringId(this,"ll_swiping_cont_bt")));
		}
		progressDialog.show();

		statusText = LoadingDialogHelper.msgView;// update message

		// Register the BroadcastReceiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		discoveryReceiver = createDiscoveryReceiver();
		registerReceiver(discoveryReceiver, filter); // Don't forget to
														// unregister during
														// onDestroy
		// While enable() is still turning the radio on, the receiver starts discovery once it is on.
		if (bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.startDiscovery();
		}
	}

	@Override
	protected void onDestroy() {
		releaseResources();
		super.onDestroy();
	}

	final void releaseResources(){
		if (cardReader != null) {
			cardReader.disconnect();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Discovery is cancelled through BluetoothHelper's adapter, not through the static
		// bluetoothAdapter field.
		if (BluetoothHelper.getInstance().getAdapter() != null
				&& BluetoothHelper.getInstance().getAdapter().isDiscovering()) {
			BluetoothHelper.getInstance().cancelDiscovery();
		}
		// releaseResources runs from the back key and again from onDestroy after its own finish().
		// Nulling the field keeps the second call from unregistering the receiver twice.
		if (discoveryReceiver != null) {
			unregisterReceiver(discoveryReceiver);
			discoveryReceiver = null;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		finish();
	}
	
	/**
	 * Sends mposId, "1", the current posAddress, the login and the trader id, so posAddress must
	 * be set first.
	 */
	final void bindReader() {
		BluetoothBindCallback callMethod = new BluetoothBindCallback(this, this);
		callMethod.execute(payInfo.mposId, "1", posAddress,
				payInfo.userLogin, payInfo.oidTrader);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back releases everything and finishes, but the event still goes to super, whose result
		// is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			releaseResources();
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * isTrading is set before the request starts. typePay "1" uses submitSwipeTrade; any other
	 * value uses submitPreauthTrade.
	 */
	final void startTrading(){
		isTrading=true;
		progressDialog.show();
		statusText.setText(getString(ResourceHelper.getStringId(this,"ll_casher_trading")));//base on typePay

		if(payType.equals("1")){
			submitSwipeTrade();
		}else{
			submitPreauthTrade();
		}
	}
	
	/**
	 * Replaces the progress dialog with a new one showing the reversal message. The request reuses
	 * the trade's order numbers, money and shortTime, adds lotNum, terminalCode and merchantCode
	 * from keyInfo, and puts orderOid last.
	 */
	final void reverseTrade(String orderOid){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = LoadingDialogHelper
				.createLoadingDialog(
						this,
						getString(ResourceHelper.getStringId(this,"ll_casher_chongzheng")));
		progressDialog.show();
		new SwipingReversalCallback(this, this).execute(swipeOrder, keyInfo.lotNum, shortTime, keyInfo.terminalCode,
				money, keyInfo.merchantCode, channelOrder, orderOid);
	}

	/**
	 * Records PAY_FAILED on the session when there is one; the screen stays open.
	 */
	final void notifyPayFailed(){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (paySession != null) {
			paySession.setResult(new PayResult(PayResult.PAY_FAILED));// error
																		// code
		}
	}
	
	/**
	 * Expects cardReader to have been created. The dialogs are left for releaseResources, which
	 * onDestroy runs after finish().
	 */
	public void releaseReaderAndFinish(){
		cardReader.disconnect();
		finish();
	}
	
	/**
	 * type is a string resource name resolved through ResourceHelper. SwipingErrorCancelListener
	 * is paired with cancel and SwipingRetryListener with OK.
	 */
	final void showMessageDialog(String type){
		dismissProgress();
		PrintHelper.dismissDialog(dialog);
		dialog = DialogFactory.showDialog(this, getString(ResourceHelper.getStringId(this, type)),new SwipingErrorCancelListener(this),
				ResourceHelper.getStringId(this, "ll_dialog_cancel"),new SwipingRetryListener(this),
				ResourceHelper.getStringId(this, "ll_dialog_ok_btn")
				);
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Passes null where the other dialogs pass a cancel listener. promptOpenPosRetry shows the
	 * same text and differs only in using SwipingCloseListener instead of SwipingDismissListener.
	 */
	final void promptOpenPos(){
		dismissProgress();
		PrintHelper.dismissDialog(dialog);
		dialog = DialogFactory.showDialog(this, getString(ResourceHelper.getStringId(this, "ll_swiping_to_open_pos")),null,
				new SwipingDismissListener(this));
		dialog.setCanceledOnTouchOutside(false);
	}

	
	final void promptOpenPosRetry(){
		dismissProgress();
		PrintHelper.dismissDialog(dialog);
		dialog = DialogFactory.showDialog(this,getString(ResourceHelper.getStringId(this, "ll_swiping_to_open_pos")),null,
				new SwipingCloseListener(this));
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * SwipingBackListener is paired with cancel and SwipingCallListener with the call label.
	 */
	final void showPosOverDialog(){
		dismissProgress();
		PrintHelper.dismissDialog(dialog);
		dialog = DialogFactory.showDialog(this,getString(ResourceHelper.getStringId(this, "ll_swiping_pos_over")),new SwipingBackListener(this),
				ResourceHelper.getStringId(this, "ll_dialog_cancel"),new SwipingCallListener(this),
				ResourceHelper.getStringId(this, "ll_dialog_to_call"));
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * keyInfo is replaced before resCode is checked, so even a failed response becomes the keyInfo
	 * later steps read. "00" loads work keys and "02" signs again with "2" while signRetryCount is
	 * below 3. "09" requests a TMK update with "0030" and "06" goes straight to waitForCard.
	 * Anything else shows a toast and finishes.
	 */
	final void handleSignResult(KeyInfo tradingData) {
		// here need check keyInfo
		keyInfo = tradingData;
		if (tradingData.resCode.equals("00")) {

			// LIANDI readers get the check values unchanged. Other vendors get each check value
			// extended by PrintHelper.zeroPadding(16 - length); for example, an 8-character pkcv
			// asks for 8 more characters. tpk and pkcv fill both the first and second argument
			// pairs.
			if (cardReader.getVendor() == PosType.LIANDI) {
				// here initial pinKey and macKey
				cardReader.updateWorkKey(tradingData.tpk, tradingData.pkcv,
						tradingData.tpk, tradingData.pkcv,
						tradingData.tak, tradingData.akcv);
			} else {
				cardReader
						.updateWorkKey(
								tradingData.tpk,
								tradingData.pkcv + PrintHelper.zeroPadding(16 - tradingData.pkcv.length()),
								tradingData.tpk,
								tradingData.pkcv + PrintHelper.zeroPadding(16 - tradingData.pkcv.length()),
								tradingData.tak,
								tradingData.akcv + PrintHelper.zeroPadding(16 - tradingData.akcv.length()));
			}
		} else if (tradingData.resCode.equals("02")) {
			// here to sign
			if (signRetryCount < 3) {
				startSign("2");
			} else {
				Toast.makeText(
						SwipingCard.this, getString(ResourceHelper.getStringId(this,"ll_swiping_sign_over")),Toast.LENGTH_SHORT
						).show();
				finish();
			}

		} else if (tradingData.resCode.equals("09")) {

			// Combines terminalId with merchantCode and terminalCode from the new keyInfo.
			SwipingTmkUpdateCallback updateMethod = new SwipingTmkUpdateCallback(
					this, this);
			
			updateMethod.execute("0030", terminalId, tradingData.merchantCode, "0002",
					tradingData.terminalCode, "2");
		} else if (tradingData.resCode.equals("06")) {
			waitForCard();
		} else {
			// here response failure, finish
			Toast.makeText(SwipingCard.this,
					getString(ResourceHelper.getStringId(this,"ll_swiping_sign_fail")),Toast.LENGTH_SHORT)
					.show();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			finish();
		}

	}
	
	/**
	 * type1 is "03" or "04" when swipeMode is "2", otherwise "01" or "02", choosing the first of
	 * each pair when pinBlock is set. Both branches send the same 29 arguments; only the callback
	 * class differs.
	 */
	private void submitSwipeTrade() {
		String type1 = null;
		if (swipeMode.equals("2")) {
			if (pinBlock != null) {
				type1 = "03";
			} else {
				type1 = "04";
			}

			SwipingChipPayCallback tradeMethod = new SwipingChipPayCallback(this,this);
			// The arguments are positional, so both calls here and both in submitPreauthTrade must
			// keep the same order. A null pinBlock is sent as it is.
			tradeMethod.execute("0200", money, shortTime, type1, "00", "06",
					keyInfo.lotNum, pinBlock, "0", timestamp, "1",
					"0", keyInfo.terminalCode, keyInfo.merchantCode, keyInfo.tserialID,
					swipeType, tradeMac, swipeOrder, terminalId,
					"Android", cardNumber, trackInfo, cardSerial, extraData,
					payInfo.userLogin,channelOrder,payInfo.account,
					"LLusersign.png", signData);

		} else {
			if (pinBlock != null) {
				type1 = "01";
			} else {
				type1 = "02";
			}

			SwipingPayCallback tradeMethod = new SwipingPayCallback(this,this);
			tradeMethod.execute("0200", money, shortTime, type1, "00", "06",
					keyInfo.lotNum, pinBlock, "0", timestamp, "1",
					"0", keyInfo.terminalCode, keyInfo.merchantCode, keyInfo.tserialID,
					swipeType, tradeMac, swipeOrder, terminalId,
					"Android", cardNumber, trackInfo, cardSerial, extraData,
					payInfo.userLogin,channelOrder,payInfo.account,
					"LLusersign.png", signData);
		}
	}
	
	/**
	 * Uses the same type1 rule and argument list as submitSwipeTrade, with
	 * SwipingChipPreauthCallback when swipeMode is "2" and SwipingPreauthCallback otherwise. For
	 * example, swipeMode "1" with no pinBlock sends type1 "02".
	 */
	private void submitPreauthTrade() {
		String type1 = null;
		if (swipeMode.equals("2")) {
			if (pinBlock != null) {
				type1 = "03";
			} else {
				type1 = "04";
			}

			SwipingChipPreauthCallback tradeMethod = new SwipingChipPreauthCallback(
					this, this);

			tradeMethod.execute("0200", money, shortTime, type1, "00", "06",
					keyInfo.lotNum, pinBlock, "0", timestamp, "1",
					"0", keyInfo.terminalCode, keyInfo.merchantCode, keyInfo.tserialID,
					swipeType, tradeMac, swipeOrder, terminalId,
					"Android", cardNumber, trackInfo, cardSerial, extraData,
					payInfo.userLogin,channelOrder,payInfo.account,
					"LLusersign.png", signData);// here start trade , and 0200
		} else {
			if (pinBlock != null) {
				type1 = "01";
			} else {
				type1 = "02";
			}
			SwipingPreauthCallback tradeMethod = new SwipingPreauthCallback(
					this, this);
			tradeMethod.execute("0200", money, shortTime, type1, "00", "06",
					keyInfo.lotNum, pinBlock, "0", timestamp, "1",
					"0", keyInfo.terminalCode, keyInfo.merchantCode, keyInfo.tserialID,
					swipeType, tradeMac, swipeOrder, terminalId,
					"Android", cardNumber, trackInfo, cardSerial, extraData,
					payInfo.userLogin,channelOrder,payInfo.account,
					"LLusersign.png", signData);
		}
	}
	
	/**
	 * Does nothing when no dialog exists or it is already hidden.
	 */
	final void dismissProgress(){
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Starts NotifyBusinessTask for swipeOrder first. It then reads "tlv" from the private
	 * "TLV_CONTENT" preferences, using "" when it is absent, and sends it with swipeOrder to
	 * SwipingPrintCallback.
	 */
	final void uploadTlvData(){
		checkSignStatus();
		tlvPrefs = getSharedPreferences("TLV_CONTENT", MODE_PRIVATE);
	    editor = tlvPrefs.edit();
		new SwipingPrintCallback(this, this, ResourceHelper.getStringId(this, "ll_verifypattern_msg")).execute(swipeOrder, tlvPrefs.getString("tlv", ""));//here give swipe order 
	}
	
	private void checkSignStatus(){
		NotifyBusinessTask queryMethod = new NotifyBusinessTask(this);
		queryMethod.execute(swipeOrder);
	}
	
	/**
	 * The text is a fixed string rather than a resource, and only SwipingPrintFallbackListener is
	 * attached.
	 */
	final void showPrintFailDialog(){
		PrintHelper.dismissDialog(dialog);
		dialog = DialogFactory.showDialog(this,"交易成功，签购单打印失败",null,
				new SwipingPrintFallbackListener(this));
		dialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * toastId is a string resource name. Type 2 exits through releaseReaderAndFinish; any other
	 * value goes through closeAndFinish, which also dismisses the progress dialog.
	 */
	final void showToastAndExit(String toastId, int type){

		Toast.makeText(SwipingCard.this,
				getString(ResourceHelper.getStringId(this,toastId)),
				Toast.LENGTH_LONG).show();

		if(type==2){
			releaseReaderAndFinish();
		}else{
			closeAndFinish();
		}
	}
}
