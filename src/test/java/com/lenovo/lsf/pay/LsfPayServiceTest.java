/*
 * Drives LsfPayExample end to end under Robolectric, with the SignInStandIn and BillingStandIn
 * rules serving sign-in and billing. setUp signs a user in and gives Robolectric the
 * PaymentService binder for the bind intent, so the example's calls reach a real service instance.
 * Each test starts an action, waits in nextStarted for the activity it launches, builds that
 * activity, and calls the JavaScript bridge itself where a page would. Results arrive on the main
 * looper, which MainLooper.idleUntil turns until they appear or 15 s pass.
 */
package com.lenovo.lsf.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.lenovo.lsf.payment.Payment;
import com.lenovo.lsf.payment.PaymentService;
import com.lenovo.lsf.payment.RechargeActivity;
import com.lenovo.lsf.payment.inner.PaymentSubmitInterface;
import com.lenovo.lsf.payment.inner.RechargeSubmitInterface;
import com.lenovo.lsf.payment.model.AccountResult;
import com.lenovo.mpay.cashier.LepayRoutes;
import com.lenovo.themecenter.BillingStandIn;
import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.SignInStandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The web cashier SDK run by its example (LsfPayExample) against the stand-ins: the sign-in
 * server (account and address lookup, 127.0.0.2) and the billing server (127.0.0.3). Robolectric
 * runs no page JavaScript, so where a page would call the SDK's bridge the test calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class LsfPayServiceTest {
    @Rule
    public final SignInStandIn signIn = new SignInStandIn();
    @Rule
    public final BillingStandIn billing = new BillingStandIn(null);
    private Application app;
    private LsfPayExample example;

    /** A signed-in user, and Android's part: the manifest's PaymentService bound to the action. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // signedIn asserts on the sign-in error flag, so setUp fails at once if the account cannot
        // sign in.
        signIn.signedIn("payer@example.com", "secret9", "pay.lps.lenovo.com");
        Intent bind = new Intent("com.lenovo.lsf.payment.PaymentService")
                .setPackage(app.getPackageName());
        // resolveService finds the service only if the merged manifest declares it for this action
        // in the app's package; the assertion stops setUp otherwise.
        ResolveInfo declared = app.getPackageManager().resolveService(bind, 0);
        assertNotNull(declared);
        // create() runs the service's onCreate before onBind is called, so the binder handed over
        // comes from a created service.
        PaymentService service = Robolectric.buildService(PaymentService.class, bind).create().get();
        // Maps the bind intent to the declared component and the onBind binder, so a bindService
        // for this intent connects to this service instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, declared.serviceInfo.name), service.onBind(bind));
        example = new LsfPayExample(app);
    }

    @After
    public void tearDown() {
        // Closing after every test keeps one test's connection from carrying into the next.
        example.close();
    }

    /**
     * Job 1: the billing server refuses for want of balance, and an empty order as illegal; once
     * closed, a later bind opens no cashier for these orders again.
     */
    @Test
    public void payIsRefusedForWantOfBalance() throws Exception {
        // pay returns the string the observer received; the billing server answers this order with
        // USER_BALANCE_NOT_ENOUGH, and the cashier also toasts PAY_ERROR filled with that reason's
        // own string resource.
        assertEquals("USER_BALANCE_NOT_ENOUGH", pay("orderNo=A100&amount=600"));
        assertEquals(app.getString(R.string.PAY_ERROR, app.getString(R.string.USER_BALANCE_NOT_ENOUGH)),
                ShadowToast.getTextOfLatestToast());
        // An empty order still opens a cashier and submits, and it must come back ILLEGAL_ARGUMENT
        // rather than leave the observer waiting.
        assertEquals("ILLEGAL_ARGUMENT", pay(""));

        // Closing and reopening must not replay the earlier orders: once the connection is open
        // again, no activity is waiting to be started.
        example.close();
        LsfPayService.openServiceConnection(app);
        // idleUntil turns the main looper until LsfPayService reports an open connection, and it
        // gives up after 15 s.
        assertTrue(MainLooper.idleUntil(LsfPayService::isOpenConnection));
        assertNull("a cashier opened again", shadowOf(app).getNextStartedActivity());
    }

    /** Job 2: the recharge page opens and its close ends the recharge; the balance comes parsed. */
    @Test
    public void rechargeOpensItsPageAndTheBalanceComesBack() throws Exception {
        // The one-element array lets the lambda write a value the test reads afterwards; recharged
        // turns true only when the observer gets null.
        final boolean[] recharged = {false};
        example.recharge("amount=100", r -> recharged[0] = r == null);
        Intent page = nextStarted(RechargeActivity.class);
        // The page URL is the billing charge address with the query as given, followed by an lpg_v
        // parameter that the SDK appends.
        assertEquals("http://billing.service.example/lepay/charge?amount=100&lpg_v=4.0.0.1",
                page.getDataString());
        ActivityController<RechargeActivity> controller =
                Robolectric.buildActivity(RechargeActivity.class, page).setup();
        final RechargeActivity recharge = controller.get();
        // The load need not finish within setup, so the test waits until the WebView's last loaded
        // URL equals the intent's data.
        assertTrue(MainLooper.idleUntil(() -> page.getDataString()
                .equals(shadowOf(recharge.mWebView).getLastLoadedUrl())));
        ((RechargeSubmitInterface) shadowOf(recharge.mWebView).getJavascriptInterface("payment"))
                .closeWindow();
        // closeWindow, called above on the bridge registered as payment in place of page script,
        // must leave the activity finishing.
        assertTrue(recharge.isFinishing());
        // The activity is taken through the rest of its lifecycle before the observer's null
        // result is checked.
        controller.pause().stop().destroy();
        assertTrue(recharged[0]);

        final AccountResult[] balance = {null};
        // The balance query opens no page; the observer gets an AccountResult on the main looper.
        example.queryBalance("account_type=1", r -> balance[0] = r);
        assertTrue(MainLooper.idleUntil(() -> balance[0] != null));
        // Status T marks a successful answer, as against the F seen when the server is down; the
        // billing server reports 0 as the first balance.
        assertEquals("T", balance[0].getStatus());
        assertEquals("0", balance[0].getAccount_balance_List().get(0).getAccount_balance());
    }

    /** The balance query is answered, as failed, while the billing server cannot be reached. */
    @Test
    public void balanceIsAnsweredWhenTheBillingServerIsDown() throws Exception {
        // With the server stopped, the query must still end in an AccountResult with status F
        // rather than never calling the observer.
        billing.server().stop();
        final AccountResult[] balance = {null};
        example.queryBalance("account_type=1", r -> balance[0] = r);
        assertTrue(MainLooper.idleUntil(() -> balance[0] != null));
        assertEquals("F", balance[0].getStatus());
    }

    /** Job 3: the page asks for a plug-in update; it downloads only where there is room for it. */
    @Test
    public void pluginUpdateDownloadsWhereThereIsRoom() throws Exception {
        // No StatFs stats are registered yet for the card, so the first confirmed update opens the
        // application-management settings instead of downloading.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        // The observer is null because this test uses only the page's checkVersion bridge and
        // never a pay result.
        PaymentSubmitInterface page = bridge(openCashier("orderNo=A101&amount=600", null));
        String update = "{\"need_update\":\"Y\",\"update_msg\":\"Update the plug-in?\","
                + "\"update_url\":\"http://billing.service.example/lepay/plugin/payplugin.apk\"}";

        // checkVersion takes the page's update JSON and the name of the script callback;
        // need_update Y makes it ask the user in a dialog.
        page.checkVersion(update, "onChecked");
        confirmLatestDialog();
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, nextStarted(null).getAction());

        // Registering stats with 1000 free and available blocks for the card's path gives it room,
        // so the second confirmation downloads the plug-in.
        ShadowStatFs.registerStats(sd, 1000, 1000, 1000);
        page.checkVersion(update, "onChecked");
        confirmLatestDialog();
        // The install intent is an ACTION_VIEW on the downloaded file, which is named after the
        // last segment of update_url and saved at the card's root.
        Intent install = nextStarted(null);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(sd, "payplugin.apk"), apk);
        // The saved file must hold exactly the bytes the billing server serves under that name.
        assertArrayEquals(LepayRoutes.plugin("payplugin.apk"), Files.readAllBytes(apk.toPath()));
    }

    /** Pays the order through the example; the page submits it with the password. */
    private String pay(String order) throws Exception {
        // The observer's payResult fills the slot; submit passes the signed-in password, as the
        // page would, and the wait gives up after 15 s.
        final String[] result = {null};
        Payment cashier = openCashier(order, new IPayObserver.Stub() {
            @Override
            public void payResult(String resultString) {
                result[0] = resultString;
            }
        });
        bridge(cashier).submit(order, "secret9");
        assertTrue(MainLooper.idleUntil(() -> result[0] != null));
        return result[0];
    }

    /** The cashier that the example's pay opens, once it has posted its pay-mode page. */
    private Payment openCashier(String order, IPayObserver observer) throws Exception {
        example.pay(order, observer);
        // Robolectric only records the started intent, so the test builds the Payment activity
        // from that intent itself.
        final Payment cashier = Robolectric.buildActivity(Payment.class,
                nextStarted(Payment.class)).setup().get();
        // url is set once the cashier has posted its pay-mode page, so the bridge is called only
        // after that request has gone out.
        assertTrue(MainLooper.idleUntil(() -> cashier.url != null));
        return cashier;
    }

    private static PaymentSubmitInterface bridge(Payment cashier) {
        // Returns whatever the activity registered on its WebView under the name payment; the cast
        // fails if that object is of another type.
        return (PaymentSubmitInterface) shadowOf(cashier.mWebView).getJavascriptInterface("payment");
    }

    private static void confirmLatestDialog() throws Exception {
        // Runs pending main-looper work so that the dialog checkVersion posted is showing before
        // its positive button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The next activity started (of that class, when given), waiting for it on the main looper. */
    private Intent nextStarted(Class<?> type) throws Exception {
        // peek leaves the intent queued while waiting, and get then removes it, so each call uses
        // up exactly one started activity.
        assertTrue(MainLooper.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent next = shadowOf(app).getNextStartedActivity();
        if (type != null) {
            // Only the class name is compared, so the component's package is not checked.
            assertEquals(type.getName(), next.getComponent().getClassName());
        }
        return next;
    }
}
