package com.lenovo.pay.mobile.model.error;

/**
 * A billing answer that can't be read into the model it stands for.
 */
public class DataParseException extends Exception {
    public DataParseException(String message) {
        super(message);
    }
}
