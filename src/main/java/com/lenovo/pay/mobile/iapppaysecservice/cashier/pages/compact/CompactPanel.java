/*
 * Builds the recharge page in code: a title bar, the app name, the signed-in account and its
 * balance, a radio list of fixed amounts in fen, and a button that sends a "charge" request
 * through SecService. build must run before refresh, because refresh writes to the two text views
 * that build creates, and build ends by calling it. The chosen amount is kept in a field that each
 * radio button's click handler overwrites and that charge reads when the button is pressed. A
 * status 0 answer closes the cashier as a success; any other status goes to PayErrorHandler.
 */
package com.lenovo.pay.mobile.iapppaysecservice.cashier.pages.compact;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lenovo.mpay.ifmgr.SDKApi;
import com.lenovo.openid.UserInfoManager;
import com.lenovo.pay.mobile.core.model.OrderInfo;
import com.lenovo.pay.mobile.core.model.PayResponse;
import com.lenovo.pay.mobile.iapppaysecservice.callback.PayErrorHandler;
import com.lenovo.pay.mobile.iapppaysecservice.callback.ResponseCallback;
import com.lenovo.pay.mobile.iapppaysecservice.flow.paypage.PayPage;
import com.lenovo.pay.mobile.iapppaysecservice.paypage.BasePanel;
import com.lenovo.pay.mobile.iapppaysecservice.paypage.PayPanel;
import com.lenovo.pay.mobile.iapppaysecservice.res2jar.Id_List;
import com.lenovo.pay.mobile.iapppaysecservice.res2jar.widget.TitleBar;
import com.lenovo.pay.mobile.iapppaysecservice.service.SecService;
import com.lenovo.pay.mobile.iapppaysecservice.utils.DensityUtil;
import com.lenovo.pay.mobile.iapppaysecservice.utils.ResUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The charge page: the account and its balance, the amounts to recharge and the button that asks
 * the billing server for the recharge.
 */
public class CompactPanel extends BasePanel {
    /**
     * Recharge amounts in fen; formatCoins shows 1000 as "10" and 10000 as "100", and the first
     * one is preselected.
     */
    private static final int[] AMOUNTS = {1000, 2000, 5000, 10000};

    private TextView accountTv;
    private TextView balanceTv;
    /**
     * Starts at the first amount, so a charge pressed without touching the list sends the
     * preselected option.
     */
    private int amount = AMOUNTS[0];

    public CompactPanel(PayPanel parent) {
        // Shares the pay panel's controller and container, so show replaces whatever view that
        // container holds with this page.
        super(parent.controller, parent.container);
    }

    public void build() {
        Activity a = controller.activity;
        int pad = DensityUtil.dip2px(10, a);
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.parseColor("#DDDDDD"));
        root.addView(TitleBar.create(a));
        LinearLayout body = new LinearLayout(a);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(pad, pad, pad, pad);
        root.addView(body);

        OrderInfo order = controller.orderInfo;
        body.addView(text(a, "应用名称：" + order.appName));
        // Left empty here; refresh fills the account and balance lines from UserInfoManager.
        accountTv = text(a, null);
        body.addView(accountTv);
        balanceTv = text(a, null);
        body.addView(balanceTv);
        body.addView(text(a, "充值金额："));
        RadioGroup amounts = new RadioGroup(a);
        for (final int fen : AMOUNTS) {
            RadioButton option = new RadioButton(a);
            // Each option gets an id looked up by a name that carries its amount in fen, e.g.
            // charge_amount_2000.
            option.setId(ResUtil.getId("charge_amount_" + fen));
            option.setText(controller.formatCoins(fen) + "元");
            // Only the option equal to the current amount starts checked; checking another one in
            // the same RadioGroup clears it.
            option.setChecked(fen == amount);
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loop variable is final so the anonymous listener can capture it; each
                    // option writes its own amount.
                    amount = fen;
                }
            });
            amounts.addView(option);
        }
        body.addView(amounts);
        Button charge = new Button(a);
        charge.setText("立即充值");
        charge.setTextColor(Color.WHITE);
        charge.setBackgroundColor(Color.parseColor("#1c8ede"));
        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                charge();
            }
        });
        body.addView(charge);

        // page must be set before anything calls show, which adds page.view to the container; the
        // title bar then takes the page's title, the product name.
        page = new PayPage(root, order.productName, this);
        ((TextView) root.findViewById(Id_List.t_title)).setText(page.title);
        // Fills the account lines now that their views exist.
        refresh();
    }

    @Override
    public void refresh() {
        // Reads the shared user state that PayController.setAccount writes, so it shows whichever
        // account was fetched last.
        UserInfoManager user = UserInfoManager.getInstance();
        accountTv.setText("账号：" + user.userName);
        balanceTv.setText("余额：" + controller.formatCoins(user.balance) + "个" + controller.getCoinName());
    }

    private void charge() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountno", controller.accountInfo.getAccountNo());
        // amount holds fen, so choosing the 20 option sends "2000".
        params.put("amount", String.valueOf(amount));
        params.put("time", controller.orderInfo.getOrderTime());
        // status 0 ends the session with PAY_SUCCESS; finishWithResult reports only once, so a
        // late second answer changes nothing.
        SecService.getInstance().send("charge", params, new ResponseCallback() {
            @Override
            public void onResult(Object obj) {
                PayResponse resp = new PayResponse((JSONObject) obj);
                if (resp.status == 0) {
                    controller.finishWithResult(SDKApi.PAY_SUCCESS);
                } else {
                    new PayErrorHandler(controller).handle(resp.getErrorCode(), PayResponse.accountNo,
                            resp.message);
                }
            }
        });
    }

    /**
     * Text line at 16sp in a fixed colour; a null s leaves it blank.
     */
    private static TextView text(Activity a, String s) {
        TextView tv = new TextView(a);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#333333"));
        tv.setText(s);
        return tv;
    }
}
