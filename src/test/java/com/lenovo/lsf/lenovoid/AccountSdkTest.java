/*
 * Drives the account SDK end to end under Robolectric, one user job per test, against the server
 * that the SignInStandIn rule provides. Views are found by resource name through id(). The flow
 * moves from screen to screen by taking the next started intent in started(). Background work is
 * waited for with MainLooper.idleUntil, and each wait asserts that it did not time out.
 * Server-side helpers such as addAccount, lastCaptcha, sentCode and receiveSms supply what a user
 * would otherwise read from mail, SMS or a picture.
 */
package com.lenovo.lsf.lenovoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lsf.account.PsUserSettingActivity;
import com.lenovo.lsf.lenovoid.data.DataCache;
import com.lenovo.lsf.lenovoid.net.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.net.LoginResultInfo;
import com.lenovo.lsf.lenovoid.ui.AccountInfoActivity;
import com.lenovo.lsf.lenovoid.ui.AccountSettingActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginActivity;
import com.lenovo.lsf.lenovoid.ui.PsLoginCommonActivity;
import com.lenovo.lsf.lenovoid.ui.RegistByEmailActivity;
import com.lenovo.lsf.lenovoid.ui.RegistByPhoneActivity;
import com.lenovo.lsf.lenovoid.ui.UpdateAccountNameActivity;
import com.lenovo.lsf.lenovoid.userauth.NormalSingleUserAuthHelper;
import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.SignInStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * The account SDK against the sign-in server stand-in, which the hosts file puts at 127.0.0.2:80.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSdkTest {
    /**
     * The realm passed to every ticket request in these tests.
     */
    private static final String REALM = "themecenter.example";
    /**
     * Gives each test its own server, reached through signIn.server(), which holds accounts, codes
     * and captchas.
     */
    @Rule
    public final SignInStandIn signIn = new SignInStandIn();

    /**
     * Each test is a fresh process: the login screens' static one-second tap windows, which the
     * previous test's taps on another login screen left open, start closed.
     */
    @Before
    public void freshProcessTapWindow() {
        // Set through reflection. A last tap time of 0 is far enough in the past that the next tap
        // is accepted.
        ReflectionHelpers.setStaticField(PsLoginActivity.class, "lastClickTime", 0L);
        ReflectionHelpers.setStaticField(PsLoginCommonActivity.class, "lastClickTime", 0L);
    }

    private static int id(Context c, String name) {
        // getIdentifier returns 0 for a name that does not exist.
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /** The screen that was started last, set up as the system would start it. */
    private static <T extends Activity> T started(Class<T> cls) {
        // getNextStartedActivity takes intents from a queue, so consecutive calls check the
        // screens in the order they were started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start and resume until it is visible, as a real
        // launch would.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The personal page's login button: the account page, or the login screen when signed out. */
    private static <T extends Activity> T personalPageLogin(Class<T> cls) {
        // Opens PsUserSettingActivity. Setting that screen up starts the next screen, which the
        // second started() call picks up.
        LenovoIDApi.showAccountPage(RuntimeEnvironment.getApplication(), REALM);
        started(PsUserSettingActivity.class);
        return started(cls);
    }

    /** A user signed in as a new account opens the account page from the personal page. */
    private AccountInfoActivity accountPage(String name, String password) {
        // Signs the user in through the rule before the page opens, so the personal page leads to
        // the account page rather than the login screen.
        signIn.signedIn(name, password, REALM);
        return personalPageLogin(AccountInfoActivity.class);
    }

    private static void simState(int state) {
        Application app = RuntimeEnvironment.getApplication();
        // Changes the SIM state that TelephonyManager reports to any code that asks afterwards.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
    }

    /** Job 1: nobody signed in, the host asks for a ticket and the user signs in by e-mail. */
    @Test
    public void signInThroughTheLoginScreensGivesTheHostATicket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before getStData opens the login screen, which happens inside that call.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        signIn.server().addAccount("reader@example.com", "secret1");
        // Arrays let the anonymous listener hand its results back to the test.
        final String[] st = new String[1];
        final boolean[] ok = new boolean[1];
        // With nobody signed in, this starts PsLoginActivity instead of answering at once. The
        // listener fires only after the login result comes back.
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
        // This button starts the common login form for a result, which
        // getNextStartedActivityForResult then returns.
        login.findViewById(id(login, "com_lenovo_lsf_b_login_button2")).performClick();
        ShadowActivity.IntentForResult common = shadowOf(login).getNextStartedActivityForResult();
        final PsLoginCommonActivity form = Robolectric
                .buildActivity(PsLoginCommonActivity.class, common.intent).setup().get();
        final TextView error = form.findViewById(id(form, "com_lenovo_lsf_tv_commonError"));
        ((TextView) form.findViewById(id(form, "com_lenovo_lsf_at_account"))).setText("reader@example.com");
        TextView password = form.findViewById(id(form, "com_lenovo_lsf_et_password"));

        // A wrong password first: the form shows the error and stays open, and no ticket exists
        // yet.
        password.setText("wrong-pw");
        form.findViewById(id(form, "com_lenovo_lsf_b_login")).performClick();
        assertTrue("timed out", MainLooper.idleUntil(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(form.getString(form.getResources().getIdentifier(
                "com_lenovo_lsf_lenovouser_login_error2", "string", form.getPackageName())),
                error.getText().toString());
        assertFalse(form.isFinishing());
        assertNull(st[0]);
        // The three-argument call answers directly, without a listener; null means no ticket.
        assertNull(LenovoIDApi.getStData(app, REALM, false));

        // The screen ignores a second tap within a second of the first: the user waits it out.
        ReflectionHelpers.setStaticField(PsLoginCommonActivity.class, "lastClickTime", 0L);
        password.setText("secret1");
        form.findViewById(id(form, "com_lenovo_lsf_b_login")).performClick();
        assertTrue("timed out", MainLooper.idleUntil(() -> form.isFinishing()));
        // The test passes the form's result back to the login screen by hand, as the system would
        // between real screens. That is when the listener gets its ticket.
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
        signIn.server().addAccount("13800000002", "secret2");
        // Signs in through the helper directly, with no screens involved.
        LoginResultInfo r = NormalSingleUserAuthHelper.loginUser(app, "13800000002", "secret2",
                true, false, REALM);
        assertFalse(r.errFlag);

        String st = LenovoIDApi.getStData(app, REALM, false);
        assertNotNull(st);
        assertFalse(st.startsWith("USS"));
        // The ticket came without any screen being started.
        assertNull(shadowOf(app).getNextStartedActivity());

        NormalSingleUserAuthHelper.logout(app, "13800000002", true);
        // Takes the first broadcast of this test, which is expected to be the status that logout
        // sends.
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
        signIn.server().addAccount("13800000003", "secret3");
        // Before any login, the SDK's store reports OFFLINE.
        assertEquals(LenovoIDApi.LOGIN_STATUS.OFFLINE, LenovoIDApi.getStatus(app));
        LoginResultInfo r = NormalSingleUserAuthHelper.loginUser(app, "13800000003", "secret3",
                true, false, REALM);
        assertEquals(LenovoIDApi.LOGIN_STATUS.ONLINE, LenovoIDApi.getStatus(app));
        assertEquals("13800000003", LenovoIDApi.getUserName(app));

        // Ends the login ticket on the server only. The local store still holds it, so the next
        // ticket request goes to the server and is refused.
        LenovoIdServerApi.logout(app, r.getResultData());
        // The refused request is what records the last error that the next two assertions read.
        assertNull(LenovoIDApi.getStData(app, REALM, true));
        assertEquals("120", LenovoIDApi.getLastError(app));
        assertEquals(app.getString(app.getResources().getIdentifier("com_lenovo_lsf_tgt_error",
                "string", app.getPackageName())), LenovoIDApi.getLastErrorString(app));
    }

    /**
     * Job 4: without a SIM, login, Register, "no phone": a new user registers by e-mail with the
     * captcha the picture shows, after the screen refused one of the wrong length.
     */
    @Test
    public void registerByEmailFromTheLoginScreen() throws Exception {
        simState(TelephonyManager.SIM_STATE_ABSENT);
        // With no SIM, the personal page's login button leads to PsLoginActivity.
        PsLoginActivity login = personalPageLogin(PsLoginActivity.class);
        login.findViewById(id(login, "com_lenovo_lsf_tv_login_register")).performClick();
        RegistByPhoneActivity byPhone = started(RegistByPhoneActivity.class);
        byPhone.findViewById(id(byPhone, "no_phone_btn")).performClick();
        final RegistByEmailActivity form = started(RegistByEmailActivity.class);
        final ImageView picture = form.findViewById(id(form, "localVerifyCode"));
        // Waits for the captcha picture to load. Once it has, the server holds the captcha that
        // lastCaptcha returns.
        assertTrue("timed out", MainLooper.idleUntil(() -> picture.getDrawable() != null));
        ((TextView) form.findViewById(id(form, "accountName"))).setText("newreader@example.com");
        ((TextView) form.findViewById(id(form, "accountPassword"))).setText("secret4");
        TextView captcha = form.findViewById(id(form, "verifyCode"));
        TextView error = form.findViewById(id(form, "error_msg"));

        // One character short. The error assertion runs without waiting, so the screen refuses the
        // code on the click itself.
        captcha.setText(signIn.server().lastCaptcha().substring(1));
        form.onRegistClicked(null);
        assertEquals("Enter the characters in the picture", error.getText().toString());

        captcha.setText(signIn.server().lastCaptcha());
        form.onRegistClicked(null);
        // A ProgressDialog can be the latest dialog while the request runs, so the wait is for the
        // alert that replaces it.
        assertTrue("timed out", MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        // Confirming the alert finishes the form with "ret" set to true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("timed out", MainLooper.idleUntil(() -> form.isFinishing()));
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("ret", false));
        assertEquals("newreader@example.com", LenovoIDApi.getUserName(form));
    }

    /** The step that UpdateAccountNameActivity shows: the last one in its container. */
    private static View step(Activity screen) {
        ViewGroup steps = screen.findViewById(id(screen, "container"));
        return steps.getChildAt(steps.getChildCount() - 1);
    }

    /**
     * Job 5: account page, account row, "change account name": the new name gets a code, the
     * code is checked, and the change that it guards goes through with it.
     */
    @Test
    public void changeAccountNameFromTheAccountPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountInfoActivity page = accountPage("13800000051", "secret5");
        // The account row opens AccountSettingActivity.
        page.findViewById(id(page, "main_account_state")).performClick();
        started(AccountSettingActivity.class).onUpdateAccountNameClicked(null);
        final UpdateAccountNameActivity screen = started(UpdateAccountNameActivity.class);

        ((TextView) step(screen).findViewById(id(screen, "new_account_etext"))).setText("13800000052");
        // Each step is captured before its button is clicked, and the wait ends when a different
        // view is last: that view is the next step.
        step(screen).findViewById(id(screen, "next_btn")).performClick();
        final View codeStep = step(screen);
        assertTrue("timed out", MainLooper.idleUntil(() -> step(screen) != codeStep));
        ((TextView) step(screen).findViewById(id(screen, "verify_code_etext")))
                .setText(signIn.server().sentCode("13800000052", 4));
        step(screen).findViewById(id(screen, "commit_btn")).performClick();
        final View passwordStep = step(screen);
        assertTrue("timed out", MainLooper.idleUntil(() -> step(screen) != passwordStep));
        ((TextView) step(screen).findViewById(id(screen, "password_etext"))).setText("secret5");
        step(screen).findViewById(id(screen, "commit_btn")).performClick();
        // The name is in the store before the sign-in under it has ended; the screen closes then.
        assertTrue("timed out", MainLooper.idleUntil(() -> screen.isFinishing()));
        assertEquals("13800000052", LenovoIDApi.getUserName(app));
        // Signing in under the new name with the old password shows the change reached the server.
        assertFalse(NormalSingleUserAuthHelper.loginUser(app, "13800000052", "secret5", true, false,
                REALM).errFlag);
    }

    /**
     * Job 5 after the server has dropped the login ticket: the code for the new name is refused,
     * and the first step says so and stays.
     */
    @Test
    public void changeAccountNameWithADroppedTicketShowsTheCodeError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountInfoActivity page = accountPage("13800000053", "secret5");
        page.findViewById(id(page, "main_account_state")).performClick();
        started(AccountSettingActivity.class).onUpdateAccountNameClicked(null);
        final UpdateAccountNameActivity screen = started(UpdateAccountNameActivity.class);
        // Ends the stored login ticket on the server after the screen has opened, so the first
        // step's request is refused.
        LenovoIdServerApi.logout(app, DataCache.getInstance().getUserData(app, "TgtData", "13800000053"));

        final View nameStep = step(screen);
        ((TextView) nameStep.findViewById(id(screen, "new_account_etext"))).setText("13800000054");
        nameStep.findViewById(id(screen, "next_btn")).performClick();
        final TextView error = nameStep.findViewById(id(screen, "error_msg"));
        final String refused = screen.getString(screen.getResources().getIdentifier(
                "com_lenovo_lsf_error_verifycode_exception", "string", screen.getPackageName()));
        // contentEquals compares the text whatever CharSequence type the TextView holds.
        assertTrue("timed out", MainLooper.idleUntil(() -> refused.contentEquals(error.getText())));
        // Still on the first step: a refused code does not advance the screen.
        assertEquals(nameStep, step(screen));
        assertFalse(screen.isFinishing());
    }

    /**
     * Job 6: with a SIM, login, one-key: the phone sends the query key by SMS, the carrier hands
     * it to the server, which makes the number's account, and the login screen signs it in.
     */
    @Test
    public void oneKeySignInBySms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        simState(TelephonyManager.SIM_STATE_READY);
        final PsLoginActivity login = personalPageLogin(PsLoginActivity.class);
        login.findViewById(id(login, "com_lenovo_lsf_b_login_button1")).performClick();
        // The shadow of the default SmsManager records the sent text so the test can read it back.
        final ShadowSmsManager carrier = shadowOf(SmsManager.getDefault());
        assertTrue("timed out", MainLooper.idleUntil(() -> carrier.getLastSentTextMessageParams() != null));
        ShadowSmsManager.TextSmsParams sms = carrier.getLastSentTextMessageParams();
        // Hands the captured text to the server as if it had come from that number, which makes
        // the server create and sign in that number's account.
        signIn.server().receiveSms("13900000061", sms.getDestinationAddress(), sms.getText());
        assertTrue("timed out", MainLooper.idleUntil(() -> login.isFinishing()));
        assertEquals("13900000061", LenovoIDApi.getUserName(app));
        // a new account: its password is shown in a notification
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .size());
    }

    /** Job 7: each row of the account page shows its title and its value. */
    @Test
    public void accountPageRowsShowTitleAndValue() throws Exception {
        final AccountInfoActivity page = accountPage("13800000071", "secret7");
        final String[] rows = {"main_account_state", "deputy_account_state", "sina_account_state", "qq_account_state"};
        // A row shows "loading" until the server's answer for it has come (its value).
        final String loading = page.getString(page.getResources().getIdentifier("com_lenovo_lsf_string_getting",
                "string", page.getPackageName()));
        // Waits until no row's hint still shows the loading string. Only then do the rows hold
        // their final values and layout.
        assertTrue("timed out", MainLooper.idleUntil(() -> Arrays.stream(rows).noneMatch(row -> loading.contentEquals(
                ((TextView) page.findViewById(id(page, row)).findViewById(android.R.id.hint)).getText()))));
        for (String row : rows) {
            View r = page.findViewById(id(page, row));
            View title = r.findViewById(android.R.id.title);
            View hint = r.findViewById(android.R.id.hint);
            // The title has a width and ends before the hint begins, and the hint ends inside the
            // row, so neither overlaps or is clipped.
            assertTrue(row, title.getWidth() > 0 && title.getRight() <= hint.getLeft());
            assertTrue(row, hint.getRight() <= r.getWidth());
        }
        assertEquals("13800000071", ((TextView) page.findViewById(id(page, "main_account_state"))
                .findViewById(android.R.id.hint)).getText().toString());
    }
}
