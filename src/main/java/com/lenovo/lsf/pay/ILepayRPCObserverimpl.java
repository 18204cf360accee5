/*
 * Receives remote results and passes each one to the local observer stored under the same business
 * key in the shared map. Key "1" is notified with a null result, and key "2" gets the result
 * string wrapped in an AccountResult.
 */
package com.lenovo.lsf.pay;

import android.os.RemoteException;

import com.lenovo.lsf.payment.ILepayObserver;
import com.lenovo.lsf.payment.ILepayRPCObserver;
import com.lenovo.lsf.payment.model.AccountResult;

import java.util.HashMap;

public class ILepayRPCObserverimpl extends ILepayRPCObserver.Stub {
	private HashMap<String, ILepayObserver> contexts = null;

	public ILepayRPCObserverimpl(HashMap<String, ILepayObserver> contexts) {
		this.contexts = contexts;
	}

	@Override
	public void getResult(String business_Name, String resultString)
			throws RemoteException {
		// Non-numeric names throw NumberFormatException. Numbers other than 1 and 2, and keys with
		// no registered observer, are ignored.
		switch (Integer.parseInt(business_Name)) {
		case 1:
			ILepayObserver rechargeObserver = this.contexts.get("1");
			if (rechargeObserver != null) {
				rechargeObserver.getResult(null);
			}
			break;
		case 2:
			ILepayObserver balanceObserver = this.contexts.get("2");
			if (balanceObserver != null) {
				balanceObserver.getResult(new AccountResult(resultString));
			}
			break;
		}
	}
}
