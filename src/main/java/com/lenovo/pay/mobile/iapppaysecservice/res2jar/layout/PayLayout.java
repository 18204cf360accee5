package com.lenovo.pay.mobile.iapppaysecservice.res2jar.layout;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.pay.mobile.iapppaysecservice.res2jar.ResLoader;
import com.lenovo.pay.mobile.iapppaysecservice.res2jar.drawable.Backgrounds;
import com.lenovo.pay.mobile.iapppaysecservice.ui.AlwaysMarqueeTextView;
import com.lenovo.pay.mobile.iapppaysecservice.utils.DensityUtil;
import com.lenovo.pay.mobile.iapppaysecservice.utils.ResUtil;

/**
 * The cashier's pay page in dialog form: title, account and balance with the login, recharge and
 * records buttons, the records view, the item and its fee and price, the pay button, the bound
 * card, the list of pay methods and the notice bar, under the ids the panel looks up.
 */
public class PayLayout {
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;

    public static View create(Activity a) {
        LinearLayout root = column(a, 8772);
        root.setBackgroundDrawable(Backgrounds.panel(a));
        LinearLayout title = column(a, ResUtil.getId("titlebar"));
        title.addView(text(a, 8755, 18));
        root.addView(title);

        LinearLayout records = column(a, 8760);
        records.addView(web(a, 8768));
        records.addView(web(a, 8769));
        root.addView(records);

        LinearLayout pay = column(a, 8761);
        root.addView(pay);
        RelativeLayout account = new RelativeLayout(a);
        pay.addView(account);
        account.addView(text(a, ResUtil.getId("account"), 16));
        Button charge = button(a, ResUtil.getId("chargeview"), "充值");
        account.addView(charge, rule(RelativeLayout.ALIGN_PARENT_RIGHT, 0));
        account.addView(button(a, 8756, "登录"), rule(RelativeLayout.ALIGN_PARENT_RIGHT, 0));
        account.addView(text(a, 8758, 14), rule(RelativeLayout.LEFT_OF, charge.getId()));
        account.addView(text(a, ResUtil.getId("balance_ly"), 16), rule(RelativeLayout.LEFT_OF, 8758));
        account.addView(text(a, 514, 14), rule(RelativeLayout.LEFT_OF, ResUtil.getId("balance_ly")));
        pay.addView(button(a, 8759, "充值记录"));

        LinearLayout item = row(a);
        ImageView icon = new ImageView(a);
        icon.setId(ResLoader.getId("app_icon"));
        int size = DensityUtil.dip2px(40, a);
        item.addView(icon, new LinearLayout.LayoutParams(size, size));
        item.addView(text(a, ResUtil.getId("chargepoint_tv"), 18));
        pay.addView(item);

        RelativeLayout fee = new RelativeLayout(a);
        fee.setId(32);
        fee.addView(text(a, android.R.id.text1, 16));
        pay.addView(fee);
        pay.addView(text(a, 33, 16));

        LinearLayout price = row(a);
        price.addView(text(a, ResUtil.getId("price_tv"), 22));
        TextView yuan = text(a, 0, 16);
        yuan.setText("元");
        price.addView(yuan);
        LinearLayout coins = row(a);
        coins.setId(ResUtil.getId("aibeibi_price_ly"));
        coins.addView(text(a, ResUtil.getId("price_aibeibi_tv"), 22));
        coins.addView(text(a, ResUtil.getId("price_unit"), 16));
        price.addView(coins);
        pay.addView(price);

        RelativeLayout payButton = new RelativeLayout(a);
        payButton.setId(20);
        payButton.addView(text(a, ResUtil.getId("pay_btn"), 20), rule(RelativeLayout.CENTER_IN_PARENT, 0));
        pay.addView(payButton, new LinearLayout.LayoutParams(MATCH, DensityUtil.dip2px(50, a)));

        RelativeLayout card = new RelativeLayout(a);
        card.setId(ResUtil.getId("apy_yjzf_btn"));
        card.setVisibility(View.GONE);
        LinearLayout bank = column(a, 136);
        bank.addView(text(a, 34, 12));
        bank.addView(text(a, 68, 12));
        bank.addView(text(a, 102, 12));
        card.addView(bank);
        card.addView(column(a, 119));
        card.addView(text(a, 260, 12), rule(RelativeLayout.ALIGN_PARENT_RIGHT, 0));
        pay.addView(card);

        LinearLayout more = row(a);
        TextView morePay = text(a, ResUtil.getId("more_pay"), 14);
        morePay.setText("更多支付");
        more.addView(morePay);
        ImageView cheap = new ImageView(a);
        cheap.setId(ResUtil.getId("cheap"));
        cheap.setVisibility(View.GONE);
        more.addView(cheap);
        pay.addView(more);
        pay.addView(column(a, ResUtil.getId("first_pay_btn_ly")));
        AlwaysMarqueeTextView tip = new AlwaysMarqueeTextView(a);
        tip.setId(ResUtil.getId("cp_tip"));
        tip.setSingleLine(true);
        pay.addView(tip);
        return root;
    }

    private static LinearLayout column(Activity a, int id) {
        LinearLayout l = new LinearLayout(a);
        l.setId(id);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    private static LinearLayout row(Activity a) {
        LinearLayout l = new LinearLayout(a);
        l.setOrientation(LinearLayout.HORIZONTAL);
        return l;
    }

    private static TextView text(Activity a, int id, int size) {
        TextView tv = new TextView(a);
        if (id != 0) {
            tv.setId(id);
        }
        tv.setTextSize(size);
        tv.setTextColor(Color.parseColor("#333333"));
        return tv;
    }

    private static Button button(Activity a, int id, String label) {
        Button b = new Button(a);
        b.setId(id);
        b.setText(label);
        return b;
    }

    private static WebView web(Activity a, int id) {
        WebView w = new WebView(a);
        w.setId(id);
        return w;
    }

    private static RelativeLayout.LayoutParams rule(int verb, int anchor) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(WRAP, WRAP);
        if (anchor == 0) {
            lp.addRule(verb);
        } else {
            lp.addRule(verb, anchor);
        }
        return lp;
    }
}
