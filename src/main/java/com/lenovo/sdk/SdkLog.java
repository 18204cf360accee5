package com.lenovo.sdk;

/**
 * Names the payment SDK's log tag (SDKApi uses its simple name).
 */
public class SdkLog {
}
