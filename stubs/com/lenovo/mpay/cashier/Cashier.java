/*
 * Stand-in for the payment SDKs' billing server, which is not available here: a small HTTP server
 * that stubs/hosts points billing.service.example at (127.0.0.3, port 80). It keeps its state in
 * memory; every order stays unpaid, and only a test's own call to markPaid marks one paid.
 * The cashier of pay.mobile asks it under /mpay/ (form POSTs answered with JSON, a protocol of this
 * stand-in's own): the order, which it knows from the store stand-in (item name and price per
 * TradeNo), the user's account (balance 0), the order's result, payments and recharges (each one
 * refused) and the account's recharge records (an HTML page).
 */
package com.lenovo.mpay.cashier;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import themestore.ThemeStoreServer;

public class Cashier {
    /** The error code of every refused payment and recharge. */
    private static final int REFUSED = 318;
    /** The pay methods offered for an order: the balance and Alipay. */
    private static final Object[][] PAY_METHODS = {{7, "余额"}, {1, "支付宝"}};

    private final HttpServer server;
    private final ThemeStoreServer store;
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Map<String, List<String>> charges = new HashMap<String, List<String>>();
    private final Set<String> paid = new HashSet<String>();

    private Cashier(int port, ThemeStoreServer store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.3", port), 0);
        server.createContext("/mpay/", this::mpay);
        server.setExecutor(Executors.newFixedThreadPool(4));
        LepayRoutes.register(server);
    }

    /** store, when given, is the store stand-in whose orders this server bills. */
    public static Cashier start(int port, ThemeStoreServer store) throws IOException {
        Cashier c = new Cashier(port, store);
        c.server.start();
        return c;
    }

    public void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** A test's own call: the order is paid, as a payment channel would report. */
    public synchronized void markPaid(String orderId) {
        paid.add(orderId);
    }

    private void mpay(HttpExchange ex) throws IOException {
        Map<String, String> p = ThemeStoreServer.decodeForm(
                new String(ThemeStoreServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        p.putAll(ThemeStoreServer.decodeForm(ex.getRequestURI().getRawQuery()));
        String route = ex.getRequestURI().getPath().substring("/mpay/".length());
        Object reply;
        synchronized (this) {
            if ("order".equals(route)) {
                reply = order(p);
            } else if ("account".equals(route)) {
                reply = account(p.get("user"), p.get("st"));
            } else if ("result".equals(route)) {
                JsonObject o = new JsonObject();
                o.addProperty("Code", paid.contains(p.get("orderid")) ? 1 : 0);
                reply = o;
            } else if ("pay".equals(route)) {
                reply = refused(p.get("accountno"), "7".equals(p.get("channel"))
                        ? "余额不足，支付失败" : "该支付方式暂不可用");
            } else if ("charge".equals(route)) {
                List<String> list = charges.get(p.get("accountno"));
                if (list == null) {
                    charges.put(p.get("accountno"), list = new ArrayList<String>());
                }
                list.add(p.get("time") + " " + p.get("amount") + "分 失败");
                reply = refused(p.get("accountno"), "充值渠道暂不可用，充值失败");
            } else if ("records".equals(route)) {
                List<String> list = charges.get(p.get("accountno"));
                reply = "<html><body>" + (list == null ? "暂无充值记录" : String.join("<br>", list))
                        + "</body></html>";
            } else {
                reply = null;
            }
        }
        ThemeStoreServer.send(ex, reply == null ? 404 : 200, reply instanceof String
                ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The store's order under exorderno, when its pay id is waresid. */
    private JsonObject order(Map<String, String> p) {
        JsonObject order = store == null ? null : store.order(p.get("exorderno"));
        JsonObject o = new JsonObject();
        if (order == null || !order.get("LenovoPayId").getAsString().equals(p.get("waresid"))) {
            o.addProperty("Status", 1);
            o.addProperty("ErrorCode", 404);
            o.addProperty("Message", "订单不存在");
            return o;
        }
        int fen = (int) Math.round(order.get("Amount").getAsDouble() * 100);
        o.addProperty("Status", 0);
        o.addProperty("OrderId", p.get("exorderno"));
        o.addProperty("ProductName", order.get("ResName").getAsString());
        o.addProperty("AppName", "Theme Center");
        o.addProperty("MerchantName", "Theme store");
        o.addProperty("ServicePhone", "400-000-0000");
        o.addProperty("CoinRate", 1);
        JsonObject fee = new JsonObject();
        fee.addProperty("Type", 0);
        fee.addProperty("Price", fen);
        JsonArray fees = new JsonArray();
        fees.add(fee);
        o.add("Fees", fees);
        o.add("Notices", new JsonArray());
        JsonArray methods = new JsonArray();
        for (Object[] m : PAY_METHODS) {
            JsonObject method = new JsonObject();
            method.addProperty("PayAccount", (Integer) m[0]);
            method.addProperty("PayAccountDesc", (String) m[1]);
            method.addProperty("Amount", 100);
            methods.add(method);
        }
        o.add("PayAccounts", methods);
        return o;
    }

    /** The user's account, opened on the first ask; active with a ticket. No recharge goes through, so its balance is 0. */
    private JsonObject account(String user, String st) {
        String no = accounts.get(user);
        if (no == null) {
            accounts.put(user, no = "A" + (accounts.size() + 1));
        }
        JsonObject o = new JsonObject();
        o.addProperty("AccountNo", no);
        o.addProperty("UserName", user);
        o.addProperty("Balance", 0);
        o.addProperty("Active", st == null || st.isEmpty() ? 0 : 1);
        return o;
    }

    private static JsonObject refused(String accountNo, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", 1);
        o.addProperty("ErrorCode", REFUSED);
        o.addProperty("AccountNo", accountNo);
        o.addProperty("Message", message);
        return o;
    }
}
