/*
 * Holder built once from one server answer. The constructor turns a null body into "" and a null
 * list into an empty one, so those two getters never return null.
 */
package com.lenovo.lsf.lenovoid.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * What the sign-in server answers for a one-key registration: the SMS text to send, the numbers
 * to send it to, the key to poll the result with and the password it set, or an error.
 */
public class SmsOneKeyInfo {
    private String sendBody = "";
    private List<String> numberSendList = new ArrayList<String>();
    private String queryMessage;
    private String password;
    private String errorMessage;

    public SmsOneKeyInfo(String sendBody, List<String> numbers, String queryMessage,
            String password, String errorMessage) {
        this.sendBody = sendBody == null ? "" : sendBody;
        if (numbers != null) {
            // The caller's list is kept as given, not copied.
            this.numberSendList = numbers;
        }
        this.queryMessage = queryMessage;
        this.password = password;
        this.errorMessage = errorMessage;
    }

    /**
     * Usable only with no error, a non-empty body and at least one number; for example, a body
     * with an empty list is invalid.
     */
    public boolean isValid() {
        return errorMessage == null && sendBody.length() > 0 && numberSendList.size() > 0;
    }

    public String getSendBody() {
        return sendBody;
    }

    public List<String> getNumberSendList() {
        return numberSendList;
    }

    public String getQueryMessage() {
        return queryMessage;
    }

    public String getPassword() {
        return password;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
