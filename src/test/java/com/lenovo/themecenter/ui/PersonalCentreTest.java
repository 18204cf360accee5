package com.lenovo.themecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.server.SignInServerStandIn;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.ui.model.SessionId;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import themestore.ThemeStoreServer;

/**
 * Job 13: signed in with the account SDK, the personal centre gets a ticket and logs in to the
 * store (both stand-ins on port 80 of this machine).
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {
    private static ThemeStoreServer store;
    private static SignInServerStandIn signIn;

    @BeforeClass
    public static void startServers() throws Exception {
        store = ThemeStoreServer.start(80, new File("stubs/themestore"));
        signIn = new SignInServerStandIn();
        signIn.start(80);
    }

    @AfterClass
    public static void stopServers() {
        store.stop();
        signIn.stop();
    }

    @Test
    public void signedInAccountLogsInToTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final Object[] id = new Object[1];
        SessionId.SessionIdRequest.init(app, s -> id[0] = s, error -> id[0] = error);
        waitFor(() -> id[0] != null);
        signIn.addAccount("13800000005", "secret5");
        assertFalse(NormalSingleUserAuthHelper.loginUser(app, "13800000005", "secret5", true, false,
                "themecenter.lenovo.com").errFlag);

        final Activity activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.personal_login_top_view).getVisibility() == View.VISIBLE);
        String nickName = ((TextView) activity.findViewById(R.id.personal_nickname)).getText().toString();
        assertTrue(nickName, nickName.startsWith("user"));
        assertEquals(nickName, app.getSharedPreferences("personal", Context.MODE_PRIVATE)
                .getString(PersonalActivity.PERSONAL_NICKNAME, null));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.personal_notlogin_top_view).getVisibility());
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }
}
