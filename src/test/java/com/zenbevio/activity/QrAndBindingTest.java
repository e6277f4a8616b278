/*
 * Runs QR, binding and service flows under Robolectric through MerchantApp.pay, with PayServerStub
 * as the server and as the wallet that pays any QR code shown. The trader id chooses how the
 * server treats the reader binding, and the reader.name and reader.address properties shape what
 * the reader scan finds. Tests check the returned json and count lines in app.seen, which records
 * the screens, titles, toasts, dialogs and system intents of the latest payment.
 */
package com.zenbevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landi.android.mpos.reader.LandiMPos;
import com.zenbevio.cardprint.ActivityTracker;
import com.zenbevio.cardprint.PaySessions;
import com.zenbevio.config.AccountPrefs;
import com.zenbevio.example.MerchantApp;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import paystub.PayServerStub;

/**
 * QR payment, binding and unbinding the reader, the service call and the reader error paths, each
 * from pay as a merchant app calls it, with the taps a person makes.
 */
@RunWith(RobolectricTestRunner.class)
public class QrAndBindingTest {

    /**
     * The trader ids the server answers differently for: a bound reader, a reader picked on each
     * payment, no binding yet, and a binding without a stored address.
     */
    static final String BOUND = "201806150000000001", PICK_EACH_TIME = "201806150000000003",
            UNBOUND = "201806150000000004", NO_ADDRESS = "201806150000000005";
    /**
     * Both sides go through JSONObject.toString before they are compared, so the result must hold
     * exactly these two members and no more.
     */
    static final String CANCELLED = "{\"ret_code\":\"1006\",\"ret_msg\":\"用户中途取消支付操作!\"}";

    MerchantApp app;

    @Before
    public void startServer() {
        System.setProperty("pay.server.url", PayServerStub.start());
    }

    @After
    public void clear() {
        PayServerStub.stop();
        System.clearProperty("reader.name");
        System.clearProperty("reader.address");
        PaySessions.clear();
        ActivityTracker.clear();
    }

    /** pay for trader's order as the merchant app calls it; the wallet pays any QR code shown. */
    JSONObject pay(String trader, String... taps) throws Exception {
        String order = new JSONObject().put("sign_type", "RSA").put("sign", "c2lnbg==")
                .put("oid_trader", trader).put("outside_goodsorder", "M" + System.nanoTime())
                .put("price_goods", "12.50").put("user_login", "operator01").put("name_goods", "咖啡").toString();
        app = new MerchantApp(Arrays.asList(taps), PayServerStub::payQrCode);
        String result = app.pay(order, 40000);
        return new JSONObject(result).getJSONObject("json");
    }

    /**
     * Counts exact matches, so an expected count of 1 also proves that a screen or dialog was not
     * shown twice.
     */
    int seen(String line) {
        return Collections.frequency(app.seen, line);
    }

    static void assertPaid(JSONObject r, String typeOrder) throws Exception {
        assertEquals("0000", r.getString("ret_code"));
        assertTrue(r.getString("oid_goodsorder").length() > 0);
        assertTrue(r.getString("dt_finish").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("12.50", r.getString("price_goods"));
        assertEquals("1", r.getString("type_pay"));
        assertEquals("M36-STUB", r.getString("pos_id"));
        assertEquals(typeOrder, r.getString("type_order"));
    }

    @Test
    public void alipayQrCodeIsShownOnTheReaderAndPaidByTheWallet() throws Exception {
        JSONObject r = pay(BOUND, "ll_index_zhifubao");
        assertPaid(r, "5");
        assertEquals(1, seen("标题: 支付宝支付"));
        // getLastQrText is the text the reader last showed as a QR code; its flag_pay_type matches
        // the type_order 5 asserted above.
        assertTrue(LandiMPos.getLastQrText().contains("flag_pay_type=5&channel_order="));
    }

    @Test
    public void unboundTraderBindsTheTappedReaderAtTheServerAndKeepsIt() throws Exception {
        assertPaid(pay(UNBOUND, "ll_index_weixin", "ll_bind_bt_list#0"), "0");
        assertEquals(1, seen("屏幕: BindBlueTooth"));
        assertEquals(1, seen("提示: 刷卡器绑定成功"));
        assertEquals(1, seen("标题: 微信支付"));
        // the next payment finds the binding at the server and goes straight to the QR screen
        assertPaid(pay(UNBOUND, "ll_index_weixin"), "0");
        // This zero covers only the second payment, because pay made a new MerchantApp for it.
        assertEquals(0, seen("屏幕: BindBlueTooth"));
    }

    @Test
    public void bindType0PicksTheReaderForEachPaymentAndKeepsItsAddressForPrinting() throws Exception {
        System.setProperty("reader.address", "00:11:22:33:44:66");
        assertPaid(pay(PICK_EACH_TIME, "ll_index_weixin", "ll_bind_bt_list#0"), "0");
        // The picked reader's address is kept locally as the pos id, and the next line checks that
        // no bind-success toast appeared.
        assertEquals("00:11:22:33:44:66", AccountPrefs.getPosId(RuntimeEnvironment.getApplication()));
        assertEquals(0, seen("提示: 刷卡器绑定成功"));
        assertPaid(pay(PICK_EACH_TIME, "ll_index_weixin", "ll_bind_bt_list#0"), "0");
        assertEquals(1, seen("屏幕: BindBlueTooth"));
    }

    @Test
    public void boundReaderWithoutAddressIsFoundByNameOrReportedNotFound() throws Exception {
        assertPaid(pay(NO_ADDRESS, "ll_index_weixin"), "0");
        assertEquals(0, seen("屏幕: BindBlueTooth"));

        // Calls PayServerStub.start again and repoints pay.server.url before the second payment.
        startServer();
        // With the reader advertising another name the scan finds nothing: the not-found dialog
        // shows, ll_dialog_again_conn retries, and it shows once more, hence the count of 2.
        System.setProperty("reader.name", "M36-OTHER");
        JSONObject r = pay(NO_ADDRESS, "ll_index_weixin", "ll_dialog_again_conn", "ll_dialog_cancel", "back", "ll_dialog_ok_btn");
        assertEquals(new JSONObject(CANCELLED).toString(), r.toString());
        assertEquals(2, seen("对话框: 提示 | 未找到刷卡器，请确认刷卡器已开机 | 取消 | 重新连接"));
    }

    @Test
    public void readerThatDoesNotConnectGivesTheTimeOutDialog() throws Exception {
        // An address the reader cannot connect on, so the timeout dialog appears once before
        // cancel, back and OK end the payment.
        System.setProperty("reader.address", "00:11:22:33:44:99");
        JSONObject r = pay(BOUND, "ll_index_weixin", "ll_dialog_cancel", "back", "ll_dialog_ok_btn");
        assertEquals(new JSONObject(CANCELLED).toString(), r.toString());
        assertEquals(1, seen("对话框: 提示 | 刷卡超时，是否重试？ | 取消 | 确定"));
    }

    @Test
    public void manageEntryUnbindsTheReaderSoTheNextChoiceBindsAgain() throws Exception {
        // ll_title_more and ll_unbind_pos_text unbind the reader before the QR choice, which then
        // has to bind again through the reader list.
        assertPaid(pay(BOUND, "ll_title_more", "ll_unbind_pos_text", "ll_index_weixin", "ll_bind_bt_list#0"), "0");
        assertEquals(1, seen("提示: 刷卡器解绑成功"));
        assertEquals(1, seen("屏幕: BindBlueTooth"));
    }

    @Test
    public void serviceDialogOkCallsTheHotline() throws Exception {
        JSONObject r = pay(BOUND, "ll_index_call", "ll_dialog_ok_btn", "back", "ll_dialog_ok_btn");
        assertEquals(new JSONObject(CANCELLED).toString(), r.toString());
        // OK on the service dialog fires a CALL intent to the hotline, recorded in seen, and the
        // payment then ends as cancelled.
        assertEquals(1, seen("系统: android.intent.action.CALL tel:4001234567"));
    }
}
