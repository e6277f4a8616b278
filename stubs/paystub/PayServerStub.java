/*
 * Stand-in for the payment server behind https://offline-pay.example/OFFLINE_SDK (not the real
 * server). A small in-memory server on 127.0.0.1, plain HTTP, started in-process by tests and local
 * runs. It reads each request as net.ApiRequest sends it and answers every task.TransType from the
 * request and its own state (traders, tokens, goods orders, pay numbers, readers, terminal keys,
 * payments).
 */
package paystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenbevio.task.TransType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class PayServerStub {

    /** Path under which the stand-in answers; the base URL ends with it, as the real one does. */
    public static final String CONTEXT = "/OFFLINE_SDK";

    static final String OK = "000000";
    static final String ERR_PARAM = "100001";
    static final String ERR_TRADER = "100002";
    static final String ERR_TOKEN = "100003";
    static final String ERR_ORDER = "100004";
    static final String ERR_PAID = "100005";
    static final String ERR_AMOUNT = "100006";
    static final String ERR_TERMINAL = "100007";
    static final String ERR_DEVICE = "100008";
    static final String ERR_TRANS = "100009";
    static final String ERR_PAYNO = "100010";
    static final String ERR_UNPAID = "100011";
    static final String ERR_TIMEOUT = "999998";
    static final String ERR_UNKNOWN_RESULT = "0002";

    static final String ACQUIRER = "示例收单机构";

    private static PayServerStub current;

    // ------------------------------------------------------------------ public API

    /**
     * Starts a fresh stand-in (new, empty state; traders from the trader file) on 127.0.0.1 at a
     * free port, stopping any earlier one, and returns its base URL, e.g.
     * http://127.0.0.1:41234/OFFLINE_SDK — the value for the system property pay.server.url.
     */
    public static synchronized String start() {
        stop();
        try {
            current = new PayServerStub(loadTraders());
        } catch (IOException e) {
            throw new IllegalStateException("payment server stand-in did not start", e);
        }
        return current.baseUrl;
    }

    /** Stops the running stand-in, if any. */
    public static synchronized void stop() {
        if (current != null) {
            current.server.stop(0);
            current.executor.shutdownNow();
            current = null;
        }
    }

    /** The running stand-in's base URL, or null when none runs. */
    public static synchronized String url() {
        return current == null ? null : current.baseUrl;
    }

    /**
     * Stands in for the customer's wallet paying a QR code: qrText is the dimension_url that
     * create-pay-number gave (or the bare channel_order). Returns true when this paid the goods
     * order; false when the code is unknown, not a QR pay number, or its order is already paid.
     */
    public static boolean payQrCode(String qrText) {
        PayServerStub stub;
        synchronized (PayServerStub.class) {
            stub = current;
        }
        return stub != null && stub.walletPay(qrText);
    }

    /**
     * Stands in for the card issuer not answering: while on, a card trade (0200) is still recorded
     * on the goods order (the card was charged) but answered with ret_code "0002" (result
     * unknown), on which the plug-in reverses it (0500). Off again at every start().
     */
    public static void issuerTimesOut(boolean on) {
        synchronized (PayServerStub.class) {
            if (current != null) {
                current.issuerTimeout = on;
            }
        }
    }

    /**
     * Stands in for the network going down right after a card trade: while on, the next 0200 that
     * is answered is the last request answered; later requests get no answer (the connection is
     * closed), so the bill query that follows the trade fails. Off again at every start().
     */
    public static void dropsAfterTrade(boolean on) {
        synchronized (PayServerStub.class) {
            if (current != null) {
                current.dropAfterTrade = on;
            }
        }
    }

    // ------------------------------------------------------------------ state

    static class Trader {
        String oidTrader, name, typePay, bindType, account, mposId = "", posMac = "";
    }

    static class GoodsOrder {
        String oid, oidTrader, outside, userLogin, nameGoods, posId, priceText;
        long opened;
        BigDecimal price;
        Payment payment;
        int notified;
    }

    static class PayNo {
        String channelOrder, oidGoodsorder, flagPayType;
    }

    static class Terminal {
        String serial, oidTrader, terminalCode, merchantCode, lotNum = "";
        byte[] tmk;
        boolean tmkVerified, tmkAffirmed, workKeys;
        int batch, trace;
    }

    static class Payment {
        String payType, channelOrder, flagPayType, dtFinish, lowOrderId, authorizeCode, upOrderId;
        String batchNum = "", terminalCode = "", merchantCode = "", terminalSerial = "", clientTrace = "";
        String cardNo = "", cardValid = "", tlv = "";
        byte[] signature = new byte[0];
        Map<String, String> emv = new HashMap<String, String>();
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Trader> traders;
    private final Map<String, String> tokens = new HashMap<String, String>();           // token -> oid_trader
    private final Map<String, GoodsOrder> orders = new HashMap<String, GoodsOrder>();   // oid_goodsorder -> order
    private final Map<String, String> outsideOrders = new HashMap<String, String>();    // oid_trader|outside -> oid_goodsorder
    private final Map<String, PayNo> payNos = new HashMap<String, PayNo>();             // channel_order -> pay number
    private final Map<String, Terminal> terminals = new HashMap<String, Terminal>();    // tserialID -> terminal
    private long sequence;
    private volatile boolean issuerTimeout;
    private volatile boolean dropAfterTrade, down;

    private PayServerStub(Map<String, Trader> traders) throws IOException {
        this.traders = traders;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT;
    }

    /** Trader file: system property pay.traders, else stubs/paystub/traders.properties, else the class-path copy. */
    static Map<String, Trader> loadTraders() throws IOException {
        File file = new File(System.getProperty("pay.traders", "stubs/paystub/traders.properties"));
        Properties props = new Properties();
        try (InputStream in = file.isFile() ? new FileInputStream(file)
                : PayServerStub.class.getResourceAsStream("traders.properties")) {
            if (in == null) {
                throw new IOException("trader file not found: " + file.getAbsolutePath());
            }
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        Map<String, Trader> result = new HashMap<String, Trader>();
        for (String key : props.stringPropertyNames()) {
            if (key.endsWith(".name_trader")) {
                String id = key.substring(0, key.length() - ".name_trader".length());
                Trader t = new Trader();
                t.oidTrader = id;
                t.name = props.getProperty(key);
                t.typePay = props.getProperty(id + ".type_pay", "1");
                t.bindType = props.getProperty(id + ".bind_type", "1");
                t.account = props.getProperty(id + ".account", "");
                t.mposId = props.getProperty(id + ".mpos_id", "");
                t.posMac = props.getProperty(id + ".pos_mac", "");
                result.put(id, t);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) throws IOException {
        if (down) {
            exchange.close();
            return;
        }
        JSONObject answer;
        try {
            answer = answer(exchange);
        } catch (Exception e) {
            answer = error(ERR_PARAM, "请求格式错误: " + e.getMessage());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        TransType type = null;
        for (TransType t : TransType.values()) {
            if (path.equals(CONTEXT + t.urlSuffix)) {
                type = t;
            }
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] file = null;
        String text;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            Map<String, byte[]> parts = parseMultipart(body, contentType);
            file = parts.get("fileUpload");
            text = parts.containsKey("json_data") ? new String(parts.get("json_data"), StandardCharsets.UTF_8) : "{}";
        } else {
            text = new String(body, StandardCharsets.UTF_8);
        }
        JSONObject request = new JSONObject(text);
        Object packed = request.opt("json");
        JSONObject params = packed instanceof JSONObject ? (JSONObject) packed
                : new JSONObject(packed == null ? "{}" : packed.toString());
        String token = request.optString("token", "");
        if (type == null || !type.transCode.equals(request.optString("transcode", ""))) {
            return error(ERR_TRANS, "未知交易");
        }
        synchronized (this) {
            return dispatch(type, params, token, file);
        }
    }

    /** Parts of a multipart/form-data body by name (bytes kept as sent). */
    static Map<String, byte[]> parseMultipart(byte[] body, String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        if (!m.find()) {
            return parts;
        }
        // ISO-8859-1 maps each byte to one char, so the part bytes come back unchanged.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern.quote(m.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
            if (!name.find()) {
                continue;
            }
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    // ------------------------------------------------------------------ answers

    static JSONObject error(String code, String message) {
        JSONObject top = new JSONObject();
        try {
            top.put("json", new JSONObject().put("ret_code", code).put("ret_msg", message).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return top;
    }

    /** Success: the fields with ret_code "000000" as a JSON string under "json", plus the token. */
    static JSONObject ok(JSONObject fields, String token) throws JSONException {
        fields.put("ret_code", OK);
        if (!fields.has("ret_msg")) {
            fields.put("ret_msg", "交易成功");
        }
        JSONObject top = new JSONObject();
        top.put("json", fields.toString());
        top.put("token", token);
        return top;
    }

    private JSONObject dispatch(TransType type, JSONObject p, String token, byte[] file) throws JSONException {
        switch (type) {
            case TRANS_INIT_INDEX:
                return initIndex(p);
            case TRANS_REPRINT_QUERY:
                return reprintQuery(p);
            default:
                break;
        }
        String oidTrader = tokens.get(token);
        if (oidTrader == null) {
            return error(ERR_TOKEN, "登录已失效(token无效)，请重新发起支付");
        }
        Trader trader = traders.get(oidTrader);
        switch (type) {
            case TRANS_CREATE_PAYNO:
                return createPayno(trader, p, token);
            case TRANS_MACHINE_BIND:
                return machineBind(trader, p, token);
            case TRANS_MACHINE_UNBIND:
                return machineUnbind(trader, p, token);
            case TRANS_SIGN_NEW:
                return signIn(trader, p, token);
            case TRANS_UPDATA_TMK:
                return updateTmk(p, token);
            case TRANS_VERIFY_TMK:
                return verifyTmk(p, token);
            case TRANS_AFFIRMTMK_NEW:
                return affirmTmk(p, token);
            case TRANS_USER_CONSUME:
                return cardTrade(trader, p, token, file, "消费");
            case TRANS_PREAUTH:
                return cardTrade(trader, p, token, file, "预授权");
            case TRANS_QUERY_DETAILS:
                return queryDetails(trader, p, token);
            case TRANS_NOTIFY_BUSINESS:
                return notifyBusiness(trader, p, token);
            case TRANS_SUCCESS_QRCODE:
                return successQrcode(trader, p, token);
            case TRANS_CORRECT:
                return correct(trader, p, token);
            default:
                return error(ERR_TRANS, "未知交易");
        }
    }

    private JSONObject initIndex(JSONObject p) throws JSONException {
        Trader trader = traders.get(p.optString("oid_trader", ""));
        if (trader == null) {
            return error(ERR_TRADER, "商户不存在[" + p.optString("oid_trader", "") + "]");
        }
        String outside = p.optString("outside_goodsorder", "");
        if (outside.isEmpty()) {
            return error(ERR_PARAM, "参数错误[outside_goodsorder]");
        }
        BigDecimal price = amount(p.optString("price_goods", ""));
        if (price == null) {
            return error(ERR_PARAM, "参数错误[price_goods]");
        }
        GoodsOrder order = orders.get(outsideOrders.get(trader.oidTrader + "|" + outside));
        if (order != null && order.payment != null) {
            return error(ERR_PAID, "订单已支付[" + outside + "]");
        }
        if (order == null) {
            order = new GoodsOrder();
            order.oid = timestamp("yyyyMMddHHmmss") + String.format("%06d", ++sequence);
            order.oidTrader = trader.oidTrader;
            order.outside = outside;
            orders.put(order.oid, order);
            outsideOrders.put(trader.oidTrader + "|" + outside, order.oid);
        }
        order.price = price;
        order.priceText = p.optString("price_goods", "");
        order.userLogin = p.optString("user_login", "");
        order.nameGoods = p.optString("name_goods", "");
        order.posId = p.optString("pos_id", "");
        order.opened = System.currentTimeMillis();

        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, trader.oidTrader);

        JSONObject f = new JSONObject();
        f.put("oid_goodsorder", order.oid);
        f.put("outside_goodsorder", order.outside);
        f.put("oid_trader", trader.oidTrader);
        f.put("name_trader", trader.name);
        f.put("price_goods", order.priceText);
        f.put("user_login", order.userLogin);
        // bind_type "0": the reader is picked on the phone for each payment, so none is handed out here.
        f.put("mpos_id", "0".equals(trader.bindType) ? "" : trader.mposId);
        f.put("pos_mac", "0".equals(trader.bindType) ? "" : trader.posMac);
        f.put("name_goods", order.nameGoods);
        f.put("account", trader.account);
        f.put("type_pay", trader.typePay);
        f.put("bind_type", trader.bindType);
        return ok(f, token);
    }

    /** The error for an order that can't be paid now (unknown, already paid or timed out), else null. */
    private JSONObject refuseUnpayable(GoodsOrder order, JSONObject p) throws JSONException {
        if (order == null) {
            return error(ERR_ORDER, "订单不存在[" + p.optString("oid_goodsorder", "") + "]");
        }
        if (order.payment != null) {
            return error(ERR_PAID, "订单已支付[" + order.outside + "]");
        }
        if (expired(order)) {
            return error(ERR_TIMEOUT, "订单支付超时[" + order.outside + "]");
        }
        return null;
    }

    private JSONObject createPayno(Trader trader, JSONObject p, String token) throws JSONException {
        GoodsOrder order = order(trader, p.optString("oid_goodsorder", ""));
        JSONObject refused = refuseUnpayable(order, p);
        if (refused != null) {
            return refused;
        }
        String flag = p.optString("flag_pay_type", "");
        if (flag.isEmpty()) {
            return error(ERR_PARAM, "参数错误[flag_pay_type]");
        }
        PayNo payNo = new PayNo();
        payNo.channelOrder = "CH" + timestamp("yyyyMMddHHmmss") + String.format("%06d", ++sequence);
        payNo.oidGoodsorder = order.oid;
        payNo.flagPayType = flag;
        payNos.put(payNo.channelOrder, payNo);

        JSONObject f = new JSONObject();
        f.put("oid_goodsorder", order.oid);
        f.put("channel_order", payNo.channelOrder);
        f.put("flag_pay_type", flag);
        f.put("dimension_url", isQr(flag) ? baseUrl + "/qrpay?flag_pay_type=" + flag + "&channel_order=" + payNo.channelOrder : "");
        return ok(f, token);
    }

    private JSONObject machineBind(Trader trader, JSONObject p, String token) throws JSONException {
        if (!trader.oidTrader.equals(p.optString("oid_partner", ""))) {
            return error(ERR_TRADER, "商户不符[" + p.optString("oid_partner", "") + "]");
        }
        if (p.optString("mpos_id", "").trim().isEmpty() || p.optString("pos_mac", "").isEmpty()) {
            return error(ERR_PARAM, "参数错误[mpos_id/pos_mac]");
        }
        trader.mposId = p.optString("mpos_id", "");
        trader.posMac = p.optString("pos_mac", "");
        JSONObject f = new JSONObject();
        f.put("mpos_id", trader.mposId);
        f.put("pos_mac", trader.posMac);
        return ok(f, token);
    }

    private JSONObject machineUnbind(Trader trader, JSONObject p, String token) throws JSONException {
        if (!trader.oidTrader.equals(p.optString("oid_partner", ""))) {
            return error(ERR_TRADER, "商户不符[" + p.optString("oid_partner", "") + "]");
        }
        String mposId = p.optString("mpos_id", "");
        if (trader.mposId.isEmpty() || !trader.mposId.equals(mposId)) {
            return error(ERR_DEVICE, "设备未绑定[" + mposId + "]");
        }
        trader.mposId = "";
        trader.posMac = "";
        JSONObject f = new JSONObject();
        f.put("mpos_id", mposId);
        return ok(f, token);
    }

    /** 0020: "09" while the terminal has no master key, else fresh work keys and "00". */
    private JSONObject signIn(Trader trader, JSONObject p, String token) throws JSONException {
        String serial = p.optString("tserialID", "").trim();
        if (serial.isEmpty()) {
            return error(ERR_PARAM, "参数错误[tserialID]");
        }
        Terminal t = terminals.get(serial);
        if (t == null) {
            t = new Terminal();
            t.serial = serial;
            t.terminalCode = String.format("%08d", 10000000 + terminals.size() + 1);
            terminals.put(serial, t);
        }
        // The terminal signs in for the trader whose token it uses (a reader may move between traders).
        t.oidTrader = trader.oidTrader;
        t.merchantCode = "898" + trader.oidTrader.substring(trader.oidTrader.length() - 12);
        JSONObject f = new JSONObject();
        f.put("tserialID", t.serial);
        f.put("terminalCode", t.terminalCode);
        f.put("merchantCode", t.merchantCode);
        if (t.tmk == null) {
            f.put("resCode", "09");
            f.put("lotNum", t.lotNum);
            f.put("traceNum", String.format("%06d", t.trace));
            f.put("isSubmit", "1");
            f.put("ret_msg", "终端无主密钥，请更新主密钥");
            return ok(f, token);
        }
        t.batch++;
        t.lotNum = String.format("%06d", t.batch);
        t.workKeys = true;
        String[][] keys = {{"tpk", "pkcv"}, {"tak", "akcv"}, {"tdk", "dkcv"}};
        for (String[] k : keys) {
            byte[] clear = randomBytes(16);
            f.put(k[0], hex(des3(t.tmk, clear)));
            f.put(k[1], hex(des3(clear, new byte[8])).substring(0, 8));
        }
        f.put("lotNum", t.lotNum);
        f.put("traceNum", String.format("%06d", t.trace));
        f.put("resCode", "00");
        f.put("isSubmit", t.tmkVerified ? "0" : "1");
        return ok(f, token);
    }

    /** 0030: issues a new master key to a known terminal. */
    private JSONObject updateTmk(JSONObject p, String token) throws JSONException {
        Terminal t = terminals.get(p.optString("tserializeID", "").trim());
        if (t == null) {
            return error(ERR_TERMINAL, "终端未签到[" + p.optString("tserializeID", "") + "]");
        }
        if (!t.merchantCode.equals(p.optString("merID", "")) || !t.terminalCode.equals(p.optString("terminalID", ""))) {
            return error(ERR_TERMINAL, "商户号或终端号不符");
        }
        t.tmk = randomBytes(16);
        t.tmkVerified = false;
        t.tmkAffirmed = false;
        t.workKeys = false;
        JSONObject f = new JSONObject();
        f.put("tmk", hex(t.tmk));
        f.put("kcv", hex(des3(t.tmk, new byte[8])).substring(0, 8));
        return ok(f, token);
    }

    /** 0040: "00" once the terminal holds a master key (now verified), "09" while it has none. */
    private JSONObject verifyTmk(JSONObject p, String token) throws JSONException {
        Terminal t = terminals.get(p.optString("tserialID", "").trim());
        if (t == null) {
            return error(ERR_TERMINAL, "终端未签到[" + p.optString("tserialID", "") + "]");
        }
        String resCode = t.tmk == null ? "09" : "00";
        t.tmkVerified = t.tmk != null;
        JSONObject f = new JSONObject();
        f.put("resCode", resCode);
        f.put("tserialID", t.serial);
        JSONObject top = ok(f, token);
        top.put("resCode", resCode);   // VerifyTmkTask reads it at the top level
        return top;
    }

    /** Key affirm: confirms the keys of the terminal's current batch. */
    private JSONObject affirmTmk(JSONObject p, String token) throws JSONException {
        Terminal t = terminals.get(p.optString("pos_id", "").trim());
        if (t == null) {
            return error(ERR_TERMINAL, "终端未签到[" + p.optString("pos_id", "") + "]");
        }
        if (!t.workKeys || !t.lotNum.equals(p.optString("lotNum", ""))) {
            return error(ERR_TERMINAL, "批次号不符或未签到");
        }
        t.tmkAffirmed = true;
        JSONObject f = new JSONObject();
        f.put("pos_id", t.serial);
        f.put("lotNum", t.lotNum);
        return ok(f, token);
    }

    /** 0200 (consume or preauth): records the payment on the goods order and answers the issuer data. */
    private JSONObject cardTrade(Trader trader, JSONObject p, String token, byte[] file, String payType) throws JSONException {
        GoodsOrder order = order(trader, p.optString("oid_goodsorder", ""));
        JSONObject refused = refuseUnpayable(order, p);
        if (refused != null) {
            return refused;
        }
        BigDecimal amount = amount(p.optString("tranAmt", ""));
        if (amount == null || amount.compareTo(order.price) != 0) {
            return error(ERR_AMOUNT, "交易金额与订单金额不符");
        }
        PayNo payNo = payNos.get(p.optString("channel_order", ""));
        if (payNo == null || !payNo.oidGoodsorder.equals(order.oid)) {
            return error(ERR_PAYNO, "支付单号不存在[" + p.optString("channel_order", "") + "]");
        }
        Terminal t = terminals.get(p.optString("tserialID", "").trim());
        if (t == null || !t.workKeys) {
            return error(ERR_TERMINAL, "终端未签到[" + p.optString("tserialID", "") + "]");
        }
        if (!t.lotNum.equals(p.optString("lotNum", ""))) {
            return error(ERR_TERMINAL, "批次号不符");
        }
        Payment pay = new Payment();
        pay.payType = payType;
        pay.channelOrder = payNo.channelOrder;
        pay.flagPayType = payNo.flagPayType;
        pay.terminalSerial = t.serial;
        pay.terminalCode = t.terminalCode;
        pay.merchantCode = t.merchantCode;
        pay.batchNum = t.lotNum;
        pay.clientTrace = p.optString("traceNum", "");
        pay.tlv = p.optString("tlv", "");
        pay.emv = parseTlv(pay.tlv);
        String track2 = p.optString("track2Data", "");
        pay.cardNo = p.optString("paccNum", "");
        if (pay.cardNo.isEmpty()) {
            pay.cardNo = track2.contains("=") ? track2.substring(0, track2.indexOf('=')) : tag(pay.emv, "5A").replace("F", "");
        }
        String expiry = track2.contains("=") && track2.length() >= track2.indexOf('=') + 5
                ? track2.substring(track2.indexOf('=') + 1, track2.indexOf('=') + 5) : tag(pay.emv, "5F24");
        pay.cardValid = expiry.length() >= 4 ? expiry.substring(0, 2) + "/" + expiry.substring(2, 4) : "";
        pay.signature = file == null ? new byte[0] : file;
        t.trace++;
        pay.lowOrderId = String.format("%06d", t.trace);
        pay.authorizeCode = String.format("%06d", random.nextInt(1000000));
        pay.upOrderId = timestamp("yyMMddHH") + String.format("%04d", t.trace % 10000);
        pay.dtFinish = timestamp("yyyy-MM-dd HH:mm:ss");
        order.payment = pay;
        if (issuerTimeout) {
            return error(ERR_UNKNOWN_RESULT, "发卡行无应答，交易结果未知");
        }

        down = dropAfterTrade;
        // Issuer data for the reader: authentication data (91) made from the card's ARQC, "00" approval.
        String arqc = tag(pay.emv, "9F26");
        String issuerTlv = arqc.length() == 16 ? "910A" + xorHex(arqc, "3030303030303030") + "3030" : "";
        JSONObject f = new JSONObject();
        f.put("oid_goodsorder", order.oid);
        f.put("channel_order", pay.channelOrder);
        f.put("tlv", issuerTlv);
        f.put("low_order_id", pay.lowOrderId);
        f.put("authorize_code", pay.authorizeCode);
        f.put("up_order_id", pay.upOrderId);
        f.put("dt_finish", pay.dtFinish);
        JSONObject top = ok(f, token);
        top.put("tlv", issuerTlv);   // PreauthTask reads it at the top level
        return top;
    }

    private JSONObject queryDetails(Trader trader, JSONObject p, String token) throws JSONException {
        GoodsOrder order = order(trader, p.optString("oid_goodsorder", ""));
        if (order == null) {
            return error(ERR_ORDER, "订单不存在[" + p.optString("oid_goodsorder", "") + "]");
        }
        if (order.payment == null) {
            return error(ERR_UNPAID, "订单未支付[" + order.outside + "]");
        }
        return ok(bill(order), token);
    }

    /** Reprint: the paid order of the trader's outside_goodsorder; needs no token. */
    private JSONObject reprintQuery(JSONObject p) throws JSONException {
        Trader trader = traders.get(p.optString("oid_trader", ""));
        if (trader == null) {
            return error(ERR_TRADER, "商户不存在[" + p.optString("oid_trader", "") + "]");
        }
        GoodsOrder order = orders.get(outsideOrders.get(trader.oidTrader + "|" + p.optString("outside_goodsorder", "")));
        if (order == null) {
            return error(ERR_ORDER, "订单不存在[" + p.optString("outside_goodsorder", "") + "]");
        }
        if (order.payment == null) {
            return error(ERR_UNPAID, "订单未支付[" + order.outside + "]");
        }
        return ok(bill(order), "");
    }

    private JSONObject notifyBusiness(Trader trader, JSONObject p, String token) throws JSONException {
        GoodsOrder order = order(trader, p.optString("oid_goodsorder", ""));
        if (order == null) {
            return error(ERR_ORDER, "订单不存在[" + p.optString("oid_goodsorder", "") + "]");
        }
        order.notified++;
        JSONObject f = new JSONObject();
        f.put("oid_goodsorder", order.oid);
        return ok(f, token);
    }

    /** pay_status "0" once the order is paid, "1" while it waits. */
    private JSONObject successQrcode(Trader trader, JSONObject p, String token) throws JSONException {
        GoodsOrder order = order(trader, p.optString("oid_goodsorder", ""));
        if (order == null) {
            return error(ERR_ORDER, "订单不存在[" + p.optString("oid_goodsorder", "") + "]");
        }
        Payment pay = order.payment;
        JSONObject f = new JSONObject();
        f.put("pay_status", pay != null ? "0" : "1");
        f.put("oid_goodsorder", order.oid);
        f.put("dt_finish", pay != null ? pay.dtFinish : "");
        f.put("type_pay", trader.typePay);
        f.put("posId", order.posId.isEmpty() ? trader.mposId : order.posId);
        f.put("type_order", pay != null ? pay.flagPayType : "");
        f.put("price_goods", order.priceText);
        return ok(f, token);
    }

    /** 0500: reverses the order's payment made under channel_order; with none to reverse, nothing changes. */
    private JSONObject correct(Trader trader, JSONObject p, String token) throws JSONException {
        GoodsOrder order = order(trader, p.optString("ori_order_id", ""));
        if (order == null) {
            return error(ERR_ORDER, "原订单不存在[" + p.optString("ori_order_id", "") + "]");
        }
        JSONObject f = new JSONObject();
        f.put("ori_order_id", order.oid);
        if (order.payment != null && order.payment.channelOrder.equals(p.optString("channel_order", ""))) {
            order.payment = null;
            f.put("ret_msg", "冲正成功");
        } else {
            f.put("ret_msg", "原交易不存在，无需冲正");
        }
        return ok(f, token);
    }

    /** The bill of a paid order, with every field QueryDetailsTask reads. */
    private JSONObject bill(GoodsOrder order) throws JSONException {
        Trader trader = traders.get(order.oidTrader);
        Payment pay = order.payment;
        JSONObject f = new JSONObject();
        f.put("acq_institute", ACQUIRER);
        f.put("authorize_code", pay.authorizeCode);
        f.put("bank_account", mask(pay.cardNo));
        f.put("batch_num", pay.batchNum);
        f.put("card_institute", ascii(tag(pay.emv, "50")));
        f.put("card_valid", pay.cardValid);
        f.put("dt_finish", pay.dtFinish);
        f.put("low_order_id", pay.lowOrderId);
        f.put("oid_goodsorder", order.oid);
        f.put("oid_trader", order.oidTrader);
        f.put("pay_type", pay.payType);
        f.put("pos_id", pay.terminalCode);
        f.put("price_goods", "RMB " + order.price.setScale(2, RoundingMode.HALF_UP).toPlainString());
        f.put("terminal_id", pay.terminalSerial);
        f.put("tf_merchant_id", pay.merchantCode);
        f.put("trader_name", trader.name);
        f.put("up_order_id", pay.upOrderId);
        f.put("user_login", order.userLogin);
        f.put("file", hex(pay.signature));
        f.put("type_order", pay.flagPayType);
        f.put("card_type", pay.tlv.isEmpty() ? (pay.cardNo.isEmpty() ? "" : "磁条卡") : "IC卡");
        JSONObject emv = new JSONObject();
        if (!pay.emv.isEmpty()) {
            emv.put("aid", tag(pay.emv, "4F").isEmpty() ? tag(pay.emv, "9F06") : tag(pay.emv, "4F"));
            emv.put("aip", tag(pay.emv, "82"));
            emv.put("apm", ascii(tag(pay.emv, "9F12")));
            emv.put("app_label", ascii(tag(pay.emv, "50")));
            emv.put("arqc", tag(pay.emv, "9F26"));
            emv.put("atc", tag(pay.emv, "9F36"));
            emv.put("csn", tag(pay.emv, "5F34"));
            emv.put("cvmr", tag(pay.emv, "9F34"));
            emv.put("iad", tag(pay.emv, "9F10"));
            emv.put("term_capa", tag(pay.emv, "9F33"));
            emv.put("tsi", tag(pay.emv, "9B"));
            emv.put("tvr", tag(pay.emv, "95"));
            emv.put("unpr_num", tag(pay.emv, "9F37"));
        }
        f.put("emvpara", pay.emv.isEmpty() ? "" : emv.toString());
        f.put("memo_info", order.nameGoods);
        return f;
    }

    // ------------------------------------------------------------------ the customer's wallet

    private synchronized boolean walletPay(String qrText) {
        String channel = qrText == null ? "" : qrText.substring(qrText.lastIndexOf('=') + 1);
        PayNo payNo = payNos.get(channel);
        GoodsOrder order = payNo == null ? null : orders.get(payNo.oidGoodsorder);
        if (order == null || !isQr(payNo.flagPayType) || order.payment != null || expired(order)) {
            return false;
        }
        Payment pay = new Payment();
        pay.payType = "消费";
        pay.channelOrder = payNo.channelOrder;
        pay.flagPayType = payNo.flagPayType;
        pay.lowOrderId = String.format("%06d", ++sequence % 1000000);
        pay.authorizeCode = "";
        pay.upOrderId = payNo.channelOrder;
        pay.dtFinish = timestamp("yyyy-MM-dd HH:mm:ss");
        order.payment = pay;
        return true;
    }

    // ------------------------------------------------------------------ helpers

    private GoodsOrder order(Trader trader, String oid) {
        GoodsOrder order = orders.get(oid);
        return order != null && order.oidTrader.equals(trader.oidTrader) ? order : null;
    }

    /**
     * An order opened (by init index) longer ago than the system property pay.order.timeout
     * (seconds, default 1800, the plug-in's own 30 minutes) can no longer be paid.
     */
    static boolean expired(GoodsOrder order) {
        return System.currentTimeMillis() - order.opened > Long.getLong("pay.order.timeout", 1800L) * 1000L;
    }

    static boolean isQr(String flag) {
        return "0".equals(flag) || "5".equals(flag);
    }

    static BigDecimal amount(String text) {
        try {
            return text == null || text.trim().isEmpty() ? null : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String timestamp(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** Card number shown as its first 6 and last 4 digits. */
    static String mask(String cardNo) {
        if (cardNo.length() <= 10) {
            return cardNo;
        }
        StringBuilder sb = new StringBuilder(cardNo.substring(0, 6));
        for (int i = 10; i < cardNo.length(); i++) {
            sb.append('*');
        }
        return sb.append(cardNo.substring(cardNo.length() - 4)).toString();
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    /** Triple DES (two-key, ECB) of data under a 16-byte key. */
    static byte[] des3(byte[] key16, byte[] data) {
        try {
            byte[] key24 = new byte[24];
            System.arraycopy(key16, 0, key24, 0, 16);
            System.arraycopy(key16, 0, key24, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    static String xorHex(String a, String b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 2 <= a.length() && i + 2 <= b.length(); i += 2) {
            sb.append(String.format("%02X", Integer.parseInt(a.substring(i, i + 2), 16) ^ Integer.parseInt(b.substring(i, i + 2), 16)));
        }
        return sb.toString();
    }

    static String ascii(String hexText) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 2 <= hexText.length(); i += 2) {
            sb.append((char) Integer.parseInt(hexText.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    static String tag(Map<String, String> emv, String tag) {
        String value = emv.get(tag);
        return value == null ? "" : value;
    }

    /** BER-TLV hex to tag -> value hex; templates are opened. Stops at the first malformed item. */
    static Map<String, String> parseTlv(String hexText) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        parseTlv(hexText == null ? "" : hexText.replace(" ", "").toUpperCase(), result);
        return result;
    }

    private static void parseTlv(String h, Map<String, String> result) {
        int i = 0;
        try {
            while (i + 4 <= h.length()) {
                int first = Integer.parseInt(h.substring(i, i + 2), 16);
                int tagEnd = i + 2;
                if ((first & 0x1F) == 0x1F) {
                    while ((Integer.parseInt(h.substring(tagEnd, tagEnd + 2), 16) & 0x80) != 0) {
                        tagEnd += 2;
                    }
                    tagEnd += 2;
                }
                String tag = h.substring(i, tagEnd);
                int len = Integer.parseInt(h.substring(tagEnd, tagEnd + 2), 16);
                int valueStart = tagEnd + 2;
                if (len > 0x80) {
                    int n = len & 0x7F;
                    len = Integer.parseInt(h.substring(valueStart, valueStart + 2 * n), 16);
                    valueStart += 2 * n;
                }
                String value = h.substring(valueStart, valueStart + 2 * len);
                if ((first & 0x20) != 0) {
                    parseTlv(value, result);
                } else {
                    result.put(tag, value);
                }
                i = valueStart + 2 * len;
            }
        } catch (RuntimeException e) {
            // malformed: keep what was read
        }
    }
}
