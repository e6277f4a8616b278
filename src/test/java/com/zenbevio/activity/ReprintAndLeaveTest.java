/*
 * Drives the plug-in end to end through MerchantApp.pay, which plays a scripted list of taps by
 * view id ("back" for the back key, "#0" for a list position) and runs an optional action once the
 * QR code shows. Each test checks the PayResult JSON that pay returns. It also checks, through the
 * lifecycle callback that records every created Activity in opened, that each screen is finishing
 * afterwards. The reprint tests first pay an order by QR code, then strip it into a reprint
 * request and pay it again. stop() resets the server, PaySessions, ActivityTracker and the
 * BluetoothHelper singleton so no test sees another's state.
 */
package com.zenbevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.landi.android.mpos.reader.LandiMPos;
import com.zenbevio.cardprint.ActivityTracker;
import com.zenbevio.cardprint.PaySessions;
import com.zenbevio.cardprint.ResourceHelper;
import com.zenbevio.device.BluetoothHelper;
import com.zenbevio.example.MerchantApp;
import com.zenbevio.model.PayResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import paystub.PayServerStub;

/**
 * Reprinting a paid order's slip and leaving a payment, each from pay as a merchant app calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReprintAndLeaveTest {

    /** Every screen the plug-in opened, to check that they all close once pay has returned. */
    final List<Activity> opened = new ArrayList<>();

    @Before
    public void start() {
        // The plug-in reads its server address from this property, so it must be set before any
        // pay in the test.
        System.setProperty("pay.server.url", PayServerStub.start());
        // Registered before any pay so every screen lands in opened in creation order; the
        // back-key test relies on that order to pick the chooser at index 1 and the QR screen at
        // index 2.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { opened.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    @After
    public void stop() {
        // Dropping the cached BluetoothHelper makes the next test build a fresh one, which sees
        // that test's own Bluetooth adapter state.
        ReflectionHelpers.setStaticField(BluetoothHelper.class, "instance", null);
        PayServerStub.stop();
        PaySessions.clear();
        ActivityTracker.clear();
    }

    /**
     * The nanoTime suffix gives every call a different outside_goodsorder, so a test that pays
     * twice never sends the same merchant order number twice.
     */
    static JSONObject order() throws Exception {
        return new JSONObject().put("sign_type", "RSA").put("sign", "c2lnbg==")
                .put("oid_trader", "201806150000000001").put("outside_goodsorder", "M" + System.nanoTime())
                .put("name_goods", "拿铁咖啡").put("price_goods", "12.50").put("user_login", "operator01");
    }

    /**
     * The taps are consumed in order by MerchantApp, and PayServerStub::payQrCode is the action
     * run when the QR code shows, standing for the customer paying with their wallet.
     */
    static String pay(JSONObject order, String... taps) throws Exception {
        return new MerchantApp(Arrays.asList(taps), PayServerStub::payQrCode).pay(order.toString(), 60000);
    }

    /**
     * Pays the order by QR code with the customer's wallet and returns the paid oid_goodsorder;
     * the order is then the reprint a merchant app sends: no price, no operator.
     */
    static String payThenMakeReprint(JSONObject order) throws Exception {
        // The pay result wraps the server reply under "json"; ret_code "0000" must hold, or the
        // reprint that follows refers to an unpaid order.
        JSONObject paid = new JSONObject(pay(order, "ll_index_weixin")).getJSONObject("json");
        assertEquals("0000", paid.getString("ret_code"));
        // Removing these keys mutates the caller's order in place; oid_trader and
        // outside_goodsorder stay, so the same JSON now names the paid order as a reprint.
        order.remove("price_goods");
        order.remove("user_login");
        return paid.getString("oid_goodsorder");
    }

    /**
     * Run after pay has returned; the assertion message is the screen's simple class name, so a
     * failure names the screen left open.
     */
    void assertAllScreensClosed() {
        for (Activity a : opened) {
            assertTrue(a.getClass().getSimpleName(), a.isFinishing());
        }
    }

    @Test
    public void reprintPrintsThePaidOrdersSlipOnTheTappedPrinter() throws Exception {
        JSONObject reprint = order();
        String oid = payThenMakeReprint(reprint);
        // On the slip screen the cashier taps print, then the first entry of the bound Bluetooth
        // list.
        String result = pay(reprint, "ll_card_print_button", "ll_bind_bt_list#0");
        assertEquals(new PayResult(PayResult.TRADE_SUCCESS).toJson(), result);
        // The slip lines are joined so the oid can sit on any line; the message prints the whole
        // slip on failure.
        assertTrue(LandiMPos.getLastSlip().toString(), String.join("\n", LandiMPos.getLastSlip()).contains(oid));
        assertAllScreensClosed();
    }

    @Test
    public void reprintOnAPhoneWithoutBluetoothSaysSoAndTheSlipScreenStays() throws Exception {
        JSONObject reprint = order();
        payThenMakeReprint(reprint);
        // Without Bluetooth support, the print tap cannot reach a printer and the plug-in shows
        // its notice instead.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Reset after changing the adapter, because a BluetoothHelper cached by the first pay
        // would still hold the earlier support state.
        ReflectionHelpers.setStaticField(BluetoothHelper.class, "instance", null);
        // No QR action is needed since no QR code is shown; after print fails, the title back
        // button leaves the still open slip screen.
        MerchantApp app = new MerchantApp(Arrays.asList("ll_card_print_button", "ll_title_back"), null);
        assertEquals(new PayResult(PayResult.USER_CANCELLED).toJson(), app.pay(reprint.toString(), 60000));
        // The notice text must be among the texts MerchantApp saw while running.
        assertTrue(app.seen.contains("提示: 本设备不支持蓝牙"));
        assertAllScreensClosed();
    }

    @Test
    public void leavingTheQrScreenByTheBackKeyStopsItsPolling() throws Exception {
        // The customer does not pay: once the QR code shows, the cashier presses back on it and on the chooser.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The QR action presses back on the QR screen first, then on the chooser; the next tap,
        // ll_dialog_ok_btn, confirms the quit prompt.
        String result = new MerchantApp(Arrays.asList("ll_index_weixin", "ll_dialog_ok_btn"), qr -> {
            opened.get(2).onKeyDown(KeyEvent.KEYCODE_BACK, back);
            opened.get(1).onKeyDown(KeyEvent.KEYCODE_BACK, back);
        }).pay(order().toString(), 60000);
        assertEquals(new PayResult(PayResult.USER_CANCELLED).toJson(), result);
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so the throw
        // proves the QR screen stopped its polling; fail raises an AssertionError, which this
        // catch does not swallow.
        try {
            ((CasherQrCode) opened.get(2)).timer.schedule(new TimerTask() { public void run() { } }, 0);
            fail("the QR screen's poll timer still runs");
        } catch (IllegalStateException cancelled) {
            assertAllScreensClosed();
        }
    }

    @Test
    public void leavingTheSlipScreenOfAReprintCancels() throws Exception {
        JSONObject reprint = order();
        payThenMakeReprint(reprint);
        // The only tap is the title back button on the reprint's slip screen.
        assertEquals(new PayResult(PayResult.USER_CANCELLED).toJson(), pay(reprint, "ll_title_back"));
        assertAllScreensClosed();
    }

    @Test
    public void quittingTheChooserAsksFirstAndCancelStays() throws Exception {
        // The title back button asks to quit, cancel keeps the chooser open, the back key asks
        // again, and ok confirms; two prompts are expected.
        String result = pay(order(), "ll_title_back", "ll_dialog_cancel", "back", "ll_dialog_ok_btn");
        assertEquals(new PayResult(PayResult.USER_CANCELLED).toJson(), result);
        Application app = RuntimeEnvironment.getApplication();
        // The quit prompt's text is looked up by resource name, so the comparison follows whatever
        // the app's strings hold.
        String quit = app.getString(ResourceHelper.getStringId(app, "ll_dialog_quit_pay"));
        int asked = 0;
        // Each shown dialog counts once if its ll_message view shows the quit prompt; a dialog
        // without that view counts zero.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(ResourceHelper.getViewId(app, "ll_message"));
            asked += message != null && quit.equals(message.getText().toString()) ? 1 : 0;
        }
        assertEquals("the back button and the back key each ask", 2, asked);
        assertAllScreensClosed();
    }
}
