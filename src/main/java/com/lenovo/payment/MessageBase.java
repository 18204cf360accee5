/*
 * Holds the two fields every message shares; the class is abstract, so only subclasses are built.
 */
package com.lenovo.payment;

/**
 * Common part of the messages sent to the billing server: the message type and the terminal that
 * sends it.
 */
public abstract class MessageBase {
    public int msgType;
    public String terminalId;
}
