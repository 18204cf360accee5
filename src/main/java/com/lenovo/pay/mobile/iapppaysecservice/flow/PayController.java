/*
 * Holds the whole state of one cashier session and drives it. The constructor parses input_param
 * into params and creates the order from exorderno; start shows a progress dialog and signs in,
 * after which refresh loads the order and/or the account on a worker thread and applies them on
 * the UI thread in onLoaded before showing the panel. pay picks the step for the chosen method,
 * keeps it as pendingStep and has PayResultDialog query the order first; proceedToNext then runs
 * it. Every ending goes through finishWithResult, which reports to the app once and closes the
 * activity. Prices and balances are integers in fen.
 */
package com.lenovo.pay.mobile.iapppaysecservice.flow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.mpay.ifmgr.SDKApi;
import com.lenovo.openid.LenovoAccountManger;
import com.lenovo.openid.UserInfoManager;
import com.lenovo.pay.mobile.account.PayAccount;
import com.lenovo.pay.mobile.core.model.AccountInfo;
import com.lenovo.pay.mobile.core.model.OrderInfo;
import com.lenovo.pay.mobile.data.account.FeeItem;
import com.lenovo.pay.mobile.iapppaysecservice.callback.PayErrorHandler;
import com.lenovo.pay.mobile.iapppaysecservice.callback.ResponseCallback;
import com.lenovo.pay.mobile.iapppaysecservice.flow.paypage.PayPage;
import com.lenovo.pay.mobile.iapppaysecservice.paypage.PayPanel;
import com.lenovo.pay.mobile.iapppaysecservice.service.SecService;
import com.lenovo.pay.mobile.iapppaysecservice.ui.ChoiceDialog;
import com.lenovo.pay.mobile.iapppaysecservice.utils.PayConfig;
import com.lenovo.pay.mobile.iapppaysecservice.utils.PayEnv;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the payment or recharge that PayManagerActivity opens for input_param
 * ("appid=..&waresid=..&exorderno=.."): signs in with the Lenovo ID, fetches the order and the
 * account from the billing server, shows the panel, runs the pay steps the user picks and ends
 * with finishWithResult, which reports to the app. Prices are in fen.
 */
public final class PayController {
    /**
     * Realm of the ST token that fetchAccount sends with the user name.
     */
    private static final String REALM = "iapppay.com";

    public final Activity activity;
    public final SharedPreferences prefs;
    /** The one order, under the names that the panel and the pay steps give it. */
    public final OrderInfo order;
    public final OrderInfo orderInfo;
    public AccountInfo accountInfo;
    public ProgressDialog progressDialog;
    public FeeItem selectedFee;
    public PayAccount currentAccount;
    public List<PayAccount> availableAccounts;
    public boolean prepaidEnabled;
    public String cardId;
    /**
     * The order's type-0 fee price from the last order load, 0 until one is loaded.
     */
    public int price;
    /**
     * From the order's CoinRate, 1 when absent; only applyPrepaidSurcharge uses it.
     */
    public int coinRate = 1;
    /**
     * What a type-0 fee costs after a surcharge; set by applySurcharge, applyPrepaidSurcharge or
     * checkAccountBilling, and read by getAccountPrice.
     */
    public int finalPrice;
    public int balance;
    public int panelWidth;
    /** 21 and 30: the installed client decides, or the user. */
    public int alipayMode = 21;
    public int tenpayMode = 30;
    public int nextStep;

    /**
     * Pairs parsed from input_param, sent unchanged as the "order" request.
     */
    private final Map<String, String> params = new HashMap<String, String>();
    private PayPanel panel;
    /**
     * Set by pay and run by proceedToNext; null until pay has been called.
     */
    private PayStep pendingStep;
    /**
     * Guards finishWithResult so the app hears only one result even when several paths end the
     * session.
     */
    private boolean finished;

    public PayController(Activity activity, String inputParam) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("mpay", Context.MODE_PRIVATE);
        // Splits at & and then at the first =, so "a=b=c" maps a to "b=c"; pairs with no = or an
        // empty key are dropped, and a repeated key keeps its last value.
        for (String pair : inputParam.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        order = orderInfo = new OrderInfo(params.get("exorderno"));
        // One pay mode, under the three names that the SDK entry, the panel and the flow use.
        PayConfig.pageType = PayEnv.entryType = PayConfig.payMode;
    }

    /**
     * Pages built here carry code 1301, which returnToMain does not treat as a charge page.
     */
    public static PayPage createPage(View view, String title, PayPanel panel) {
        PayPage page = new PayPage(view, title, panel);
        page.code = 1301;
        return page;
    }

    /** Signs in; AccountCallbackHandler then loads what the page needs and shows panel. */
    public void start(PayPanel panel) {
        this.panel = panel;
        // Stays up until onLoaded or finishWithResult dismisses it.
        progressDialog = ProgressDialog.show(activity, null, "正在加载...");
        showLogin();
    }

    public void showLogin() {
        LenovoAccountManger.getInstance().longinFromeApp(activity, true, new AccountCallbackHandler(this));
    }

    public void onAccountError() {
        Toast.makeText(activity, "登录失败", Toast.LENGTH_SHORT).show();
        // A failed sign-in ends the whole session as a failure.
        finishWithResult(SDKApi.PAY_FAIL);
    }

    void runStep(PayStep step) {
        step.execute();
    }

    /** Fetches the order and/or the account from the billing server, then shows the panel. */
    public void refresh(final boolean withOrder, final boolean withAccount) {
        // The network calls run off the UI thread, order first and then account; results cross
        // back through runOnUiThread so onLoaded may touch views, and a null result is passed on
        // for onLoaded to judge.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject orderJson = withOrder ? SecService.getInstance().call("order", params) : null;
                final JSONObject accountJson = withAccount ? fetchAccount() : null;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(withOrder, orderJson, withAccount, accountJson);
                    }
                });
            }
        }).start();
    }

    /** A recharge's sign-in is done: only the account is needed. */
    void finishPay() {
        refresh(false, true);
    }

    public void refreshAccount(final ResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject accountJson = fetchAccount();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed fetch keeps the previous accountInfo, and the callback still
                        // runs with it, which is null if no account was ever loaded.
                        if (accountJson != null) {
                            setAccount(new AccountInfo(accountJson));
                        }
                        callback.onResult(accountInfo);
                    }
                });
            }
        }).start();
    }

    private JSONObject fetchAccount() {
        Map<String, String> p = new HashMap<String, String>();
        p.put("user", LenovoIDApi.getUserName(activity));
        p.put("st", LenovoIDApi.getStData(activity, REALM));
        return SecService.getInstance().call("account", p);
    }

    private void onLoaded(boolean withOrder, JSONObject orderJson, boolean withAccount, JSONObject accountJson) {
        // Dismissed first so every path below, the early returns included, leaves no spinner.
        dismissProgress();
        if (withOrder) {
            try {
                // If fromJson throws, the error goes to PayErrorHandler with ErrorCode and Message
                // from the reply, or -1 and null when there was no reply, and the panel is not
                // shown.
                order.fromJson(orderJson);
            } catch (Exception e) {
                new PayErrorHandler(this).handle(orderJson == null ? -1 : orderJson.optInt("ErrorCode"), null,
                        orderJson == null ? null : orderJson.optString("Message", null));
                return;
            }
            coinRate = orderJson.optInt("CoinRate", 1);
            // The last type-0 fee wins; with none, price keeps its previous value.
            for (FeeItem fee : order.getFees()) {
                if (fee.getType() == 0) {
                    price = fee.getPrice();
                }
            }
        }
        if (withAccount) {
            if (accountJson == null) {
                // onAccountError finishes the session, so the panel is not shown.
                onAccountError();
                return;
            }
            setAccount(new AccountInfo(accountJson));
        }
        // Reached only when every requested part loaded; with both flags false it only shows the
        // panel.
        panel.show();
    }

    /**
     * Copies the account into the shared UserInfoManager, which the panels' refresh and
     * AccountRefreshCallback read.
     */
    private void setAccount(AccountInfo info) {
        accountInfo = info;
        balance = info.balance;
        UserInfoManager user = UserInfoManager.getInstance();
        user.ifActive = info.active;
        user.userName = info.userName;
        user.setBalance(info.balance);
    }

    /** Pays with account once the billing server says the order is not paid yet. */
    public void pay(PayAccount account) {
        currentAccount = account;
        // Type 7 goes through AccountActiveCheck, the channel number BalancePayTask sends; 1 and 9
        // go to a chooser for how Alipay or Tenpay pays; any other type pays directly through
        // PayChannelLauncher with step 0.
        if (account.payAccount == 7) {
            pendingStep = new AccountActiveCheck(this, panel.page);
        } else if (account.payAccount == 1) {
            pendingStep = new AlipayChooser(this, account);
        } else if (account.payAccount == 9) {
            pendingStep = new TenpayChooser(this, account);
        } else {
            final int channel = account.payAccount;
            pendingStep = new PayStep() {
                @Override
                public void execute() {
                    PayChannelLauncher.launch(PayController.this, channel, 0);
                }
            };
        }
        // Nothing is paid yet: the step is only stored, and PayResultDialog checks the order
        // first; proceedToNext runs the stored step.
        new PayResultDialog(this, activity, orderInfo.getOrderId()).query();
    }

    void proceedToNext() {
        // Must follow pay, which sets pendingStep.
        runStep(pendingStep);
    }

    /** Back: asks whether to give up the payment. */
    public void askCancel() {
        new ChoiceDialog(activity).setTitle("确定放弃支付吗？").applyDefaultStyle().applyOptionLayout()
                .setFirstOption("继续支付", new ReturnToMainOption(this))
                .setSecondOption("放弃支付", new CancelPayOption(this))
                .show();
    }

    /** Back on the pay page from a charge page opened there; elsewhere the page stays. */
    void returnToMain() {
        // Acts only for entry type 10001 on a page with code 2301, clearing the page before
        // showing the panel; any other entry type or page code leaves the current page in place.
        if (PayEnv.entryType == 10001 && panel.page != null && panel.page.code == 2301) {
            panel.page = null;
            panel.show();
        }
    }

    void onPaySuccess() {
        // Stores the pay type in the mpay preferences before reporting; currentAccount must have
        // been set by pay.
        prefs.edit().putInt("last_pay_type", currentAccount.payAccount).apply();
        finishWithResult(SDKApi.PAY_SUCCESS);
    }

    /** Reports code to the app once and closes the cashier. */
    public void finishWithResult(int code) {
        // Later calls return at once, so a second result, e.g. a success after a cancel, is
        // ignored.
        if (finished) {
            return;
        }
        finished = true;
        dismissProgress();
        // Any code other than PAY_SUCCESS or PAY_CANCEL is reported with the failure text.
        String info = code == SDKApi.PAY_SUCCESS ? "支付成功" : code == SDKApi.PAY_CANCEL ? "支付取消" : "支付失败";
        // The app's listener must be registered in SDKApi before the cashier opens.
        SDKApi.m_iAppCallbackListener.onPayResult(code, null, info);
        activity.finish();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public String formatCoins(int fen) {
        // Fen to yuan text without trailing zeros: 1000 gives "10", 1050 gives "10.5", 5 gives
        // "0.05".
        return new BigDecimal(fen).movePointLeft(2).stripTrailingZeros().toPlainString();
    }

    public String getCoinName() {
        return "V币";
    }

    /** The order's pay methods of a known type that this price reaches the minimum of. */
    public List<PayAccount> buildAvailableAccounts() {
        List<PayAccount> list = new ArrayList<PayAccount>();
        for (PayAccount account : order.getPayAccounts()) {
            // Drops unknown types and methods whose discounted price is below their minimum fee;
            // getAccountPrice needs selectedFee set.
            if (PayAccount.isValidType(account.payAccount) && getAccountPrice(account) >= account.getMinPayFee()) {
                list.add(account);
            }
        }
        return list;
    }

    public Map<Integer, PayAccount> getAccountMap() {
        // Keyed by pay type in availableAccounts order; a later method of the same type replaces
        // the value but keeps the first one's position.
        Map<Integer, PayAccount> map = new LinkedHashMap<Integer, PayAccount>();
        for (PayAccount account : availableAccounts) {
            map.put(account.payAccount, account);
        }
        return map;
    }

    /** The selected fee's price with the pay method's discount (percent). */
    public int getAccountPrice(PayAccount account) {
        // A type-0 fee uses finalPrice, so one of the surcharge methods must have run; other fees
        // use their own price. Integer division truncates: 999 at 95 percent gives 949.
        int fee = selectedFee.getType() == 0 ? finalPrice : selectedFee.getPrice();
        return fee * account.getDiscount() / 100;
    }

    /** A pay method whose Amount is above 100 costs that percentage of the price. */
    public void applySurcharge(PayAccount account) {
        // E.g. price 1000 and Amount 110 give finalPrice 1100; integer division drops any fraction
        // of a fen.
        finalPrice = price * account.getAmount() / 100;
    }

    public void applyPrepaidSurcharge(PayAccount account) {
        // As applySurcharge with CoinRate applied too: 1000 × 10 × 100 / 100 gives 10000.
        finalPrice = price * coinRate * account.getAmount() / 100;
    }

    /** A fee billed to the account leaves nothing to pay here. */
    public void checkAccountBilling() {
        finalPrice = 0;
    }
}
