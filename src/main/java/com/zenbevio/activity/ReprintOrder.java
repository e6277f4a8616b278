/*
 * Reprints a bill's receipt on a POS that the user picks from a Bluetooth scan. onCreate turns on
 * the adapter, reads the bill, binds views and posts two runnables two seconds later, one directly
 * and one from checkBluetooth. The scan button clears the old list and starts discovery with a
 * ReprintDiscoveryReceiver, while updateScanState shows whether any device was found and
 * re-enables the button. startPrint connects to posAddress through ReprintPosListener,
 * printReceipt sends the lines, and finishPrint closes everything and stores a success result.
 */
package com.zenbevio.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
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

import com.landicorp.android.mposcomm.bitmap.JBigUtil;
import com.zenbevio.cardprint.PaySessions;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.cardprint.ResourceHelper;
import com.zenbevio.device.BluetoothHelper;
import com.zenbevio.device.LoadingDialogHelper;
import com.zenbevio.dialog.DialogFactory;
import com.zenbevio.dialog.MessageDialog;
import com.zenbevio.liandi.PosCallback;
import com.zenbevio.liandi.PosDevice;
import com.zenbevio.liandi.PosFactory;
import com.zenbevio.liandi.PosType;
import com.zenbevio.model.BillDetails;
import com.zenbevio.model.PayResult;
import com.zenbevio.model.PaySession;
import com.zenbevio.pos.util.HexConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReprintOrder extends BaseActivity implements OnClickListener {

	private BillDetails billDetails;
	private Button scanButton;
	private ImageView statusImage;
	private TextView statusText;
	ListView deviceList;
	private Handler handler = new Handler();

	public PosDevice printer;
	private PosCallback printerListener;
	MessageDialog alertDialog;

	static BluetoothAdapter bluetoothAdapter = null;
	Dialog progressDialog;
	TextView progressMessage;
	/**
	 * A new list is made by every startScan, and onClick clears the old one before that happens.
	 */
	List devices;
	BroadcastReceiver receiver;
	DeviceListAdapter deviceAdapter;
	/**
	 * startPrint connects to whatever address this holds when it runs.
	 */
	String posAddress;
	private PaySession session;
	private TextView hintText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHelper.getLayoutId(this, "ll_business_bind_bt"));
		setTitle(ResourceHelper.getStringId(this, "ll_title_reprint"));
		session = PaySessions.getSession(callingPid);
		// 发现设备对象
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			bluetoothAdapter.enable();
		}

		billDetails = (BillDetails) getIntent().getSerializableExtra("newbillDetails");

		// 绑定需要使用的各个控件
		bindViews();
		// ReprintInitRunnable runs on the main thread 2000 ms after onCreate, after this screen's
		// setup has finished.
		new Handler().postDelayed(new ReprintInitRunnable(this), 2000);

		// 蓝牙检查
		checkBluetooth();

		// 初始化扫描列表
		if (deviceAdapter == null) {
			deviceAdapter = new DeviceListAdapter(this);
			deviceList.setAdapter(deviceAdapter);
		}

		setBackClickListener(new BackClickListener(this));

	}

	// 更新当前状态
	final void updateScanState() {

		if (devices.size() > 0) {
			statusText.setText(getString(ResourceHelper.getStringId(this, "ll_bind_scan_state")));
			statusImage.setImageResource(ResourceHelper.getDrawableId(this, "ll_business_bind_top"));
		} else {
			statusText.setText(getString(ResourceHelper.getStringId(this, "ll_bind_bt_no_bt")));
			statusImage.setImageResource(ResourceHelper.getDrawableId(this, "ll_business_bind_top_no"));
		}
		scanButton.setEnabled(true);
	}

	// 绑定列表监听
	final void bindListeners() {
		deviceList.setOnItemClickListener(new DeviceItemClickListener(this));
		scanButton.setOnClickListener(this);
	}

	private BroadcastReceiver createReceiver() {
		return new ReprintDiscoveryReceiver(this);
	}

	private void bindViews() {

		scanButton = (Button) findViewById(ResourceHelper.getViewId(this, "ll_bind_bt_button"));
		statusImage = (ImageView) findViewById(ResourceHelper.getViewId(this, "ll_bind_bt_image"));
		statusText = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_bind_bt_text"));
		deviceList = (ListView) findViewById(ResourceHelper.getViewId(this, "ll_bind_bt_list"));
		deviceList.setVisibility(View.INVISIBLE);

		hintText = (TextView) findViewById(ResourceHelper.getViewId(this, "ll_bind_text_button_down"));
		hintText.setVisibility(View.GONE);
		statusText.setText(getString(ResourceHelper.getStringId(this, "ll_bind_bt_scan")));

	}

	/**
	 * With Bluetooth off, a toast is shown and the method returns before the status text is reset.
	 */
	@Override
	public void onClick(View view) {

		if (view == scanButton) {// 判断按下的是哪个按钮
			if (bluetoothAdapter.isEnabled()) {
				if (deviceAdapter != null) {
					if (devices != null) {

						// The old entries are removed and the list is hidden before the new scan
						// fills it again.
						devices.clear();
						deviceList.setVisibility(View.INVISIBLE);
						deviceAdapter.notifyDataSetChanged();
					}
				}
				startScan();
			} else {
				Toast.makeText(this, ResourceHelper.getStringId(this, "ll_regist_open_bt"), Toast.LENGTH_SHORT).show();
				return;
			}

		}
		statusText.setText(getString(ResourceHelper.getStringId(this, "ll_bind_bt_scan")));
	}

	/**
	 * The button stays disabled until updateScanState runs, and each scan registers a new receiver
	 * for found devices, state changes and the end of discovery.
	 */
	final void startScan() {

		statusImage.setImageResource(ResourceHelper.getDrawableId(this, "ll_business_bind_top"));
		scanButton.setEnabled(false);
		devices = new ArrayList();

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		receiver = this.createReceiver();

		this.registerReceiver(receiver, filter);

		bluetoothAdapter.startDiscovery();
	}

	private void checkBluetooth() {

		// Without Bluetooth the screen closes, and nothing is enabled or posted.
		if (!BluetoothHelper.getInstance().isAvailable()) {
			Toast.makeText(this, getString(ResourceHelper.getStringId(this, "ll_bind_no_bluet")), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// The adapter is switched on, and ReprintBluetoothRunnable runs 2000 ms later.
		BluetoothHelper.getInstance().enableAdapter();
		new Handler().postDelayed(new ReprintBluetoothRunnable(this), 2000);
	}
	// 开始打印
	final void startPrint() {

		if (progressDialog == null) {
			progressDialog = LoadingDialogHelper.createLoadingDialog(this,
					this.getString(ResourceHelper.getStringId(this, "ll_swiping_cont_bt")));
		}
		progressDialog.show();

		progressMessage = LoadingDialogHelper.msgView;

		if (printer == null) {
			printerListener = new ReprintPosListener(this);
			printer = PosFactory.create(PosType.LIANDI, this, printerListener);
		}

		printer.connectBluetooth(posAddress);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 显示提示信息
	void showAlert(String message) {

		PrintHelper.dismissDialog(alertDialog);
		// The earlier alert is dismissed first, and touching outside the new one does not close
		// it.
		alertDialog = DialogFactory.showDialog(this, message, null,
				new DismissClickListener(this));
		alertDialog.setCanceledOnTouchOutside(false);

	}
	
	/**
	 * The dialog is closed and the device disconnected before the result is stored.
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
	// 返回结果
	private void returnResult() {
		if (session != null) {
			JSONObject obj = null;
			JSONObject object = null;
			try {
				obj = new JSONObject(PayResult.TRADE_SUCCESS);
				String jsonString = obj.optString("json", "");
				object = new JSONObject(jsonString);

				obj.put("json", object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			session.setResult(new PayResult(obj.toString()));

		
		}
	}
	
	final void printReceipt(){
		
		ArrayList printDataList  = new ArrayList<String>();
		
		// This screen keeps no decoded signature, so the hex in file is decoded here on every print.
		printDataList = PrintHelper.buildPrintLines(this, billDetails, JBigUtil.JBIGCompressForPinter(PrintHelper.decodeBitmap(HexConverter.hexToBytes(billDetails.file))));

		printer.printSlip(printDataList);
		
	}

}
