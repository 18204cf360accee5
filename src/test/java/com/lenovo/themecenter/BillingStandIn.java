/*
 * JUnit rule that starts a Cashier server on port 80 in before and stops it in after. server()
 * gives tests the running instance, for example so one can be stopped mid-test.
 */
package com.lenovo.themecenter;

import com.lenovo.mpay.cashier.Cashier;

import org.junit.rules.ExternalResource;

/** Test helper: the billing stand-in on port 80 around each test, billing the store stand-in's orders. */
public class BillingStandIn extends ExternalResource {

    private final StoreStandIn store;
    private Cashier server;

    /** store's rule, when given, must run around this one. */
    public BillingStandIn(StoreStandIn store) {
        this.store = store;
    }

    @Override
    protected void before() throws Exception {
        // With no store rule, Cashier gets null for the store server; with one, store.server()
        // must already be running, which is why the store's rule must wrap this one.
        server = Cashier.start(80, store == null ? null : store.server());
    }

    @Override
    protected void after() {
        server.stop();
    }

    public Cashier server() {
        return server;
    }
}
