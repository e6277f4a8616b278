/*
 * Drives a payment end to end on the test thread: pay runs the binder's pay on a separate merchant
 * thread and repeats step until it returns or the deadline passes. Screen requests from the
 * plug-in reach start through a callback that is posted onto the main looper. Each step runs that
 * looper, adds every requested or newly started activity to the screens stack, and tears down any
 * that are finishing. step also fakes a two-turn Bluetooth scan, logs each new dialog and toast
 * once, hands a newly shown QR text to the wallet, and tries the head of the tap queue. Every
 * logged line is kept in seen, in order.
 */
package com.zenbevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.landi.android.mpos.reader.LandiMPos;
import com.zenbevio.llservice.PayService;
import com.zenbevio.service.PayCallBackAidl;
import com.zenbevio.service.PayServiceAidl;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the merchant app and the people around the phone, inside Robolectric (the Android host
 * here): binds PayService, starts the screens that the plug-in asks for, taps the views named in
 * the taps, reports the reader stand-in found when a screen scans for Bluetooth devices, and runs
 * the main looper until pay returns. It prints each screen, dialog message and toast as it goes.
 */
public class MerchantApp {

    /** Stands in for the customer's wallet: pays the QR code that the reader shows. */
    public interface Wallet {
        void pay(String qrText) throws Exception;
    }

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Activities built so far, oldest first. The last one is the top screen that tap and the title
     * lookup use, and step removes any that are finishing.
     */
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * Pending taps. The head is removed only once a tap succeeds, so it is retried every turn
     * until its view shows.
     */
    final Deque<String> taps;
    final Wallet wallet;
    public final List<String> seen = new ArrayList<>();
    /**
     * True once a found device has been broadcast for the current scan. It is cleared whenever no
     * scan is running, so the next scan reports the device again.
     */
    boolean discoveryReported;
    /**
     * Counts of dialogs and toasts already logged. The shadow lists only grow, so each entry is
     * logged once.
     */
    int dialogsSeen, toastsSeen;
    /**
     * Starts at the QR text present when this object is made, so only a QR text that differs from
     * it is paid.
     */
    String qrPaid = LandiMPos.getLastQrText();

    public MerchantApp(List<String> taps, Wallet wallet) {
        this.taps = new ArrayDeque<>(taps);
        this.wallet = wallet;
    }

    /** Calls pay with the order off the main thread and drives the screens until it returns. */
    public String pay(final String orderJson, long timeoutMillis) throws Exception {
        // Turned on so that screens checking isEnabled go on to scan. A host without an adapter
        // skips this step.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            shadowOf(adapter).setEnabled(true);
        }
        PayService service = Robolectric.buildService(PayService.class).create().get();
        final PayServiceAidl binder = PayServiceAidl.Stub.asInterface(service.onBind(new Intent()));
        final Handler main = new Handler(Looper.getMainLooper());
        // The callback can arrive off the main thread, so start is posted to the main looper and
        // runs during step's idleFor.
        binder.registerCallback(new PayCallBackAidl.Stub() {
            @Override
            public void startActivity(String packageName, final String className, final int callingPid, final Bundle bundle) {
                main.post(() -> start(className, callingPid, bundle));
            }
        });
        // pay blocks until the payment ends, so it runs on this thread while the calling thread
        // keeps driving the screens.
        ExecutorService merchantThread = Executors.newSingleThreadExecutor();
        try {
            Future<String> result = merchantThread.submit(() -> binder.pay(orderJson));
            // With timeoutMillis 60000, the loop gives up after about 60 seconds, logs 60 and
            // returns null.
            long end = System.currentTimeMillis() + timeoutMillis;
            while (!result.isDone()) {
                if (System.currentTimeMillis() > end) {
                    log("pay 未在 " + timeoutMillis / 1000 + " 秒内返回");
                    return null;
                }
                step();
            }
            // One more turn after pay returns, so the last dialogs, toasts and finishing screens
            // are handled.
            step();
            // An exception thrown by pay comes out here wrapped in an ExecutionException.
            return result.get(1, TimeUnit.SECONDS);
        } finally {
            merchantThread.shutdownNow();
        }
    }

    /**
     * Builds an explicit intent for the requested class, carrying the caller's bundle and its pid
     * under "CallingPid". An unknown class becomes an unchecked exception because this code runs
     * inside a posted Runnable.
     */
    void start(String className, int callingPid, Bundle bundle) {
        try {
            Intent intent = new Intent().setClassName(app, className);
            intent.putExtras(bundle);
            intent.putExtra("CallingPid", callingPid);
            launch(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        log("屏幕: " + type.getSimpleName());
        // setup() takes the activity through create, start and resume and makes it visible before
        // it becomes the top screen.
        screens.add(Robolectric.buildActivity(type, intent).setup());
        // getIdentifier gives 0 when no such id exists. The instanceof check also covers a view
        // that is not found.
        View title = screens.get(screens.size() - 1).get().findViewById(app.getResources().getIdentifier("ll_title_text", "id", app.getPackageName()));
        if (title instanceof TextView) log("标题: " + ((TextView) title).getText());
    }

    /** One turn of the phone: main looper, started and finished screens, Bluetooth, dialogs, taps. */
    void step() throws Exception {
        // The sleep gives the merchant thread time to run. idleFor then moves the main looper
        // clock on by 50 ms, running posted starts and any delayed tasks that have come due.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Intent next;
        // Drains every start the app has recorded. Explicit intents into this package are built as
        // screens; all others are only logged.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(next);
            } else {
                log("系统: " + next.getAction() + " " + next.getData());
            }
        }
        // Iterates over a copy because finishing screens are removed from the list. Each one is
        // taken through pause, stop and destroy so its teardown code runs.
        for (ActivityController<? extends Activity> c : new ArrayList<>(screens)) {
            if (c.get().isFinishing()) {
                screens.remove(c);
                c.pause().stop().destroy();
            }
        }
        reportDiscovery();
        showMessages();
        String qr = LandiMPos.getLastQrText();
        // Each new QR text is paid once. If the reader shows A and then B, the wallet gets A, then
        // B, and gets A again only if another text has come between.
        if (wallet != null && qr != null && !qr.equals(qrPaid)) {
            qrPaid = qr;
            log("顾客钱包: 扫码支付 " + qr);
            wallet.pay(qr);
        }
        // The head is only peeked here; it leaves the queue when tap reports success.
        if (!taps.isEmpty() && tap(taps.peek())) {
            log("点击: " + taps.poll());
        }
    }

    /**
     * A scan spans two turns. The first broadcasts ACTION_FOUND for a device named and addressed
     * as LandiMPos reports; the next cancels discovery and broadcasts ACTION_DISCOVERY_FINISHED.
     */
    void reportDiscovery() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isDiscovering()) {
            discoveryReported = false;
            return;
        }
        if (discoveryReported) {
            // The scan ends one turn after the reader stand-in was reported, as a real scan ends.
            adapter.cancelDiscovery();
            log("蓝牙: 搜索结束");
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            return;
        }
        discoveryReported = true;
        String name = LandiMPos.getReaderName();
        String address = LandiMPos.getReaderAddress();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        log("蓝牙: 发现 " + name + " " + address);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_NAME, name));
    }

    void showMessages() {
        // A dialog's text is read on the first turn after the dialog shows.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            List<String> texts = new ArrayList<>();
            collectText(dialogs.get(dialogsSeen).getWindow().getDecorView(), texts);
            if (!texts.isEmpty()) log("对话框: " + String.join(" | ", texts));
        }
        List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            log("提示: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Searches depth-first, so text is gathered in layout order. Buttons are TextViews, so their
     * labels are included.
     */
    static void collectText(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Taps a view by resource name, as a person would once it shows: an id ("ll_index_weixin"), a
     * list row ("ll_bluetooth_list#0"), a string on a button ("ll_dialog_ok_btn"), or the back key ("back").
     */
    boolean tap(String name) {
        // Each showing dialog is inserted at the front, so the dialog listed last is searched
        // first and the top screen is searched last.
        List<View> roots = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                roots.add(0, d.getWindow().getDecorView());
            }
        }
        Activity top = screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
        if (top != null) {
            roots.add(top.getWindow().getDecorView());
        }
        // back needs a screen. It calls that screen's onKeyDown directly and counts as done
        // whatever that returns.
        if (name.equals("back")) {
            if (top == null) {
                return false;
            }
            top.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            return true;
        }
        // For "ll_bluetooth_list#0", the parts are "ll_bluetooth_list" and "0". An id with that
        // name wins over a string; a name that is neither throws, which ends pay.
        String[] parts = name.split("#");
        int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
        int text = app.getResources().getIdentifier(parts[0], "string", app.getPackageName());
        if (id == 0 && text == 0) {
            throw new IllegalArgumentException("no view or string named " + parts[0]);
        }
        for (View root : roots) {
            View view = id != 0 ? root.findViewById(id) : findByText(root, app.getString(text));
            // If a root lacks the view or has it hidden, the search moves on to the next root. If
            // no root fits, false leaves the tap for a later turn.
            if (view == null || !view.isShown()) {
                continue;
            }
            if (parts.length > 1) {
                AdapterView<?> list = (AdapterView<?>) view;
                int row = Integer.parseInt(parts[1]);
                // A row beyond the adapter's count returns false, so the tap waits until enough
                // rows are listed. The row view is built fresh with getView before
                // performItemClick.
                if (list.getAdapter() == null || list.getAdapter().getCount() <= row) {
                    return false;
                }
                View item = list.getAdapter().getView(row, null, list);
                return list.performItemClick(item, row, list.getAdapter().getItemId(row));
            }
            return view.performClick();
        }
        return false;
    }

    /**
     * Returns the first TextView, searching depth-first, whose text equals the string exactly. The
     * caller checks visibility.
     */
    static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void log(String line) {
        seen.add(line);
        System.out.println("[商户App] " + line);
    }
}
