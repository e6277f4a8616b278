/*
 * Lets the user pick how to pay for the current order, then opens the screen for that method.
 * onCreate loads the stored account once into payInfo and fetches the PaySession for callingPid.
 * initViews then picks the preauth or non-preauth layout from typePay and binds every button to
 * onClick. Each payment button starts a CreateOrderTask with a pay-type code. handleBluetoothPay
 * and routePayType take an order number, channel order and QR URL and open the binding, card,
 * QR-code or NFC screen, passing the order data as Intent extras. The service-call and quit
 * dialogs share one dialog field, so a new one replaces the last.
 */
package com.zenbevio.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbevio.cardprint.PaySessions;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.cardprint.ResourceHelper;
import com.zenbevio.config.AccountPrefs;
import com.zenbevio.dialog.DialogFactory;
import com.zenbevio.dialog.MessageDialog;
import com.zenbevio.model.OrderInfo;
import com.zenbevio.model.PaySession;

public class SelectPayState extends BaseActivity implements
		 OnClickListener {

	private TextView swipingView, callView, zhifubaoView, weixinView,
			applePayView, swipingPreauthView, moneyView, paymentView, goodsView,
			manageView, moneyTextView, paymentTextView;

	private LinearLayout preauthLayout, notPreauthLayout;

	private Dialog progressDialog;

	/**
	 * A snapshot taken in onCreate. typePay, bindType, the price and the names are read from it,
	 * while isPosBound reads the stored account again.
	 */
	OrderInfo payInfo;// mpos, pay config and login data

	PaySession sdkSession;

	/**
	 * The default adapter, which handleBluetoothPay checks and turns on when it is off.
	 */
	BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Holds whichever of the service-call or quit dialogs was shown last; both hand the old one to
	 * PrintHelper.dismissDialog before reassigning the field.
	 */
	MessageDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payInfo = AccountPrefs.getAccount(this);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The session is looked up before any view exists and is handed to every CreateOrderTask.
		sdkSession = PaySessions.getSession(callingPid);

		setContentView(ResourceHelper.getLayoutId(this, "ll_sdk_index"));
		// typePay "1" selects the non-preauth title here and the non-preauth layout in initViews;
		// any other value gets the preauth variants.
		if (payInfo.typePay.equals("1")) {
			setTitle(ResourceHelper.getStringId(this, "ll_title_unbind"));// no
																				// preauth
		} else {
			setTitle(ResourceHelper.getStringId(this, "ll_title_preauth"));
		}
		// The title-bar back button goes to PaySelectConfirmListener, which is separate from the
		// hardware back key handled in onKeyDown.
		setBackClickListener(new PaySelectConfirmListener(this));
		initViews();
	}
	
	/**
	 * Fills the order summary from payInfo; the values are set as they are, with no formatting.
	 */
	private void updateViews() {
		updateManageVisibility();
		moneyView.setText(payInfo.priceGoods);
		paymentView.setText(payInfo.nameTrader);
		goodsView.setText(payInfo.nameGoods);
	} 

	private void bindClickListeners() {
		callView.setOnClickListener(this);
		manageView.setOnClickListener(this);
		swipingView.setOnClickListener(this);
		applePayView.setOnClickListener(this);
		weixinView.setOnClickListener(this);
		zhifubaoView.setOnClickListener(this);
		swipingPreauthView.setOnClickListener(this);
	}

	/**
	 * Looks up every view by resource name through ResourceHelper, so all fields used by onClick
	 * and updateViews are set before bindClickListeners runs at the end.
	 */
	private void initViews() {
		manageView = (TextView) findViewById(ResourceHelper.getViewId(this,
				"ll_title_more"));
		manageView.setText(ResourceHelper.getStringId(this,
				"ll_bind_pos_manage"));
		moneyView = (TextView) findViewById(ResourceHelper.getViewId(this,
				"ll_index_money"));
		paymentView = (TextView) findViewById(ResourceHelper.getViewId(this,
				"ll_index_payment"));
		goodsView = (TextView) findViewById(ResourceHelper.getViewId(this,
				"ll_index_goods"));
		callView = (TextView) findViewById(ResourceHelper.getViewId(this,
				"ll_index_call"));
		swipingView = (TextView) findViewById(ResourceHelper.getViewId(this,
				"ll_index_swiping"));
		weixinView = (TextView) findViewById(ResourceHelper.getViewId(this,
				"ll_index_weixin"));
		applePayView = (TextView) findViewById(ResourceHelper.getViewId(this,
				"ll_index_applepay"));
		zhifubaoView = (TextView) findViewById(ResourceHelper.getViewId(this,
				"ll_index_zhifubao"));
		moneyTextView = (TextView) findViewById(ResourceHelper.getViewId(this,
				"ll_index_money_text"));
		paymentTextView = (TextView) findViewById(ResourceHelper.getViewId(
				this, "ll_index_payment_text"));
		swipingPreauthView = (TextView) findViewById(ResourceHelper.getViewId(
				this, "ll_index_swiping_preauth"));
		preauthLayout = (LinearLayout) findViewById(ResourceHelper.getViewId(
				this, "ll_layout_preauth"));
		notPreauthLayout = (LinearLayout) findViewById(ResourceHelper
				.getViewId(this, "ll_layout_not_preauth"));
		// Only one of the two button groups is visible. In preauth mode the amount and payee
		// labels also switch to their preauth texts.
		if (payInfo.typePay.equals("1")) {
			preauthLayout.setVisibility(View.GONE);
			notPreauthLayout.setVisibility(View.VISIBLE);
		} else {
			preauthLayout.setVisibility(View.VISIBLE);
			notPreauthLayout.setVisibility(View.GONE);

			moneyTextView.setText(ResourceHelper.getStringId(this,
					"ll_index_pay_text_payauth"));
			paymentTextView.setText(ResourceHelper.getStringId(this,
					"ll_index_payment_text_payauth"));
		}
		// The service-call string resource is parsed as HTML, so any markup in it is rendered on
		// the button.
		callView.setText(Html.fromHtml(getResources().getString(
				ResourceHelper.getStringId(this, "ll_index_call_service_text"))));

		updateViews();
		bindClickListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isPosBound rereads the account from AccountPrefs each time, so a binding changed while
		// another screen was on top is picked up on return. bindType still comes from the copy
		// loaded in onCreate.
		updateManageVisibility();
	}

	@Override
	public void onClick(View v) {
		// Each payment button maps to a pay-type code: swipingView and swipingPreauthView both
		// send "1", weixinView "0", applePayView "7" and zhifubaoView "5".
		if (v == callView) {
			PrintHelper.dismissDialog(dialog);
			dialog = DialogFactory.showDialog(this, getString(ResourceHelper.getStringId(this, "ll_login_call_text")), new PayDialogCloseListener(this),
					ResourceHelper.getStringId(this, "ll_dialog_cancel"),new ServiceCallListener(this),
					ResourceHelper.getStringId(this, "ll_dialog_ok_btn"));
			// Outside touches are ignored, so the dialog closes only through one of its two
			// listeners.
			dialog.setCanceledOnTouchOutside(false);
		} else if (v == manageView) {
			startActivity(new Intent(this, UnBindpos.class));
		} else if (v == swipingView) {
			startCreateOrder("1");
		} else if (v == weixinView) {
			startCreateOrder("0");
		} else if (v == applePayView) {
			startCreateOrder("7");
		} else if (v == zhifubaoView) {
			startCreateOrder("5");
		} else if (v == swipingPreauthView) {
			startCreateOrder("1");
		}
	}

	/**
	 * payType goes to the task constructor and also, after the goods order id, into the execute
	 * arguments.
	 */
	private void startCreateOrder(String payType) {
		new CreateOrderTask(this,this, sdkSession, ResourceHelper.getStringId(this,
				"ll_casher_create_num"), payType).execute(payInfo.oidGoodsOrder,
				payType);
	}

	final void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Carries the order data on to BindBlueTooth, with COME_TYPE holding the pay-type code.
	 */
	final void openBluetoothBind(String qrcodeUrl, String orderNumber, String channelOrder,
			String payType) {
		Intent intent = new Intent(this, BindBlueTooth.class);
		intent.putExtra("COME_TYPE", payType);
		intent.putExtra("TRADE_QRCODE_URL", qrcodeUrl);
		intent.putExtra("TRADE_MONEY", payInfo.priceGoods);
		intent.putExtra("TRADE_ORDER", orderNumber);
		intent.putExtra("CHANNEL_ORDER", channelOrder);
		startActivity(intent);
	}

	final void handleBluetoothPay(String qrcodeUrl, String orderNumber,
			String channelOrder, String payType) {

		// There are three outcomes. With no bound POS, the binding screen opens. With a bound POS
		// and Bluetooth off, the radio is turned on and a BluetoothEnableRunnable carrying the
		// same order data is posted 3000 ms later on this thread's Handler. With a bound POS and
		// Bluetooth already on, the order is routed at once.
		if (!isPosBound()) {
			openBluetoothBind(qrcodeUrl, orderNumber, channelOrder, payType);
		} else {
			if (!bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable();
				new Handler().postDelayed(
						new BluetoothEnableRunnable(SelectPayState.this, payType,
								orderNumber, channelOrder, qrcodeUrl), 3000);
			} else {
				routePayType(payType, orderNumber, channelOrder, qrcodeUrl);
			}
		}
	}

	/**
	 * An empty mposId in the freshly read account means no POS is bound; any other value counts as
	 * bound.
	 */
	private boolean isPosBound() {
		if (AccountPrefs.getAccount(this).mposId.equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * manageView shows only when a POS is bound and bindType is not "0". For example, mposId ""
	 * hides it whatever bindType is.
	 */
	private void updateManageVisibility() {
		if (isPosBound() && !payInfo.bindType.equals("0")) {
			manageView.setVisibility(View.VISIBLE);
		} else {
			manageView.setVisibility(View.GONE);
		}
	}

	/**
	 * SwipingCard reads these same three keys in its onCreate, so the key strings must stay in
	 * step.
	 */
	private void openSwipingCard(String orderNumber, String channelOrder) {
		Intent intent = new Intent(this, SwipingCard.class);
		intent.putExtra("SWIP_MONEY", payInfo.priceGoods);
		intent.putExtra("CHANNEL_ORDER", channelOrder);
		intent.putExtra("SWIP_ORDER", orderNumber);
		startActivity(intent);
	}

	/**
	 * QRCODE_COMETYPE passes the code on, so the QR screen receives "0" or "5".
	 */
	private void openQrCode(String qrcodeUrl, String orderNumber, String payType) {
		Intent intent = new Intent(this, CasherQrCode.class);
		intent.putExtra("QRCODE_BILLNO", orderNumber);
		intent.putExtra("QRCODE_MONEY", payInfo.priceGoods);
		intent.putExtra("QRCODE_URL", qrcodeUrl);
		intent.putExtra("QRCODE_COMETYPE", payType);
		startActivity(intent);
	}

	/**
	 * Apart from SWIPNFC_TYPE, these extras use the same keys as openSwipingCard.
	 */
	private void openNfcCard(String orderNumber, String channelOrder,
			String payType) {
		Intent intent = new Intent(this, SwipingCardNFC.class);
		intent.putExtra("SWIP_MONEY", payInfo.priceGoods);
		intent.putExtra("CHANNEL_ORDER", channelOrder);
		intent.putExtra("SWIP_ORDER", orderNumber);
		intent.putExtra("SWIPNFC_TYPE", payType);
		startActivity(intent);
	}

	/**
	 * Shown for the hardware back key. PayDialogDismissListener is paired with the cancel label
	 * and PayCancelListener with the OK label.
	 */
	final void showQuitDialog() {
		PrintHelper.dismissDialog(dialog);
		dialog = DialogFactory.showDialog(this, getString(ResourceHelper.getStringId(this, "ll_dialog_quit_pay")), new PayDialogDismissListener(this),
				ResourceHelper.getStringId(this, "ll_dialog_cancel"),new PayCancelListener(this),
				ResourceHelper.getStringId(this, "ll_dialog_ok_btn"));
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Codes are compared as strings. "1" or "6" go to the swipe screen and "0" or "5" to the QR
	 * screen; everything else, for example "7" from applePayView, reaches openNfcCard.
	 */
	final void routePayType(String payType, String orderNumber,
			String channelOrder, String qrcodeUrl) {
		if (payType.equals("1") || payType.equals("6")) {
			// swiping
			openSwipingCard(orderNumber, channelOrder);
		} else if (payType.equals("0") || payType.equals("5")) {
			// weixin or zhifubao -> qrcode
			openQrCode(qrcodeUrl, orderNumber, payType);
		} else {
			// nfc or other card
			openNfcCard(orderNumber, channelOrder, payType);
		}
	}

	/**
	 * Returning true consumes the back key, so the activity stays open until the quit dialog is
	 * answered; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showQuitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
