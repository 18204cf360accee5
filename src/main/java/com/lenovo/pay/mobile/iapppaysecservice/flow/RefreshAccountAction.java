/*
 * PayStep that AccountCallbackHandler queues after a zero code with entry type 10002. Running it
 * calls finishPay on that handler's controller.
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

final class RefreshAccountAction implements PayStep {

    RefreshAccountAction(AccountCallbackHandler accountCallbackHandler) {
        this.parent = accountCallbackHandler;
    }

    @Override
    public final void execute() {
        this.parent.payController.finishPay();
    }

    final AccountCallbackHandler parent;
}
