/*
 * Carries one public int status code, 0 until assigned.
 */
package com.lenovo.themecenter.ui.model;

public class ResponseStatus {
    public int status;
}
