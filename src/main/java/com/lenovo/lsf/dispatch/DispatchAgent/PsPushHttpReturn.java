/*
 * Holds the result of an HTTP GET, exposing the status code and the body in several forms as
 * public fields.
 */
package com.lenovo.lsf.dispatch.DispatchAgent;

import java.io.InputStream;
import java.io.Reader;

public class PsPushHttpReturn {
    public int code; // http response code

    public String body; // http response content as a String

    public Reader reader; // http response content as a Reader

    public InputStream stream; // http response content as a stream

    // -----------------------------------
    // PsPushHttpReturn Constructor
    // -----------------------------------
    public PsPushHttpReturn() {
        // -1 means no status was received, since real HTTP codes are positive.
        code = -1;
        body = null;
        reader = null;
        stream = null;
    }
}
