/*
 * Callback with one method for each way a dialog can close, so the caller decides the outcome of
 * each.
 */
package com.lenovo.lsf.lenovoid.utility;

/**
 * What a dialog of DialogUtil does on its positive button, its negative button and on the back
 * key.
 */
public interface AlertDialogOperate {
    void operate();

    void cancel();

    void physicalclose();
}
