/*
 * Holds one bound third-party account, its type and its id, as read from the server's list.
 */
package com.lenovo.lsf.lenovoid.net;

/**
 * A third-party account (type "sina" or "qqsns", its id) bound to a Lenovo ID.
 */
public class BindThirdInfo {
    private String type;
    private String tid;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
