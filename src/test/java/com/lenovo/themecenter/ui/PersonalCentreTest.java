package com.lenovo.themecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.SignInStandIn;
import com.lenovo.themecenter.StoreStandIn;
import com.lenovo.themecenter.newui.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job 13: signed in with the account SDK, the personal centre gets a ticket and logs in to the
 * store (both stand-ins on port 80 of this machine). The home's Personal tab opens About.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreTest {
    /**
     * The store rule resets the request queue and session state before each test and stops its
     * server after.
     */
    @Rule
    public final StoreStandIn store = new StoreStandIn();
    @Rule
    public final SignInStandIn signIn = new SignInStandIn();

    @Test
    public void signedInAccountLogsInToTheStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Awaited, so the session exists before sign-in; the call grants READ_PHONE_STATE and
        // fails the test on an error reply.
        store.registerSession();
        signIn.signedIn("13800000005", "secret5", "themecenter.lenovo.com");

        final Activity activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // idleUntil returns false on timeout, which assertTrue turns into a failure.
        assertTrue("timed out", MainLooper.idleUntil(
                () -> activity.findViewById(R.id.personal_login_top_view).getVisibility() == View.VISIBLE));
        String nickName = ((TextView) activity.findViewById(R.id.personal_nickname)).getText().toString();
        assertTrue(nickName, nickName.startsWith("user"));
        // The shown nickname must also be saved under PERSONAL_NICKNAME in the "personal"
        // preferences.
        assertEquals(nickName, app.getSharedPreferences("personal", Context.MODE_PRIVATE)
                .getString(PersonalActivity.PERSONAL_NICKNAME, null));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.personal_notlogin_top_view).getVisibility());
    }

    @Test
    public void aDroppedTicketShowsTheSignedOutViewOnReturn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        store.registerSession();
        signIn.signedIn("13800000006", "secret6", "themecenter.lenovo.com");
        ActivityController<PersonalActivity> controller =
                Robolectric.buildActivity(PersonalActivity.class).setup();
        final Activity activity = controller.get();
        final View signedOut = activity.findViewById(R.id.personal_notlogin_top_view);
        final View signedIn = activity.findViewById(R.id.personal_login_top_view);
        assertTrue("timed out", MainLooper.idleUntil(() -> signedIn.getVisibility() == View.VISIBLE));

        DataCache cache = DataCache.getInstance();
        // Logs out the ticket cached under "TgtData" and deletes the store realm's token, so the
        // account holds neither.
        LenovoIdServerApi.logout(app, cache.getUserData(app, "TgtData", "13800000006"));
        cache.deleteAuthToken(app, cache.getAuthTokenByColumName(app, "13800000006",
                "themecenter.lenovo.com", "authtoken"), false);
        // Clears the nickname saved by the earlier login.
        app.getSharedPreferences("personal", Context.MODE_PRIVATE).edit().clear().commit();
        // Pause then resume runs the activity's return path, as a user coming back to it.
        controller.pause().resume();
        assertTrue("still signed in", MainLooper.idleUntil(() -> signedOut.getVisibility() == View.VISIBLE
                && signedIn.getVisibility() == View.INVISIBLE));
    }

    @Test
    public void homesPersonalTabOpensTheAboutScreen() throws Exception {
        // No session is registered here, so the permission is granted directly.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTabByTag("Personal");
        // Runs the work posted by the tab switch before the click.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.about_relativelayout).performClick();
        assertEquals(LenovoThemeAboutActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
