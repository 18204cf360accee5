/*
 * JUnit rule that runs a SignInServerStandIn on port 80 for each test and can sign a user in
 * through the account SDK; server() exposes the running server.
 */
package com.lenovo.themecenter;

import static org.junit.Assert.assertFalse;

import com.lenovo.lsf.lenovoid.server.SignInServerStandIn;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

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

    /** A new account on the stand-in, signed in on the device with the account SDK for realm. */
    public void signedIn(String name, String password, String realm) {
        // The account is added to the server first, so loginUser finds it there; the assertion
        // fails the test if loginUser reports an error.
        server.addAccount(name, password);
        assertFalse(NormalSingleUserAuthHelper.loginUser(RuntimeEnvironment.getApplication(), name,
                password, true, false, realm).errFlag);
    }
}
