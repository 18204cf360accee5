/*
 * Holds the two text values of a pay result document. Nothing here checks or converts them.
 */
package com.lenovo.lsf.payment.util;

/**
 * A pay result that the cashier page hands over as XML, {@code <Pay><Status>T</Status>
 * <Message>..</Message></Pay>}. PayUtil.parserXml fills it by reflection: a public field named
 * like each tag, with its setter.
 */
public class Pay {
    /**
     * The field names are capitalised to match the XML tags exactly. Renaming one breaks the
     * reflective fill.
     */
    public String Status;
    public String Message;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
