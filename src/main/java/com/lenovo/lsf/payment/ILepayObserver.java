package com.lenovo.lsf.payment;

import com.lenovo.lsf.payment.model.AccountResult;

/**
 * The paying app's observer of a recharge or balance request, called in its own process
 * (LsfPayService keeps it and passes its own ILepayRPCObserver to the service): null when a
 * recharge ends, the parsed answer for a balance, and for either a failed answer (status F, the
 * code in res_code) when the service can't be reached or its call fails.
 */
public interface ILepayObserver {

    void getResult(AccountResult result);
}
