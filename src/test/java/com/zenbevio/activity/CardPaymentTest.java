/*
 * Drives whole card payments under Robolectric through MerchantApp.pay, with the reader's
 * behaviour set by system properties and the server run by PayServerStub. Each test calls card to
 * choose the card, then pay with the taps to make, and checks the returned json and the slip the
 * reader last printed. startServer runs before each test and clear after it, since the sessions,
 * tracked screens and reader properties are static and would otherwise carry into the next test.
 */
package com.zenbevio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landi.android.mpos.reader.LandiMPos;
import com.zenbevio.cardprint.ActivityTracker;
import com.zenbevio.cardprint.PaySessions;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.example.MerchantApp;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import paystub.PayServerStub;

/**
 * Card payments from pay as a merchant app calls it: bank card (magnetic and chip), preauth and
 * Apple Pay through the reader and server stand-ins to the printed slip, and the two ways a card
 * trade ends without a slip (reversed, or paid but the slip not printable).
 */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

    /**
     * PAY trades as a sale and PREAUTH as a preauthorisation, as the trade names asserted on their
     * slips show.
     */
    static final String PAY = "201806150000000001", PREAUTH = "201806150000000002";
    /**
     * CARD is the masked account expected for TRACK2's 19-digit number: the first six digits, nine
     * asterisks, then the last four.
     */
    static final String TRACK2 = "6222020200112233445=30121010000000000000", CARD = "622202*********3445";
    /** A chip card's data: AID, label, PAN serial, AIP, TVR, TSI, IAD, ARQC, terminal data, CVMR, ATC, random. */
    static final String TLV = "4F08A000000333010101500B50424F43204352454449545F34010182027C00950500000000009B02E800"
            + "9F101307010103A0A000010A010000000000B4C1A1F49F260811223344556677889F3303E0F9C8"
            + "9F34034203009F360200A19F370412345678";
    /**
     * Every property card may set; clear removes them all, so a test that never calls card sees
     * none.
     */
    static final String[] READER = {"reader.card.type", "reader.card.track2", "reader.card.pin", "reader.card.tlv"};

    MerchantApp app;

    @Before
    public void startServer() {
        // pay.server.url is pointed at the address PayServerStub.start returns before any payment
        // runs.
        System.setProperty("pay.server.url", PayServerStub.start());
    }

    @After
    public void clear() {
        PayServerStub.stop();
        for (String name : READER) {
            System.clearProperty(name);
        }
        // Both hold static state keyed by process id; clearing them keeps one test's session and
        // screens out of the next.
        PaySessions.clear();
        ActivityTracker.clear();
    }

    static void card(String type, String track2, String tlv) {
        System.setProperty("reader.card.type", type);
        System.setProperty("reader.card.track2", track2);
        // The PIN is always set here, so a test that wants no PIN has to clear it after calling
        // card.
        System.setProperty("reader.card.pin", "123456");
        if (tlv != null) {
            System.setProperty("reader.card.tlv", tlv);
        }
    }

    JSONObject pay(String trader, String outside, String... taps) throws Exception {
        // The order carries a fixed price of 12.50, which the assertions expect back on the result
        // and on the slip.
        String order = new JSONObject().put("sign_type", "RSA").put("sign", "c2lnbg==")
                .put("oid_trader", trader).put("outside_goodsorder", outside)
                .put("price_goods", "12.50").put("user_login", "operator01").put("name_goods", "咖啡").toString();
        // A new MerchantApp per call, so app.seen records only what the latest payment showed;
        // null gives it nothing to pay QR codes with.
        app = new MerchantApp(Arrays.asList(taps), null);
        return new JSONObject(app.pay(order, 40000)).getJSONObject("json");
    }

    /** The TRADE_SUCCESS result with the bill's fields, and the same bill on the printed slip. */
    static void assertPaidAndPrinted(JSONObject r, String card, String cardType, String tradeName) throws Exception {
        assertEquals("0000", r.getString("ret_code"));
        assertEquals("交易成功!", r.getString("ret_msg"));
        assertEquals("12.50", r.getString("price_goods"));
        assertEquals(card, r.getString("bank_account"));
        assertEquals(cardType, r.getString("card_type"));
        // Joining the slip's lines lets one contains check match text anywhere on it, and the slip
        // itself becomes the failure message.
        String slip = String.join("\n", LandiMPos.getLastSlip());
        assertTrue(slip, slip.contains(r.getString("oid_goodsorder")) && slip.contains(card)
                && slip.contains("交易类型：" + tradeName) && slip.contains("RMB 12.50")
                && slip.contains("[电子签名: 128x48]"));
    }

    @Test
    public void magneticCardPaysAndItsSlipIsPrinted() throws Exception {
        card("mcr", TRACK2, null);
        JSONObject r = pay(PAY, "M1", "ll_index_swiping", "ll_card_print_button");
        assertPaidAndPrinted(r, CARD, "磁条卡", "消费");
        assertEquals("1", r.getString("type_order"));
    }

    @Test
    public void chipCardPaysThroughTheIssuersAnswerAndItsSlipCarriesTheCardData() throws Exception {
        card("ic", "6217001234567890123=30122200000000000000", TLV);
        JSONObject r = pay(PAY, "M2", "ll_index_swiping", "ll_card_print_button");
        assertPaidAndPrinted(r, "621700*********0123", "IC卡", "消费");
        assertEquals("PBOC CREDIT", r.getString("card_institute"));
        assertTrue(LandiMPos.getLastSlip().contains("ARQC：1122334455667788"));
    }

    /** The amount the swiping screens show, the amount in cents their MAC input carries, and the QPOS MAC. */
    @Test
    public void cardScreensFormatAmountsAndXorTheMac() throws Exception {
        // Worked cases: 12.5 formats to 12.50, and 12 formats to an amount that becomes 1200
        // cents, padded with zeros to twelve digits.
        assertEquals("12.50", PrintHelper.formatAmount("12.5"));
        assertEquals("000000001200", PrintHelper.padAmountTo12(PrintHelper.formatAmount("12")));
        assertEquals("040D0C0B", PrintHelper.computeXorMac4(new byte[] {1, 2, 3, 4, 5}));
    }

    @Test
    public void preauthTraderPreauthorisesTheCard() throws Exception {
        card("mcr", TRACK2, null);
        JSONObject r = pay(PREAUTH, "M3", "ll_index_swiping_preauth", "ll_card_print_button");
        assertPaidAndPrinted(r, CARD, "磁条卡", "预授权");
        assertTrue(app.seen.contains("标题: 预授权"));
    }

    @Test
    public void applePayPaysContactlessAndItsSlipIsPrinted() throws Exception {
        card("nfc", "6217001234567890123=30122200000000000000", TLV);
        JSONObject r = pay(PAY, "M4", "ll_index_applepay", "ll_card_print_button");
        assertPaidAndPrinted(r, "621700*********0123", "IC卡", "消费");
        assertEquals("7", r.getString("type_order"));
        assertTrue(app.seen.contains("屏幕: SwipingCardNFC"));
    }

    @Test
    public void applePayLeftByTheBackKeyWhileTheReaderIsSoughtCancels() throws Exception {
        // No card properties are set; two back presses while the reader is sought and the dialog's
        // OK end the payment with the cancel code 1006.
        JSONObject r = pay("201806150000000005", "M8", "ll_index_applepay", "back", "back", "ll_dialog_ok_btn");
        assertEquals("1006", r.getString("ret_code"));
    }

    @Test
    public void chipTradeWithoutTheIssuersAnswerIsDeclinedOnTheCardReversedAndFails() throws Exception {
        card("ic", TRACK2, TLV);
        PayServerStub.issuerTimesOut(true);
        // Only the swipe tap is given: the trade fails before any slip, so there is no print
        // button to press.
        JSONObject r = pay(PAY, "M5", "ll_index_swiping");
        assertEquals("1005", r.getString("ret_code"));
        // the reversal undid the charge at the server: the same order can be paid again
        PayServerStub.issuerTimesOut(false);
        assertPaidAndPrinted(pay(PAY, "M5", "ll_index_swiping", "ll_card_print_button"), CARD, "IC卡", "消费");
    }

    @Test
    public void paidTradeWhoseBillCannotBeFetchedReportsTheSlipUnprinted() throws Exception {
        card("mcr", TRACK2, null);
        // The trade succeeds but the bill fetch after it fails, so the only tap after swiping is
        // the dialog's OK.
        PayServerStub.dropsAfterTrade(true);
        JSONObject r = pay(PAY, "M6", "ll_index_swiping", "ll_dialog_ok_btn");
        assertEquals("0000", r.getString("ret_code"));
        assertEquals("交易成功，签购单打印失败", r.getString("ret_msg"));
        assertTrue(app.seen.contains("对话框: 提示 | 交易成功，签购单打印失败 | 确定"));
    }

    @Test
    public void cardholderWhoKeysNoPinHasTheTradeCancelledAndTheMerchantCanLeave() throws Exception {
        card("mcr", TRACK2, null);
        // Clears the PIN that card has just set, so the reader reports no PIN entry.
        System.clearProperty("reader.card.pin");
        // ll_dialog_cancel answers the cancelled-trade dialog, then back and the OK leave with
        // 1006.
        JSONObject r = pay(PAY, "M7", "ll_index_swiping", "ll_dialog_cancel", "back", "ll_dialog_ok_btn");
        assertEquals("1006", r.getString("ret_code"));
        assertTrue(app.seen.contains("对话框: 提示 | 交易已取消，是否重新发起？ | 取消 | 确定"));
    }
}
