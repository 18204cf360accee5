/*
 * Callback for an apply attempt's result: success, failure, or license error.
 */
package com.lenovo.themecenter.model.base;

public interface IDoApplyCallback {
    void applySuccess();
    void applyFailed();
    void applyLicenseError();
}
