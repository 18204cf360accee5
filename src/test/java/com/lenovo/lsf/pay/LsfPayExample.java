/*
 * Wraps the static LsfPayService calls so that every payment, recharge and balance request carries
 * the same Context and IAuthenCallback. The callback answers the cashier's ticket requests through
 * LenovoIDApi.getStData. A caller makes its requests and then calls close to drop the service
 * connection they share; LsfPayServiceTest does this in its tearDown.
 */
package com.lenovo.lsf.pay;

import android.content.Context;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.payment.IAuthenCallback;
import com.lenovo.lsf.payment.ILepayObserver;

/**
 * Example caller of the web cashier SDK, which nothing in the app calls: what a paying app
 * writes. It pays, recharges and asks the balance through LsfPayService, which binds the SDK's
 * PaymentService, and answers the SDK's ticket requests with the account SDK's service ticket.
 */
public class LsfPayExample {
    /**
     * Read both by the LsfPayService calls and inside the authen callback, which runs only after
     * the constructor has set it.
     */
    private final Context context;

    /** The signed-in user's ticket for the realm the cashier names; null when nobody is. */
    private final IAuthenCallback authen = new IAuthenCallback.Stub() {
        @Override
        public String getUstData(String realm, boolean renew) {
            // renew is passed through unchanged, so LenovoIDApi alone decides whether a fresh
            // ticket is fetched.
            return LenovoIDApi.getStData(context, realm, renew);
        }
    };

    public LsfPayExample(Context context) {
        this.context = context;
    }

    /** Opens the cashier for the order; the observer gets its result code. */
    public void pay(String order, IPayObserver observer) {
        LsfPayService.pay(context, order, observer, authen);
    }

    /** Opens the recharge page; the observer gets null when it closes. */
    public void recharge(String query, ILepayObserver observer) {
        LsfPayService.recharge(context, query, observer, authen);
    }

    /** The observer gets the balance answer. */
    public void queryBalance(String query, ILepayObserver observer) {
        LsfPayService.queryBalance(context, query, observer, authen);
    }

    /**
     * Ends the one connection that pay, recharge and queryBalance all go through.
     */
    public void close() {
        LsfPayService.closeServiceConnection(context);
    }
}
