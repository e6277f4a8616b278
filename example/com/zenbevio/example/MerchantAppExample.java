package com.zenbevio.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import paystub.PayServerStub;

/**
 * The start: plays a merchant app calling pay with the order in the file named by -Dorder, tapping
 * the views named in -Dtaps (comma-separated, in order), and, with -Dwallet=pay, paying the QR code
 * that the reader shows. Prints what happens and the JSON that pay returns.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantAppExample {

    @Test
    public void run() throws Exception {
        System.setProperty("pay.server.url", PayServerStub.start());
        // -Dissuer=timeout: the card issuer does not answer (the trade is reversed);
        // -Dnetwork=drop-after-trade: the network goes down once a card trade is answered.
        PayServerStub.issuerTimesOut("timeout".equals(System.getProperty("issuer")));
        PayServerStub.dropsAfterTrade("drop-after-trade".equals(System.getProperty("network")));
        MerchantApp.Wallet wallet = "pay".equals(System.getProperty("wallet")) ? PayServerStub::payQrCode : null;
        // Several orders (comma-separated) are paid one after another, each with its own taps (separated by ';').
        String[] orders = System.getProperty("order", "example/order.json").split(",");
        String[] taps = System.getProperty("taps", "").split(";", -1);
        for (int i = 0; i < orders.length; i++) {
            String order = new String(Files.readAllBytes(Paths.get(orders[i])), StandardCharsets.UTF_8);
            String orderTaps = i < taps.length ? taps[i] : "";
            List<String> tapList = orderTaps.isEmpty() ? new ArrayList<String>() : Arrays.asList(orderTaps.split(","));
            String result = new MerchantApp(tapList, wallet).pay(order, Long.getLong("seconds", 60) * 1000);
            System.out.println("[商户App] pay 返回: " + result);
        }
        PayServerStub.stop();
    }
}
