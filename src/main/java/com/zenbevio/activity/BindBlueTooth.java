/*
 * Screen that links the payment flow to a Bluetooth POS: it turns the adapter on, scans for nearby
 * devices, shows them in a list and, through navigateNext, hands the trade data to the card, NFC
 * or QR-code screen. Trade fields arrive as intent extras in onCreate and leave as extras in
 * navigateNext. The bind button clears old results and calls startScan, which registers
 * discoveryReceiver before discovery begins. The package-private fields and methods are reachable
 * from the helper objects built with this activity: the discovery receiver, the list click
 * listener, the bind callback and two delayed tasks.
 */
package com.zenbevio.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbevio.cardprint.ResourceHelper;
import com.zenbevio.device.BluetoothHelper;
import com.zenbevio.model.OrderInfo;
import com.zenbevio.config.AccountPrefs;

import java.util.ArrayList;
import java.util.List;

public class BindBlueTooth extends BaseActivity implements OnClickListener {
	/**
	 * 绑定POS按钮
	 */
	private Button bindButton;

	private ImageView statusImage;
	private TextView statusText;
	TextView hintText;

	ListView deviceList;
	private String tradeMoney;
	private String tradeOrder;
	private String channelOrder;
	private String qrcodeUrl;
	private String comeType;
	
	/**
	 * Static, so one adapter reference is shared by all instances; getDefaultAdapter gives null on
	 * hardware without Bluetooth.
	 */
	static BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Address and name of the chosen device, passed on by navigateNext and bindPos; null until
	 * assigned.
	 */
	String posAddress;
	String posName;
	OrderInfo posInfo;
	//扫描到的蓝牙设备列表
	List foundDevices;
	BluetoothDeviceAdapter deviceAdapter;
	BroadcastReceiver discoveryReceiver;
	private Handler handler=new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getLayoutId(this, "ll_business_bind_bt"));
		//标题名称
		setTitle(ResourceHelper.getStringId(this, "ll_title_bindpos"));
		posInfo = AccountPrefs.getAccount(this);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// enable() returns before the radio is actually on; the work in StartDelayTask and
		// BluetoothCheckTask is posted to run 2000 ms later.
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			//打开蓝牙
			bluetoothAdapter.enable();
		}
		//初始化本Activity是需要的数据
		channelOrder = getIntent().getStringExtra("CHANNEL_ORDER");
		tradeOrder = getIntent().getStringExtra("TRADE_ORDER");
		tradeMoney = getIntent().getStringExtra("TRADE_MONEY");
		qrcodeUrl = getIntent().getStringExtra("TRADE_QRCODE_URL");
		comeType = getIntent().getStringExtra("COME_TYPE");
		//初始化控件
		initViews();
		new Handler().postDelayed(new StartDelayTask(this),2000);
		//判断是否支持蓝牙
		checkBluetoothState();
		//在ListView中显示蓝牙设备
		if (deviceAdapter == null) {
			deviceAdapter = new BluetoothDeviceAdapter(BindBlueTooth.this);
			deviceList.setAdapter(deviceAdapter);
		}
		//返回按钮
		setBackClickListener(new BindBlueToothCloseListener(this));
	}
	/**
	 * Shows the result of a scan: with at least one device found it uses the scan-state text and
	 * normal image, otherwise the no-device text and image; in both cases it re-enables the button
	 * that startScan disabled.
	 */
	final void refreshStatus() {
		if (foundDevices.size() > 0) {
			statusText.setText(getString(ResourceHelper.getStringId(this,
					"ll_bind_scan_state")));
			statusImage.setImageResource(ResourceHelper.getDrawableId(this,
					"ll_business_bind_top"));
			hintText.setText(ResourceHelper.getStringId(this,
					"ll_bind_text_item"));
		} else {
			statusText.setText(getString(ResourceHelper.getStringId(this,
					"ll_bind_bt_no_bt")));
			statusImage.setImageResource(ResourceHelper.getDrawableId(this,
					"ll_business_bind_top_no"));
			hintText.setText(ResourceHelper.getStringId(this,
					"ll_bind_text_nopos"));
		}
		bindButton.setEnabled(true);
	}

	/**
	 * Until this runs, neither list item clicks nor bind button clicks reach this activity.
	 */
	final void bindListeners() {
		deviceList.setOnItemClickListener(new BluetoothDeviceClickListener(this));
		bindButton.setOnClickListener(this);
	}

	// Create a BroadcastReceiver for ACTION_FOUND
	private BroadcastReceiver createReceiver() {
		return new BindDiscoveryReceiver(this);
	}
	//初始化控件
	private void initViews() {
		bindButton = (Button) findViewById(ResourceHelper.getViewId(this, "ll_bind_bt_button"));
		statusImage = (ImageView) findViewById(ResourceHelper.getViewId(this,
				"ll_bind_bt_image"));
		statusText = (TextView) findViewById(ResourceHelper.getViewId(this,
				"ll_bind_bt_text"));
		deviceList = (ListView) findViewById(ResourceHelper.getViewId(this,
				"ll_bind_bt_list"));
		// The list starts hidden, and each new scan from onClick hides it again.
		deviceList.setVisibility(ListView.INVISIBLE);
		hintText = (TextView) findViewById(ResourceHelper.getViewId(this,
				"ll_bind_text_button_down"));
		statusText
				.setText(getString(ResourceHelper.getStringId(this,
						"ll_bind_bt_scan")));
	}

	@Override
	public void onClick(View view) {
	
		// Any other clicked view only gets the status text reset below.
		if (view == bindButton) {
			if (!bluetoothAdapter.isEnabled()) {
				//提醒用户打开蓝牙
				Toast.makeText(this, ResourceHelper.getStringId(this, "ll_regist_open_bt"), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Empties the previous scan's results and tells the adapter before startScan swaps in
			// a new list.
			if (deviceAdapter != null && foundDevices != null) {
				foundDevices.clear();
				deviceList.setVisibility(ListView.INVISIBLE);
				hintText.setText(ResourceHelper
						.getStringId(this, "ll_bind_text_nopos"));
				deviceAdapter.notifyDataSetChanged();
			}
			//开始扫描
			startScan();
		}

		statusText
				.setText(getString(ResourceHelper.getStringId(this, "ll_bind_bt_scan")));
	}

	/**
	 * 开始扫描蓝牙设备
	 */
	final void startScan() {
		statusImage.setImageResource(ResourceHelper.getDrawableId(this,
				"ll_business_bind_top"));

		bindButton.setEnabled(false);

		foundDevices = new ArrayList();
		// Register the BroadcastReceiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		discoveryReceiver = createReceiver();
		registerReceiver(discoveryReceiver, filter);

		// Returns at once; devices arrive later as broadcasts to discoveryReceiver.
		bluetoothAdapter.startDiscovery();
	}

	/**
	 * 判断是否支持蓝牙
	 */
	private void checkBluetoothState() {
		// finish() only schedules closing, so onCreate still runs its remaining steps after this
		// returns.
		if (!BluetoothHelper.getInstance().isAvailable()) {
			Toast.makeText(this,
					getString(ResourceHelper.getStringId(this, "ll_bind_no_bluet")),
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		//打开蓝牙设备
		BluetoothHelper.getInstance().enableAdapter();
		new Handler().postDelayed(new BluetoothCheckTask(this), 2000);
	}
	@Override
	protected void onDestroy()
	{
		// A scan that is still running keeps its receiver registered
		if (discoveryReceiver != null) {
			unregisterReceiver(discoveryReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 跳转到下一个Activity
	 */
	final void navigateNext() {
		
		// comeType must be non-null. "1" goes to card swiping, "7" to NFC with the type passed
		// along, anything else to the QR-code screen; each branch forwards posAddress and finishes
		// this screen so back skips it.
		if (comeType.equals("1")) {
			//刷卡
			Intent i = new Intent(this, SwipingCard.class);
			i.putExtra("SWIP_MONEY", tradeMoney);
			
			i.putExtra("SWIP_ORDER", tradeOrder);
			i.putExtra("CHANNEL_ORDER", channelOrder);
			i.putExtra("POS_ADDRESS", posAddress);
			startActivity(i);
			finish();
		}else if (comeType.equals("7")){
			//NFC支付
			Intent i = new Intent(this, SwipingCardNFC.class);
			i.putExtra("SWIP_MONEY", tradeMoney);
			i.putExtra("SWIP_ORDER", tradeOrder);
			i.putExtra("CHANNEL_ORDER", channelOrder);	
			i.putExtra("SWIPNFC_TYPE", comeType);
			i.putExtra("POS_ADDRESS", posAddress);
			startActivity(i);
			finish();
		} else {
			//扫码 跳转到付款码
			Intent i = new Intent(this, CasherQrCode.class);
			i.putExtra("QRCODE_URL", qrcodeUrl);
			i.putExtra("QRCODE_MONEY", tradeMoney);
			i.putExtra("QRCODE_BILLNO", tradeOrder);
			i.putExtra("QRCODE_COMETYPE", comeType);												
			i.putExtra("QRCODE_POS_ADDRESS", posAddress);
			startActivity(i);
			finish();
		}
	}

	final void bindPos() {
		// The five execute arguments are, in order: device name, "1", device address, user login
		// and trader id, the last two read from the stored account.
		new BindBlueToothCallback(this, this, ResourceHelper.getStringId(this, "ll_verifypattern_msg")).execute(posName,"1", posAddress, AccountPrefs.getAccount(this).userLogin, AccountPrefs.getAccount(this).oidTrader) ;
	}
}
