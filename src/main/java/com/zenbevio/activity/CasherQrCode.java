/*
 * Shows the amount and reader id for a QR-code payment, connects to the POS over Bluetooth and
 * polls for the payment result. onCreate picks the POS address from the intent, from the saved
 * posMac, or through a Bluetooth discovery when no MAC is saved. connectReader creates one loading
 * dialog and one device and reuses both, with PosEventAdapter taking the device events.
 * schedulePoll runs QrPayPollTask on a shared Timer until cancelAndFinish or onDestroy cancels it,
 * and submitPayment hands the account and address to QrBindCallback.
 */
package com.zenbevio.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zenbevio.model.OrderInfo;
import com.zenbevio.model.PaySession;

import java.util.Timer;

public class CasherQrCode extends BaseActivity {

	private TextView moneyView;
	private TextView nameView;

	/**
	 * "5" selects the zhifubao title; any other value selects the generic QR title.
	 */
	private String cometType;
	// 二维码图片地址
	String qrUrl, money, billNo;
	OrderInfo config;
	/**
	 * Set in onCreate from the intent or from posMac; onCreate leaves it empty on the discovery
	 * path.
	 */
	String posAddress = "";

	PosDevice printer;// 打印机
	private PosCallback printerListener;
	MessageDialog alertDialog;
	Dialog progressDialog;
	TextView progressMessage;
	/**
	 * One Timer per screen; once cancelled, a java.util.Timer cannot schedule again, so
	 * schedulePoll fails after cancelAndFinish or onDestroy.
	 */
	Timer timer = new Timer();
	private Toast toast;
	static BluetoothAdapter bluetoothAdapter = null;
	private BroadcastReceiver receiver;
	PaySession session;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceHelper.getLayoutId(this, "ll_casher_qrcode"));
		cometType = getIntent().getStringExtra("QRCODE_COMETYPE");

		if (cometType.equals("5")) {
			setTitle(ResourceHelper.getStringId(this, "ll_title_qrcode_zhifubao"));
		} else {
			setTitle(ResourceHelper.getStringId(this, "ll_title_qrcode"));
		}
		session = PaySessions.getSession(callingPid);
		config = AccountPrefs.getAccount(this);
		toast = new Toast(this);
		// The Toast built just above is replaced here; only this one, which carries the timeout
		// text, is kept.
		toast = Toast.makeText(this,
				getString(ResourceHelper.getStringId(this, "ll_casher_timeout_pay")),
				Toast.LENGTH_SHORT);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		qrUrl = getIntent().getStringExtra("QRCODE_URL");
		money = getIntent().getStringExtra("QRCODE_MONEY");
		billNo = getIntent().getStringExtra("QRCODE_BILLNO");
		bindViews();

		// Binding type "0" takes the POS address passed in the intent, not the saved account MAC.
		if (config.bindType.equals("0")) {
			posAddress = getIntent().getStringExtra("QRCODE_POS_ADDRESS");

			connectReader();

		} else {
			// 未保存POS地址时先搜索蓝牙设备
			if (config.posMac.equals("")) {
				startBluetoothDiscovery();
			} else {
				posAddress = config.posMac;
				connectReader();
			}
		}

	}

	/**
	 * The dialog and device are created once and reused when reconnectReader calls this again.
	 */
	final void connectReader() {

		if (progressDialog == null) {
			progressDialog = LoadingDialogHelper.createLoadingDialog(this,
					this.getString(ResourceHelper.getStringId(this, "ll_swiping_cont_bt")));
		}
		progressDialog.show();

		progressMessage = LoadingDialogHelper.msgView;

		if (printer == null) {
			printerListener = new PosEventAdapter(this);
			printer = PosFactory.create(PosType.LIANDI, this, printerListener);
		}

		printer.connectBluetooth(posAddress);
	}

	/**
	 * Each call makes a new poll task on the same timer, so calling it twice would run two polls
	 * at once.
	 */
	final void schedulePoll() {
		QrPayPollTask task = new QrPayPollTask(this);
		// Runs the task at once and then every 3 * 1000 = 3000 ms until cancelAndFinish or
		// onDestroy cancels the timer.
		timer.schedule(task, 0, 3 * 1000);
	}

	/**
	 * The amount goes through PrintHelper.formatAmount; the name view shows the account's mposId.
	 */
	private void bindViews() {
		moneyView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_casher_final_money"));
		moneyView.setText(PrintHelper.formatAmount(money));
		nameView = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_casher_btname"));
		nameView.setText(config.mposId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first, so no poll runs while the rest of the screen is torn down.
		timer.cancel();
		if (printer != null) {
			printer.disconnect();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (BluetoothHelper.getInstance().getAdapter() != null
				&& BluetoothHelper.getInstance().getAdapter().isDiscovering()) {
			BluetoothHelper.getInstance().cancelDiscovery();
		}
		// Non-null only after startBluetoothDiscovery registered it.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
 
		super.onDestroy();
	}

	/**
	 * Listens for found devices, adapter state changes and the end of discovery before discovery
	 * starts, so no broadcast is missed.
	 */
	final void startBluetoothDiscovery() {

		if (progressDialog == null) {
			progressDialog = LoadingDialogHelper.createLoadingDialog(this,
					this.getString(ResourceHelper.getStringId(this, "ll_swiping_cont_bt")));
		}
		progressDialog.show();

		progressMessage = LoadingDialogHelper.msgView;

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		receiver = this.createReceiver();

		this.registerReceiver(receiver, filter);

		bluetoothAdapter.startDiscovery();

	}

	private BroadcastReceiver createReceiver() {
		return new BluetoothDeviceReceiver(this);
	}

	/**
	 * Arguments go in the order mposId, "1", posAddress, user login and trader id.
	 */
	final void submitPayment() {

		new QrBindCallback(this, this).execute(
				config.mposId, "1", posAddress,
				config.userLogin, config.oidTrader);
	}

	final void reconnectReader() {
		connectReader();
	}

	/**
	 * Stops polling before finishing, so no poll task runs on a closed screen.
	 */
	public void cancelAndFinish(){
		timer.cancel();
		finish();
	}

	/**
	 * Any earlier alert is dismissed first, so alertDialog always holds the dialog on screen.
	 */
	final void showOpenPosDialog() {
		PrintHelper.dismissDialog(alertDialog);
		alertDialog = DialogFactory.showDialog(this,
				this.getString(ResourceHelper.getStringId(this, "ll_swiping_to_open_pos")), null,
				new QrOpenPosCloseListener(CasherQrCode.this));
	}
}
