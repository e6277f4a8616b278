/*
 * Tests the LIANDI reader made by PosFactory, driven by a dynamic-proxy PosCallback that records
 * every call into events and answers as the card screens do. On connect it queries the reader ID,
 * on requestSetAmount it sets the amount, on an ICC trade result it starts EMV, and on NOT_ICC it
 * listens again. The card the reader sees is described by the reader.card.* system properties set
 * by card() and cleared after each test. await pumps the main looper until a named callback has
 * been recorded, so each test runs connect, ID check, doTrade, then waits for the event it
 * asserts.
 */
package com.zenbevio.liandi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dspread.xpos.QPOSService.DoTradeResult;
import com.dspread.xpos.QPOSService.EmvOption;
import com.dspread.xpos.QPOSService.Error;
import com.dspread.xpos.QPOSService.TransactionResult;
import com.landi.android.mpos.reader.LandiMPos;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The LIANDI reader through PosFactory and the plug-in's own listeners, driven as the card screens drive it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * The same track is what the card presents and what the reader must hand back unchanged in
     * encTrack2 and the online data.
     */
    static final String TRACK2 = "6212345678901234567=30121010000000000";
    /** ISO 9564 format 0: 06123456FFFFFFFF xor 0000567890123456 (PIN 123456 on that card). */
    static final String PIN_BLOCK = "0612622E6FEDCBA9";

    /**
     * Each entry holds the method name and its arguments; a method with no parameters records null
     * arguments, as Proxy passes them.
     */
    final List<Object[]> events = new ArrayList<Object[]>();
    /**
     * Assigned in connectAndWaitForCard before connecting, because the proxy calls back into it
     * from the reader's callbacks.
     */
    PosDevice device;

    /** A recording PosCallback that answers as SwipingCardCallback does. */
    final PosCallback callback = (PosCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {PosCallback.class}, (proxy, method, args) -> {
                events.add(new Object[] {method.getName(), args});
                if (method.getName().equals("onQposConnected")) {
                    // Asking for the ID here is what produces the handleQposIdResult that
                    // connectAndWaitForCard waits for.
                    device.queryQposId();
                } else if (method.getName().equals("requestSetAmount")) {
                    device.setAmount("1250", "", "156", null);
                } else if (method.getName().equals("handleTradeResult") && args[0] == DoTradeResult.ICC) {
                    // An IC card needs the EMV application started, which leads on to
                    // requestOnlineProcess.
                    device.doEmvApp(EmvOption.START);
                } else if (method.getName().equals("handleTradeResult") && args[0] == DoTradeResult.NOT_ICC) {
                    // For a card that is not IC, the reader is set listening again.
                    device.startListening();
                }
                return null;
            });

    @After
    public void clearCard() {
        // All four are cleared, so a test that sets only the type, like the contactless one, never
        // inherits a track, PIN or TLV.
        for (String s : new String[] {"reader.card.type", "reader.card.track2", "reader.card.pin", "reader.card.tlv"}) {
            System.clearProperty(s);
        }
    }

    void card(String type, String tlv) {
        System.setProperty("reader.card.type", type);
        System.setProperty("reader.card.track2", TRACK2);
        System.setProperty("reader.card.pin", "123456");
        // Only IC cards carry TLV data; for other types the property stays unset.
        if (tlv != null) {
            System.setProperty("reader.card.tlv", tlv);
        }
    }

    /** Runs the main looper until the callback has had name; returns its arguments. */
    Object[] await(String name) throws Exception {
        // Each round runs pending main-looper work, scans the events, then sleeps 10 ms; 500
        // rounds give about 5 seconds of sleep before failing.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The scan starts from the first event, so the arguments returned are those of the
            // earliest matching call.
            for (Object[] e : events) {
                if (e[0].equals(name)) {
                    return (Object[]) e[1];
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError(name + " was not reported");
    }

    void connectAndWaitForCard() throws Exception {
        device = PosFactory.create(PosType.LIANDI, RuntimeEnvironment.getApplication(), callback);
        // Only this address reaches the reader; the last test shows that any other address ends in
        // CMD_TIMEOUT.
        device.connectBluetooth(LandiMPos.getReaderAddress());
        // The trade starts only after the reported posId matches the reader's serial, in the order
        // the screens use.
        assertEquals(LandiMPos.getReaderSerial(), ((Hashtable) await("handleQposIdResult")[0]).get("posId"));
        device.doTrade(180, 2);
    }

    @Test
    public void magneticCardReportsMcrWithTrackAndPinBlock() throws Exception {
        card("mcr", null);
        connectAndWaitForCard();
        Object[] trade = await("handleTradeResult");
        // A magnetic card reports MCR with the track and the PIN block in the trade result's
        // Hashtable.
        assertEquals(DoTradeResult.MCR, trade[0]);
        assertEquals(TRACK2, ((Hashtable) trade[1]).get("encTrack2"));
        assertEquals(PIN_BLOCK, ((Hashtable) trade[1]).get("pinBlock"));
    }

    @Test
    public void icCardGoesThroughPbocToOnlineProcess() throws Exception {
        // The TLV is handed to the reader as given.
        card("ic", "9F2608A1B2C3D4E5F607085F340101");
        connectAndWaitForCard();
        // The online request arrives as a JSON string in the first argument.
        JSONObject online = new JSONObject((String) await("requestOnlineProcess")[0]);
        assertEquals(TRACK2, online.getString("encTrack2"));
        assertEquals("01", online.getString("cardSquNo"));
        assertEquals(PIN_BLOCK, online.getString("pinBlock"));
        // Only the start of iccdata is compared with the configured TLV, so the rest of the field
        // is left unchecked.
        assertTrue(online.getString("iccdata").startsWith("9F2608A1B2C3D4E5F60708"));
    }

    @Test
    public void contactlessCardThatCannotBeReadCancelsTheTrade() throws Exception {
        // Only the type is set, with no track or PIN, so the card cannot be read and the trade
        // ends in CANCEL.
        System.setProperty("reader.card.type", "nfc");
        connectAndWaitForCard();
        assertEquals(TransactionResult.CANCEL, await("handleTransactionResult")[0]);
    }

    @Test
    public void unknownReaderAddressGivesCmdTimeout() throws Exception {
        device = PosFactory.create(PosType.LIANDI, RuntimeEnvironment.getApplication(), callback);
        // An address that is not the reader's, so the connection never answers.
        device.connectBluetooth("AA:BB:CC:DD:EE:FF");
        assertEquals(Error.CMD_TIMEOUT, await("handleError")[0]);
    }
}
