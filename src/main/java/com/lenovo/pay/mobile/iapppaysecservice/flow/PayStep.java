/*
 * A single action that PayController keeps as pendingStep and runs through runStep.
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

/**
 * One step of a payment that the controller runs.
 */
interface PayStep {
    void execute();
}
