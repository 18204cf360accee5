package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.server.SignInServerStandIn;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.themecenter.MainLooper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The account SDK against the sign-in server stand-in, which the hosts file puts at 127.0.0.2:80.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSdkTest {
    private static final String REALM = "themecenter.example";
    private static SignInServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SignInServerStandIn();
        server.start(80);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static int id(Context c, String name) {
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /** Job 1: nobody signed in, the host asks for a ticket and the user signs in by e-mail. */
    @Test
    public void signInThroughTheLoginScreensGivesTheHostATicket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        server.addAccount("reader@example.com", "secret1");
        final String[] st = new String[1];
        final boolean[] ok = new boolean[1];
        LenovoIDApi.getStData(app, REALM, new LenovoIDApi.OnAuthenListener() {
            @Override
            public void onFinished(boolean bSucc, String strST) {
                ok[0] = bSucc;
                st[0] = strST;
            }
        });
        Intent loginIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PsLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        PsLoginActivity login = Robolectric.buildActivity(PsLoginActivity.class, loginIntent)
                .setup().get();
        login.findViewById(id(login, "com_lenovo_lsf_b_login_button2")).performClick();
        ShadowActivity.IntentForResult common = shadowOf(login).getNextStartedActivityForResult();
        final PsLoginCommonActivity form = Robolectric
                .buildActivity(PsLoginCommonActivity.class, common.intent).setup().get();
        final TextView error = form.findViewById(id(form, "com_lenovo_lsf_tv_commonError"));
        ((TextView) form.findViewById(id(form, "com_lenovo_lsf_at_account"))).setText("reader@example.com");
        TextView password = form.findViewById(id(form, "com_lenovo_lsf_et_password"));

        password.setText("wrong-pw");
        form.findViewById(id(form, "com_lenovo_lsf_b_login")).performClick();
        assertTrue("timed out", MainLooper.idleUntil(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(form.getString(form.getResources().getIdentifier(
                "com_lenovo_lsf_lenovouser_login_error2", "string", form.getPackageName())),
                error.getText().toString());
        assertFalse(form.isFinishing());
        assertNull(st[0]);
        assertNull(LenovoIDApi.getStData(app, REALM, false));

        Thread.sleep(1100); // the screen ignores a second tap within a second
        password.setText("secret1");
        form.findViewById(id(form, "com_lenovo_lsf_b_login")).performClick();
        assertTrue("timed out", MainLooper.idleUntil(() -> form.isFinishing()));
        shadowOf(login).receiveResult(common.intent, shadowOf(form).getResultCode(),
                shadowOf(form).getResultIntent());
        assertTrue(ok[0]);
        assertNotNull(st[0]);
        assertFalse(st[0].isEmpty() || st[0].startsWith("USS"));
        assertEquals("reader@example.com", LenovoIDApi.getUserName(app));
    }

    /** Job 2: signed in, a ticket comes without a screen; after logout none does. */
    @Test
    public void ticketWhileSignedInAndNoneAfterLogout() {
        Application app = RuntimeEnvironment.getApplication();
        server.addAccount("13800000002", "secret2");
        LoginResultInfo r = NormalSingleUserAuthHelper.loginUser(app, "13800000002", "secret2",
                true, false, REALM);
        assertFalse(r.errFlag);

        String st = LenovoIDApi.getStData(app, REALM, false);
        assertNotNull(st);
        assertFalse(st.startsWith("USS"));
        assertNull(shadowOf(app).getNextStartedActivity());

        NormalSingleUserAuthHelper.logout(app, "13800000002", true);
        Intent status = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.LENOVOUSER_STATUS", status.getAction());
        assertEquals("1", status.getStringExtra("status"));
        assertNull(LenovoIDApi.getStData(app, REALM, false));
    }

    /**
     * Job 3: name and status come from the SDK's store; when the server drops the login ticket
     * there is no ticket, and the last error tells why.
     */
    @Test
    public void statusNameAndLastErrorComeFromTheStore() {
        Application app = RuntimeEnvironment.getApplication();
        server.addAccount("13800000003", "secret3");
        assertEquals(LenovoIDApi.LOGIN_STATUS.OFFLINE, LenovoIDApi.getStatus(app));
        LoginResultInfo r = NormalSingleUserAuthHelper.loginUser(app, "13800000003", "secret3",
                true, false, REALM);
        assertEquals(LenovoIDApi.LOGIN_STATUS.ONLINE, LenovoIDApi.getStatus(app));
        assertEquals("13800000003", LenovoIDApi.getUserName(app));

        LenovoIdServerApi.logout(app, r.getResultData());
        assertNull(LenovoIDApi.getStData(app, REALM, true));
        assertEquals("120", LenovoIDApi.getLastError(app));
        assertEquals(app.getString(app.getResources().getIdentifier("com_lenovo_lsf_tgt_error",
                "string", app.getPackageName())), LenovoIDApi.getLastErrorString(app));
    }
}
