/*
 * Builds PayService with Robolectric and binds it through onBind and the AIDL stub as a merchant
 * app would, registering a MerchantCallback that records which screen the service asks to start
 * and for which calling pid. The service's pay blocks until a result is set on that pid's
 * PaySession or its deadline passes. Tests therefore call it on merchantThread and finish it from
 * the test thread through PaySessions or by advancing the shadow clock. The tests cover parameter
 * checks, a busy service, timeouts, two callers told apart by pid, the location and device text
 * written into the SignedOrder, and Java serialization of that order.
 */
package com.zenbevio.llservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.zenbevio.activity.IndexActivity;
import com.zenbevio.cardprint.ActivityTracker;
import com.zenbevio.cardprint.PaySessions;
import com.zenbevio.cardprint.PhoneInfo;
import com.zenbevio.model.PayResult;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.service.PayCallBackAidl;
import com.zenbevio.service.PayServiceAidl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * PayService as a merchant app binds it: the test registers its own callback and calls pay.
 */
@RunWith(RobolectricTestRunner.class)
public class PayServiceTest {

    /** The merchant app's callback: records what the plug-in asks it to start. */
    static class MerchantCallback extends PayCallBackAidl.Stub {
        /**
         * started and pids grow together under the synchronized method, so index i of each
         * describes the same request; awaitStarted relies on that pairing.
         */
        final List<String> started = new ArrayList<String>();
        final List<Integer> pids = new ArrayList<Integer>();

        @Override
        public synchronized void startActivity(String packageName, String className, int callingPid, Bundle bundle) {
            started.add(className);
            pids.add(callingPid);
        }
    }

    PayService payService;
    PayServiceAidl service;
    MerchantCallback callback = new MerchantCallback();
    ExecutorService merchantThread = Executors.newSingleThreadExecutor();

    @Before
    public void bind() throws Exception {
        // create() runs onCreate before the binder is taken from onBind.
        payService = Robolectric.buildService(PayService.class).create().get();
        service = PayServiceAidl.Stub.asInterface(payService.onBind(new Intent()));
        // The callback is registered under the current calling pid, which the service uses to pick
        // whom to ask to start screens.
        service.registerCallback(callback);
    }

    @After
    public void stop() {
        merchantThread.shutdownNow();
        PaySessions.clear();
        ActivityTracker.clear();
    }

    static JSONObject order() throws Exception {
        return new JSONObject()
                .put("sign_type", "RSA").put("sign", "c2lnbg==")
                .put("oid_trader", "201501010000000001").put("outside_goodsorder", "M20261216001")
                .put("price_goods", "12.50").put("user_login", "operator01").put("name_goods", "咖啡");
    }

    static String paramError(String name) throws Exception {
        return new JSONObject(PayResult.fromParamError(name).toJson()).toString();
    }

    @Test
    public void eachCheckNamesItsParameterAndStartsNothing() throws Exception {
        // Each pair is the key removed and the name expected in the error; the expected names are
        // compared exactly, including the double space in the last one.
        String[][] cases = {
                {"sign_type", "sign_type"}, {"sign", "sign"}, {"oid_trader", "商户编号 oid_trader"},
                {"outside_goodsorder", "订单号 outside_goodsorder"}, {"user_login", "操作员号  user_login"}};
        for (String[] c : cases) {
            JSONObject o = order();
            o.remove(c[0]);
            // The reply is parsed and printed again, so both sides share the same JSON formatting;
            // the removed key is the failure message.
            assertEquals(c[0], paramError(c[1]), new JSONObject(service.pay(o.toString())).toString());
        }
        // A five-digit oid_trader is rejected under the same name as a missing one.
        JSONObject shortTrader = order().put("oid_trader", "12345");
        assertEquals(paramError("商户编号 oid_trader"), service.pay(shortTrader.toString()));
        // Text that does not parse as JSON is reported under the name "json".
        assertEquals(paramError("json"), service.pay("{not json"));
        // None of the rejected orders asked the merchant app to start anything.
        assertTrue(callback.started.isEmpty());
    }

    @Test
    public void goodOrderAsksTheMerchantAppToStartIndexActivityAndWaitsForTheResult() throws Exception {
        // pay blocks until a result exists, so it runs on the merchant thread while the test polls
        // for up to 10 seconds of real time.
        Future<String> pay = merchantThread.submit(() -> service.pay(order().toString()));
        long end = System.currentTimeMillis() + 10000;
        while (callback.started.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(IndexActivity.class.getName(), callback.started.get(0));
        int pid = callback.pids.get(0);
        // With no calling pid set on ShadowBinder, the pid reported is the test process's own.
        assertEquals(Process.myPid(), pid);

        // Setting the result wakes the blocked pay, which returns its JSON and drops the session,
        // so the later lookup gives null.
        PaySessions.getSession(pid).setResult(new PayResult(PayResult.USER_CANCELLED));
        assertEquals(new PayResult(PayResult.USER_CANCELLED).toJson(), pay.get(10, TimeUnit.SECONDS));
        assertEquals(null, PaySessions.getSession(pid));
    }

    /** Waits (real time) until the plug-in has asked the merchant app to start n screens; returns the pid. */
    int awaitStarted(int n) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (callback.started.size() < n && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // If fewer than n starts arrive in time, pids.get throws IndexOutOfBoundsException and the
        // test fails there.
        return callback.pids.get(n - 1);
    }

    @Test
    public void aSecondPayWithinASecondIsProcessingAndAnOpenPayTimesOutClosingItsScreens() throws Exception {
        Future<String> pay = merchantThread.submit(() -> service.pay(order().toString()));
        int pid = awaitStarted(1);
        // A second pay while one is open returns PAY_PROCESSING at once on the test thread instead
        // of blocking.
        assertEquals(new PayResult(PayResult.PAY_PROCESSING).toJson(), service.pay(order().toString()));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity registered under the open pay's pid stands for its screens, which the
        // timeout must finish.
        ActivityTracker.register(pid, screen);
        // Moving the shadow clock 31 minutes ahead takes the open pay past its deadline.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        assertEquals(new PayResult(PayResult.PAY_TIMEOUT).toJson(), pay.get(10, TimeUnit.SECONDS));
        // The finish is posted to the main looper, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        JSONObject reprint = order();
        // Without price_goods the order is a reprint, and its timeout result is PRINT_TIMEOUT
        // instead of PAY_TIMEOUT.
        reprint.remove("price_goods");
        Future<String> print = merchantThread.submit(() -> service.pay(reprint.toString()));
        awaitStarted(2);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31));
        assertEquals(new PayResult(PayResult.PRINT_TIMEOUT).toJson(), print.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void twoMerchantAppsPayingAtOnceEachGetTheirOwnResult() throws Exception {
        // Both merchants register the same callback, each under its own pid, so every start
        // request lands in one list.
        ShadowBinder.setCallingPid(101);
        service.registerCallback(callback);
        ShadowBinder.setCallingPid(102);
        service.registerCallback(callback);
        ShadowBinder.setCallingPid(101);
        Future<String> first = merchantThread.submit(() -> service.pay(order().toString()));
        // Waiting for the first start ensures the first pay has taken pid 101 before the calling
        // pid switches to 102.
        awaitStarted(1);
        ShadowBinder.setCallingPid(102);
        // A second executor is needed because merchantThread is still blocked in the first pay.
        ExecutorService otherMerchant = Executors.newSingleThreadExecutor();
        Future<String> second = otherMerchant.submit(() -> service.pay(order().toString()));
        awaitStarted(2);
        // Each result is set on its own pid's session and reaches only the pay waiting on it.
        PaySessions.getSession(101).setResult(new PayResult(PayResult.USER_CANCELLED));
        assertEquals(new PayResult(PayResult.USER_CANCELLED).toJson(), first.get(5, TimeUnit.SECONDS));
        PaySessions.getSession(102).setResult(new PayResult(PayResult.PAY_FAILED));
        assertEquals(new PayResult(PayResult.PAY_FAILED).toJson(), second.get(5, TimeUnit.SECONDS));
        otherMerchant.shutdown();
    }

    @Test
    public void whilePayingTheOrderGetsTheDevicesLocationAndText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GPS is enabled with a known last location, so only the permission decides whether the
        // order gets one.
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(31.23, 121.47));
        // declared in the manifest but not granted: the order is paid without a location
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Future<String> pay = merchantThread.submit(() -> service.pay(order().toString()));
        // The SignedOrder held by the session is read while pay still blocks; its remark must
        // already carry the device text.
        SignedOrder order = PaySessions.getSession(awaitStarted(1)).getPayData();
        assertEquals(PhoneInfo.getDeviceInfo(app), order.remark);
        // The half second gives any location work time to run; without the permission, the amount
        // field the latitude would go into stays 0.
        Thread.sleep(500);
        assertEquals(0, order.amount, 0);
        PaySessions.getSession(callback.pids.get(0)).setResult(new PayResult(PayResult.USER_CANCELLED));
        pay.get(10, TimeUnit.SECONDS);

        // With the permission granted, the last known fix is written first, then each later fix
        // replaces it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        pay = merchantThread.submit(() -> service.pay(order().toString()));
        order = PaySessions.getSession(awaitStarted(2)).getPayData();
        awaitLocation(order, 31.23, 121.47);
        // A simulated fix is delivered to the location listener, and the order's fields follow it.
        gps.simulateLocation(location(22.54, 114.06));
        awaitLocation(order, 22.54, 114.06);
        PaySessions.getSession(callback.pids.get(1)).setResult(new PayResult(PayResult.USER_CANCELLED));
        pay.get(10, TimeUnit.SECONDS);

        // the next pay's location thread ends the last one, and stopping the service ends its own
        Looper first = payService.locationLooper;
        // Starting another pay starts a new location thread, which must end the previous looper's
        // thread within 5 seconds.
        pay = merchantThread.submit(() -> service.pay(order().toString()));
        awaitStarted(3);
        first.getThread().join(5000);
        assertFalse(first.getThread().isAlive());
        PaySessions.getSession(callback.pids.get(2)).setResult(new PayResult(PayResult.USER_CANCELLED));
        pay.get(10, TimeUnit.SECONDS);
        Looper last = payService.locationLooper;
        // Destroying the service ends the thread of the last location looper.
        payService.onDestroy();
        last.getThread().join(5000);
        assertFalse(last.getThread().isAlive());
    }

    @Test
    public void anOrderPassedOnAsSerializableKeepsItsJson() throws Exception {
        // The order goes through Java serialization and back; the copy must keep the raw JSON text
        // and the oid_trader parsed from it.
        SignedOrder order = new SignedOrder(order(), 5L);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(order);
        SignedOrder copy = (SignedOrder) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(order.rawJson.toString(), copy.rawJson.toString());
        assertEquals("201501010000000001", copy.oidTrader);
    }

    static Location location(double latitude, double longitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        // The fix's time is set to now.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * The location lands in fields named amount and balance: latitude in amount, longitude in
     * balance. The loop waits up to 10 seconds of real time for both to match exactly.
     */
    static void awaitLocation(SignedOrder order, double amount, double balance) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while ((order.amount != amount || order.balance != balance) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(amount, order.amount, 0);
        assertEquals(balance, order.balance, 0);
    }
}
