/*
 * Stand-in for the payment SDKs' billing server, which is not available here: a small HTTP server
 * that stubs/hosts points billing.service.example at (127.0.0.3, port 80). It keeps its state in
 * memory; every order stays unpaid, and only a test's own call may mark one paid.
 * Until the project's own cashier runs, the pay screen still asks pay(), which answers UNPAID.
 */
package com.lenovo.mpay.cashier;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cashier {
    public static final int UNPAID = 0;
    public static final int PAID = 1;

    private final HttpServer server;

    private Cashier(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.3", port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        LepayRoutes.register(server);
    }

    public static Cashier start(int port) throws IOException {
        Cashier c = new Cashier(port);
        c.server.start();
        return c;
    }

    public void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static int pay(int payMode, String order) {
        return UNPAID;
    }
}
