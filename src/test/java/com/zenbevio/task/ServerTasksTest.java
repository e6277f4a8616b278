/*
 * Runs the plug-in's server tasks (InitIndexTask, CreatePaynoTask, UserConsumeTask and the two
 * detail queries) against PayServerStub, whose address each test sets in pay.server.url. run()
 * executes a task, waits up to 10 seconds for it, then idles the main looper so the result
 * callbacks have run before the asserts. Anonymous subclasses override onError, onPaynoCreated,
 * onDetails and onRecord to record into lists instead of showing anything. InitIndexTask stores
 * the account and token through AccountPrefs, and CreatePaynoTask is then given that account's
 * oidGoodsOrder.
 */
package com.zenbevio.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.zenbevio.cardprint.PaySessions;
import com.zenbevio.config.AccountPrefs;
import com.zenbevio.model.BillDetails;
import com.zenbevio.model.OrderInfo;
import com.zenbevio.model.PayResult;
import com.zenbevio.model.PaySession;
import com.zenbevio.model.SignedOrder;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import paystub.PayServerStub;

/** The tasks against the payment server stand-in, through the plug-in's own ApiRequest. */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * Error codes are appended in order across a whole test, so the asserts compare the full list.
     */
    final List<String> errors = new ArrayList<String>();

    @Before
    public void startServer() {
        System.setProperty("pay.server.url", PayServerStub.start());
    }

    @After
    public void stopServer() {
        PayServerStub.stop();
        // Both properties are cleared so one test's offline address or zero timeout never reaches
        // the next.
        System.clearProperty("pay.server.url");
        System.clearProperty("pay.order.timeout");
        PaySessions.clear();
    }

    static SignedOrder order(String trader, String price) throws Exception {
        JSONObject o = new JSONObject().put("sign_type", "RSA").put("sign", "c2lnbg==").put("oid_trader", trader)
                .put("outside_goodsorder", "M" + System.nanoTime()).put("user_login", "operator01");
        // A null price leaves price_goods out, which makes the order a reprint; the current time
        // is passed as the order's time.
        return new SignedOrder(price == null ? o : o.put("price_goods", price), System.currentTimeMillis());
    }

    /**
     * get only waits for the background work; the callbacks are posted to the main looper, hence
     * the idle after it.
     */
    static void run(AsyncTask task, String... params) throws Exception {
        task.execute((Object[]) params);
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An InitIndexTask that records the code of an error instead of showing it. */
    InitIndexTask init(SignedOrder order) {
        return new InitIndexTask(context, order, 0) {
            @Override
            public void onError(JSONObject result, String code, String message) {
                errors.add(code);
            }
        };
    }

    @Test
    public void initIndexStoresTheAccountAndATokenTheNextCallIsAcceptedWith() throws Exception {
        // The account fields below are the values the server returned for this trader, stored by
        // the task.
        run(init(order("201806150000000001", "12.50")), "");
        OrderInfo account = AccountPrefs.getAccount(context);
        assertEquals("201806150000000001", account.oidTrader);
        assertEquals("13800000001", account.account);
        assertEquals("12.50", account.priceGoods);
        assertEquals("M36-STUB", account.mposId);
        // The token must be non-empty, since the next call is accepted with it.
        assertFalse(AccountPrefs.getToken(context).isEmpty());

        final List<String> channel = new ArrayList<String>();
        run(new CreatePaynoTask(context) {
            @Override
            public void onPaynoCreated(String url, String oid, String channelOrder) {
                // The three facts are packed into one string so a single assert checks the oid, an
                // empty url and a non-empty channel order.
                channel.add(oid + "|" + url.isEmpty() + "|" + channelOrder.isEmpty());
            }
        }, account.oidGoodsOrder, "1");
        assertEquals(account.oidGoodsOrder + "|true|false", channel.get(0));
    }

    @Test
    public void errorsReachOnErrorAndATimedOutOrderGivesTheTimeoutResult() throws Exception {
        // An unknown trader makes InitIndexTask report error 100002 to onError.
        run(init(order("209900000000000009", "12.50")), "");
        assertEquals("[100002]", errors.toString());

        // A zero timeout plus the 5 ms sleep leaves the new order already past its limit when
        // CreatePaynoTask runs.
        System.setProperty("pay.order.timeout", "0");
        run(init(order("201806150000000001", "12.50")), "");
        String oid = AccountPrefs.getAccount(context).oidGoodsOrder;
        Thread.sleep(5);
        // The same expired order gives PAY_TIMEOUT when priced and PRINT_TIMEOUT as a reprint.
        String[][] cases = {{"12.50", PayResult.PAY_TIMEOUT}, {null, PayResult.PRINT_TIMEOUT}};
        for (String[] c : cases) {
            // A fresh session per case keeps each case's result separate.
            PaySession session = new PaySession();
            session.setPayData(order("201806150000000001", c[0]));
            run(new CreatePaynoTask(context, session, 0), oid, "1");
            assertEquals(c[1], session.getResult().getResultJson());
        }

        // The consume goes as multipart with the signature file; an unknown order is answered.
        File sign = File.createTempFile("sign", ".png");
        // All 29 parameters are empty except params[17] and the signature file path in the last
        // slot.
        String[] params = new String[29];
        Arrays.fill(params, "");
        params[17] = "000";
        params[28] = sign.getPath();
        run(new UserConsumeTask(context) {
            @Override
            public void onError(JSONObject result, String code, String message) {
                errors.add(code);
            }
        }, params);
        // The consume's 100004 follows the 100002 recorded earlier in this test.
        assertEquals("[100002, 100004]", errors.toString());
    }

    @Test
    public void billWhoseMemoEndsInAnEmptyProjectIsStillDelivered() throws Exception {
        // The reply's "json" field is JSON text whose memo_info ends in "&project:" with nothing
        // after it.
        JSONObject reply = new JSONObject().put("json", new JSONObject().put("memo_info", "咖啡&project:").toString());
        final List<String> memos = new ArrayList<String>();
        // onSuccess is called directly with the reply, so no server is involved.
        new QueryDetailsTask(context, 0) {
            @Override
            public void onDetails(BillDetails b) {
                memos.add(b.memo + "|" + b.project);
            }
        }.onSuccess(reply);
        new ReprintQueryTask(context, null, 0) {
            @Override
            public void onRecord(BillDetails b) {
                memos.add(b.memo + "|" + b.project);
            }
        }.onSuccess(reply);
        // Both tasks split the memo and deliver an empty project instead of dropping the bill.
        assertEquals("[咖啡|, 咖啡|]", memos.toString());
    }

    @Test
    public void noServerGivesTheNetworkErrorToOnError() throws Exception {
        // Binding port 0 picks a free port; closing it at once leaves nothing listening there, so
        // the connection fails and the task reports 999997.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("pay.server.url", "http://127.0.0.1:" + closed.getLocalPort() + "/OFFLINE_SDK");
        run(init(order("201806150000000001", "12.50")), "");
        assertEquals("[999997]", errors.toString());
    }
}
