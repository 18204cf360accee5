package com.lenovo.themecenter;

import com.lenovo.lsf.lenovoid.server.SignInServerStandIn;

import org.junit.rules.ExternalResource;

/** Test helper: the sign-in stand-in on port 80 around each test. */
public class SignInStandIn extends ExternalResource {

    private final SignInServerStandIn server = new SignInServerStandIn();

    @Override
    protected void before() throws Exception {
        server.start(80);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public SignInServerStandIn server() {
        return server;
    }
}
