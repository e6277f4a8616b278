/*
 * Shows a finished card payment's bill and signature, both taken from the intent, and lets the
 * user print the receipt here or move to the reprint screen. onCreate reads the bill and the print
 * mode and fills every view through bindViews. The print button then either opens a Bluetooth link
 * to the reader in startPrint or starts ReprintOrder with the same bill. printReceipt sends the
 * receipt lines to that device. finishPrint closes the dialog and the link and then writes a
 * result into the caller's PaySession, and the back key also leads there.
 */
package com.zenbevio.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landicorp.android.mposcomm.bitmap.JBigUtil;
import com.zenbevio.cardprint.PaySessions;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.cardprint.ResourceHelper;
import com.zenbevio.config.AccountPrefs;
import com.zenbevio.device.LoadingDialogHelper;
import com.zenbevio.dialog.DialogFactory;
import com.zenbevio.dialog.MessageDialog;
import com.zenbevio.liandi.PosCallback;
import com.zenbevio.liandi.PosDevice;
import com.zenbevio.liandi.PosFactory;
import com.zenbevio.liandi.PosType;
import com.zenbevio.model.BillDetails;
import com.zenbevio.model.OrderInfo;
import com.zenbevio.model.PayResult;
import com.zenbevio.model.PaySession;
import com.zenbevio.pos.util.HexConverter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CardConsumeSuccess extends BaseActivity implements OnClickListener, OnTouchListener{
	
	private BillDetails billDetails;
	private TextView titleView;
	private TextView busNameView;
	private TextView busNumView;
	private TextView upperView;
	private TextView orderView;
	private TextView operatorView;
	private TextView acquiringView;
	private TextView combView;
	private TextView cardNoView;
	private TextView typeView;
	private TextView validityView;
	private TextView batchNoView;
	private TextView certificateView;
	private TextView licenseView;
	private TextView referenceNoView;
	private TextView datesView;
	private TextView moneyView;
	private TextView commentsView;
	private ImageView cardSignView;
	private Button printButton;

	/**
	 * "PRINT_PRINT" makes the button print on this screen and makes returnResult report a finished
	 * trade; any other value opens ReprintOrder and reports a user cancel.
	 */
	private String printMode;
	/**
	 * Decoded once in bindViews from the hex in billDetails.file; the on-screen image and
	 * printReceipt both start from these bytes.
	 */
	private byte[] signData;
	Dialog progressDialog;
	private OrderInfo config;
	/**
	 * Created on the first startPrint call and kept, so later calls reuse the same device and
	 * callback.
	 */
	public PosDevice printer;
	private PosCallback printerListener;
	TextView progressMessage;
	private PaySession session;
	/**
	 * Static, so every instance of this screen shares the adapter that the most recent onCreate
	 * fetched.
	 */
	private static BluetoothAdapter bluetoothAdapter = null;
	MessageDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(ResourceHelper.getLayoutId(this, "ll_casher_card_success"));
        setTitle(ResourceHelper.getStringId(this, "ll_title_casher_success"));
		// The session is looked up by the caller's pid and may be null; returnResult then writes
		// nothing.
		session = PaySessions.getSession(callingPid);
		// The adapter is kept in a static field and switched on here if needed, so the printer
		// connection in startPrint can be made later.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(bluetoothAdapter != null && !bluetoothAdapter.isEnabled()){
			bluetoothAdapter.enable();
		}
		
		setBackClickListener(new CardConsumePrintListener(this));
		// 接收参数
		printMode = getIntent().getStringExtra("REPRINT_OR_PRINT");
		config = AccountPrefs.getAccount(this);

		// Must be present, because bindViews reads its fields straight away.
		billDetails = (BillDetails) getIntent().getSerializableExtra("newbillDetails");
		// 初始化相关控件并绑定相关数据
		bindViews();
		
		// 绑定监听
		printButton.setOnClickListener(this);

	}
	
	/**
	 * Only opens the Bluetooth connection, reusing the dialog and device made on an earlier call;
	 * sending lines is the separate step in printReceipt.
	 */
	final void startPrint(){
		if (progressDialog == null) {
			progressDialog = LoadingDialogHelper.createLoadingDialog(this,
					this.getString(ResourceHelper.getStringId(this, "ll_swiping_cont_bt")));
		}
		progressDialog.show();

		// msgView is a static field of the helper, so this is the message view of the most
		// recently created loading dialog.
		progressMessage = LoadingDialogHelper.msgView;

		if (printer == null) {
			printerListener = new CardConsumeQposCallback(this);
			printer = PosFactory.create(PosType.LIANDI, this, printerListener);
		}
		
		// A bindType other than "0" connects to the MAC saved with the account (posMac); "0" uses
		// the POS id stored locally.
		if (!config.bindType.equals("0")) {// 后台绑定
			printer.connectBluetooth(config.posMac);
		} else { // 本地绑定

			printer.connectBluetooth(AccountPrefs.getPosId(this));
		}
	}
	
	/**
	 * Each TextView gets one BillDetails field copied as is, with no formatting applied here.
	 */
	private void bindViews(){
		titleView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_title_text"));
		busNameView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_busname"));
		busNameView.setText(billDetails.traderName);
		busNumView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_busnum"));
		busNumView.setText(billDetails.tfMerchantId);
		upperView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_upper"));
		upperView.setText(billDetails.posId);
		orderView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_order"));
		orderView.setText(billDetails.oidGoodsorder);
		operatorView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_operator"));
		operatorView.setText(billDetails.userLogin);
		acquiringView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_acquiring"));
		acquiringView.setText(billDetails.acqInstitute);
		combView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_comb"));
		combView.setText(billDetails.cardInstitute);
		cardNoView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_cardno"));
		cardNoView.setText(billDetails.bankAccount);
		typeView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_bustype"));
		typeView.setText(billDetails.payType);
		validityView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_validity"));
		validityView.setText(billDetails.cardValid);
		batchNoView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_batchno"));
		batchNoView.setText(billDetails.batchNum);
		certificateView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_certificate"));
		certificateView.setText(billDetails.lowOrderId);
		licenseView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_license"));
		licenseView.setText(billDetails.authorizeCode);
		referenceNoView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_referenceno"));
		referenceNoView.setText(billDetails.upOrderId);
		datesView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_dates"));
		datesView.setText(billDetails.dtFinish);
		moneyView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_money"));
		moneyView.setText(billDetails.priceGoods);
		commentsView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_comments"));
		commentsView.setText(billDetails.memo);
		cardSignView = (ImageView) findViewById(ResourceHelper.getViewId(this, "ll_card_print_cardsign"));
		
		// The same bytes feed the on-screen image here and, later, the JBIG-compressed copy in
		// printReceipt.
		signData = HexConverter.hexToBytes(billDetails.file); //将单据对象中的签名hex转成byte[]
		cardSignView.setImageBitmap(PrintHelper.decodeBitmap(signData));
		
		printButton = (Button) findViewById(ResourceHelper.getViewId(this, "ll_card_print_button"));
	}

	@Override
	public void onClick(View v) {
		// Compared by identity, because this activity is the click listener only for printButton.
		if(v == printButton){
			if(printMode.equals("PRINT_PRINT")){
				startPrint();
			} else {

				// The bill travels under the key "newbillDetails", the same key ReprintOrder reads
				// in its onCreate.
				Intent intent = new Intent(CardConsumeSuccess.this, ReprintOrder.class);
				Bundle bd = new Bundle();
				bd.putSerializable("newbillDetails", billDetails);
				intent.putExtras(bd);
				startActivity(intent);
			}
		}
		
	}
	
	
	/**
	 * Builds the receipt lines with the JBIG-compressed signature and passes them to the device
	 * through printSlip.
	 */
	final void printReceipt(){
		
		// This empty list is thrown away, because the helper's return value replaces it on the
		// next line.
		ArrayList printDataList  = new ArrayList<String>();
		
		// The signature bitmap is decoded again from signData and JBIG-compressed, and the
		// compressed image goes into the lines the helper builds.
		printDataList = PrintHelper.buildPrintLines(this, billDetails, JBigUtil.JBIGCompressForPinter(PrintHelper.decodeBitmap(signData)));

		printer.printSlip(printDataList);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch unconsumed, so the views keep their normal touch
		// handling.
		return false;
	}
	
	/**
	 * The dialog is closed first, then the device is disconnected, and only after that is the
	 * result stored.
	 */
	final void finishPrint(){
		
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (printer != null) {
			printer.disconnect();
		}
		returnResult();
	}
	/**
	 * Any previous alert is closed first, so alertDialog always points at the one shown; touching
	 * outside it does not close it.
	 */
	void showAlert(String message) {

		PrintHelper.dismissDialog(alertDialog);
		alertDialog = DialogFactory.showDialog(this, message, null,
				new CardConsumeDismissListener(this));
		alertDialog.setCanceledOnTouchOutside(false);

	}
	
	@Override
    protected void onDestroy() {
        // The device may already be disconnected by finishPrint; this repeats the disconnect for
        // exits that skip that path.
        if (printer != null) {
            printer.disconnect();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if(alertDialog != null && alertDialog.isShowing()){
        	alertDialog.dismiss();
        }
        super.onDestroy();
    }
	// 返回结果
	private void returnResult() {
		if (session != null) {
			if(printMode.equals("PRINT_PRINT")){
				JSONObject obj = null;
				JSONObject object = null;
				try {
					obj = new JSONObject(PayResult.TRADE_SUCCESS);
					String jsonString = obj.optString("json", "");
					object = new JSONObject(jsonString);
					
					object.put("oid_goodsorder", billDetails.oidGoodsorder);
					object.put("dt_finish", billDetails.dtFinish);
					// "RMB" and all spaces are removed, so "RMB 12.50" is stored as "12.50".
					object.put("price_goods", billDetails.priceGoods.replace("RMB", "").replace(" ", ""));// 交易金额
					object.put("type_pay", "1");// 支付方式
					object.put("pos_id", billDetails.posId);
					object.put("type_order", billDetails.typeOrder);
					
					object.put("up_order_id", billDetails.upOrderId);
					object.put("bank_account", billDetails.bankAccount);
					object.put("card_institute", billDetails.cardInstitute);
					object.put("batch_num", billDetails.batchNum);
					object.put("low_order_id", billDetails.lowOrderId);
					object.put("memo_info", billDetails.memo);
					object.put("card_type", billDetails.cardType);
					

					
					// This replaces the template's string member with the filled object, so the
					// result nests an object instead of text.
					obj.put("json", object);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				session.setResult(new PayResult(obj.toString()));
				
			}else{

				// Any mode other than PRINT_PRINT reports a user cancel, even though the bill was
				// shown.
				session.setResult(new PayResult(PayResult.USER_CANCELLED));
			}
			
		
		}
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// finishPrint runs first, and the key is still passed to super, so the default back
		// handling goes on after the result is stored.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishPrint();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
