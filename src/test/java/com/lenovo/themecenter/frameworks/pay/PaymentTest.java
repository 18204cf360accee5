/*
 * Opens the pay SDK's cashier, PayManagerActivity, from three places: Buy on a paid theme's detail
 * screen, a direct RestClient.startPay, and the personal page's recharge entry. Store, billing and
 * sign-in rules answer the network calls. Each path ends in openCashier, which wraps SDKApi's
 * static result callback so that every code is recorded in results before it goes on to the app's
 * own callback. openCashier then builds the cashier from the intent the previous screen started.
 * Views are found by resource name through ResUtil, or by their exact visible text through a
 * depth-first walk.
 */
package com.lenovo.themecenter.frameworks.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.mpay.ifmgr.IPayResultCallback;
import com.lenovo.mpay.ifmgr.PayManagerActivity;
import com.lenovo.mpay.ifmgr.SDKApi;
import com.lenovo.pay.mobile.iapppaysecservice.utils.ResUtil;
import com.lenovo.themecenter.BillingStandIn;
import com.lenovo.themecenter.MainLooper;
import com.lenovo.themecenter.R;
import com.lenovo.themecenter.SignInStandIn;
import com.lenovo.themecenter.StoreStandIn;
import com.lenovo.themecenter.downloads.ui.DownloadProgressController;
import com.lenovo.themecenter.ui.HottestThemeMoreFragment;
import com.lenovo.themecenter.ui.MoreHottestFragmentActivity;
import com.lenovo.themecenter.ui.PersonalActivity;
import com.lenovo.themecenter.ui.preview.ThemePreviewBaseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lenovo.app.FragmentPagerAdapter;
import lenovo.view.ViewPager;

/**
 * The cashier (pay.mobile) behind PayManagerActivity, from the app's Buy and recharge, against the
 * store, sign-in and billing stand-ins on port 80.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Order 0 places the store rule outside the billing rule, so the store is set up before
     * billing, which takes the store in its constructor, and is torn down after it.
     */
    @Rule(order = 0)
    public final StoreStandIn store = new StoreStandIn();
    @Rule(order = 1)
    public final BillingStandIn billing = new BillingStandIn(store);
    @Rule
    public final SignInStandIn signIn = new SignInStandIn();

    /**
     * Result codes from openCashier's wrapper, in arrival order; each test gets a new instance, so
     * the list starts empty.
     */
    private final List<Integer> results = new ArrayList<Integer>();

    @Test
    public void buyShowsTheItemAndTheRefusedBalancePayFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A store session and a signed-in account must exist before the detail screen's Buy can
        // reach the pay-status check.
        store.registerSession();
        signIn.signedIn("13800000006", "secret6", "themecenter.lenovo.com");

        Activity detail = paidItemDetail();
        // Cast to reach the controller's dialog field, whose closing marks the pay-status answer.
        DownloadProgressController controls =
                (DownloadProgressController) detail.findViewById(R.id.progresscontroller);
        // First press: signs in to the store, then queries the pay status under the controls'
        // dialog and finds the item unpaid; second press, once that dialog has closed: buys.
        pressBuy(detail);
        // The wait ends only once the dialog exists and is no longer showing; a dialog that was
        // never created does not count.
        assertTrue("no pay-status answer", MainLooper.idleUntil(
                () -> controls.dialog != null && !controls.dialog.isShowing()));
        pressBuy(detail);
        // peekNextStartedActivity leaves the intent in place, so openCashier can still take it
        // with getNextStartedActivity.
        assertTrue("no pay screen", MainLooper.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null));
        Activity cashier = openCashier(detail);
        assertTrue("no cashier page", MainLooper.idleUntil(
                () -> cashier.findViewById(ResUtil.getId("ltv_pay_name")) != null));
        // Name, price and balance come from the rules' catalogue and account data; a zero balance
        // is below the 2.00 price.
        assertEquals("Gold Rush", text(cashier, "ltv_pay_name"));
        assertEquals("2.00", text(cashier, "ltv_price"));
        assertEquals("0", text(cashier, "balance"));
        View balancePay = withText(cashier.getWindow().getDecorView(), "余额");
        assertNotNull(withText(cashier.getWindow().getDecorView(), "支付宝"));

        ((View) balancePay.getParent()).performClick();
        assertTrue("no result", MainLooper.idleUntil(() -> !results.isEmpty()));
        // A failed balance pay shows four effects: the PAY_FAIL code, the pay_fail toast, a
        // finishing cashier, and the detail button still reading Buy.
        assertEquals(SDKApi.PAY_FAIL, (int) results.get(0));
        assertEquals(app.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(cashier.isFinishing());
        assertEquals(app.getString(R.string.buy), ((TextView) detail.findViewById(R.id.set_text)).getText());
    }

    @Test
    public void anOrderPaidMeanwhileIsReportedPaidWithoutPayingAgain() throws Exception {
        signIn.signedIn("13800000008", "secret8", "themecenter.lenovo.com");
        // The store made order TS1 (pay id 1) for item 103; a channel has paid it at the billing server.
        store.server().markPaid(store.registerSession(), 103);
        billing.server().markPaid("TS1");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SDKApi.init(host, SDKApi.PORTRAIT, "YOUR_MPAY_APP_ID");
        // The empty callback here plays no part in the checks; results is filled only through
        // openCashier's wrapper around SDKApi.m_iAppCallbackListener.
        RestClient.startPay(host, 1, "TS1", (code, sign, info) -> { });
        Activity cashier = openCashier(host);
        assertTrue("no cashier page", MainLooper.idleUntil(
                () -> withText(cashier.getWindow().getDecorView(), "余额") != null));

        ((View) withText(cashier.getWindow().getDecorView(), "余额").getParent()).performClick();
        // A progress dialog shows while the request runs; the wait ends when the latest alert
        // dialog is some other kind.
        assertTrue("no answer", MainLooper.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog()
                instanceof ProgressDialog)));
        AlertDialog paid = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付已经成功，点击确定返回应用", shadowOf(paid).getMessage().toString());
        // Confirming the paid dialog is what reports the result, and the idle that follows
        // delivers PAY_SUCCESS.
        paid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SDKApi.PAY_SUCCESS, (int) results.get(0));
    }

    @Test
    public void rechargeOpensTheChargePageAndIsRefused() throws Exception {
        Activity cashier = openRecharge();
        // The exact text match confirms the charge page shows a zero balance for this account.
        assertNotNull(withText(cashier.getWindow().getDecorView(), "余额：0个V币"));
        withText(cashier.getWindow().getDecorView(), "立即充值").performClick();
        assertTrue("no result", MainLooper.idleUntil(() -> !results.isEmpty()));
        assertEquals(SDKApi.PAY_FAIL, (int) results.get(0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.recharge_fail),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAndCancelReportACancel() throws Exception {
        Activity cashier = openRecharge();
        // Back on the cashier opens a confirmation dialog. Choosing to give up reports PAY_CANCEL
        // at once, since no idle comes between that click and the assertion.
        cashier.onBackPressed();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "放弃支付").performClick();
        assertEquals(SDKApi.PAY_CANCEL, (int) results.get(0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.recharge_cancel),
                ShadowToast.getTextOfLatestToast());
        assertTrue(cashier.isFinishing());
    }

    /** The charge page, opened by a signed-in user from the personal page. */
    private Activity openRecharge() throws Exception {
        store.registerSession();
        signIn.signedIn("13800000007", "secret7", "themecenter.lenovo.com");
        Activity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.personal_recharge_entry).performClick();
        // openCashier takes the intent started by the recharge entry's click.
        Activity cashier = openCashier(personal);
        assertTrue("no charge page", MainLooper.idleUntil(
                () -> withText(cashier.getWindow().getDecorView(), "立即充值") != null));
        return cashier;
    }

    /** Presses Buy once it takes presses again, and goes on over mobile data when asked. */
    private static void pressBuy(Activity detail) throws Exception {
        // The button takes presses again a second after the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        detail.findViewById(R.id.set).performClick();
        // getLatestAlertDialog returns the last dialog ever shown, so isShowing filters out
        // dialogs that have already closed. The positive button is pressed only when a prompt is
        // actually open.
        AlertDialog mobileData = ShadowAlertDialog.getLatestAlertDialog();
        if (mobileData != null && mobileData.isShowing()) {
            mobileData.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    /** The detail screen of the paid theme, opened from the paid tab of "more hottest". */
    private Activity paidItemDetail() throws Exception {
        // Choice 1 and getItem(1) below both select the paid page of the pager.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreHottestFragmentActivity.class)
                .putExtra(MoreHottestFragmentActivity.FRAGMENT_CHOICE_STRING, 1);
        MoreHottestFragmentActivity list = Robolectric.buildActivity(MoreHottestFragmentActivity.class, intent)
                .setup().get();
        ViewPager pager = (ViewPager) list.findViewById(R.id.mViewPager);
        HottestThemeMoreFragment paid = (HottestThemeMoreFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        // The grid is read only after the paid fragment reports it is no longer loading.
        assertTrue("no paid list", MainLooper.idleUntil(() -> !paid.getIsLoading()));
        GridView grid = (GridView) paid.getView().findViewById(R.id.discovery_hottesttheme_more);
        // The first grid cell is built through the adapter and its image is clicked. That starts
        // the detail activity, whose intent is then fed into a real ThemePreviewBaseActivity.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.hotest_theme_more_image_item).performClick();
        return Robolectric.buildActivity(ThemePreviewBaseActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** The pay screen that from started, with the app's result callback recorded as well. */
    private Activity openCashier(Activity from) {
        // The current listener is captured before being replaced, so the app's own handling
        // (toasts, button text) still runs after each code is recorded.
        final IPayResultCallback app = SDKApi.m_iAppCallbackListener;
        SDKApi.m_iAppCallbackListener = new IPayResultCallback() {
            @Override
            public void onPayResult(int code, String sign, String info) {
                results.add(code);
                app.onPayResult(code, sign, info);
            }
        };
        // getNextStartedActivity consumes the intent; its target is checked before the cashier is
        // built from it.
        Intent pay = shadowOf(from).getNextStartedActivity();
        assertEquals(PayManagerActivity.class.getName(), pay.getComponent().getClassName());
        return Robolectric.buildActivity(PayManagerActivity.class, pay).setup().get();
    }

    private static String text(Activity activity, String name) {
        // The cashier's views are looked up by resource name through ResUtil.getId, not through R
        // ids.
        return ((TextView) activity.findViewById(ResUtil.getId(name))).getText().toString();
    }

    /** The first text view under root that shows text. */
    private static View withText(View root, String text) {
        // Depth-first and pre-order, with a whole-string equals; a null result means no match,
        // which the idleUntil conditions rely on.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
