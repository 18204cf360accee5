package com.lenovo.pay.mobile.iapppaysecservice.res2jar;

/**
 * View ids of the cashier's code-built layouts. They lie above the literal ids the panel also uses
 * (up to 8772); ResLoader.getId gives these same values for these names.
 */
public final class Id_List {
    public static final int account = 0x10001;
    public static final int account_ly = 0x10002;
    public static final int cheap = 0x10003;
    public static final int cp_tip = 0x10004;
    public static final int fast_pay_ly = 0x10005;
    public static final int fee_ly = 0x10006;
    public static final int first_pay_tip = 0x10007;
    public static final int lcp_arrow = 0x10008;
    public static final int lfirst_pay_btn_ly = 0x10009;
    public static final int lmain_arrow = 0x1000a;
    public static final int lmain_box = 0x1000b;
    public static final int lmain_chargepoint_ly = 0x1000c;
    public static final int lmain_content_ly = 0x1000d;
    public static final int lmain_cp_ly = 0x1000e;
    public static final int lmain_cpphone_ly = 0x1000f;
    public static final int lmain_fee_ly = 0x10010;
    public static final int lmoney_ly = 0x10011;
    public static final int lpay_aibeibi_ly = 0x10012;
    public static final int lpay_fee_text = 0x10013;
    public static final int ltv_aibeibi = 0x10014;
    public static final int ltv_content = 0x10015;
    public static final int ltv_content_text = 0x10016;
    public static final int ltv_cpname = 0x10017;
    public static final int ltv_cpname_text = 0x10018;
    public static final int ltv_cpphone = 0x10019;
    public static final int ltv_cpphone_text = 0x1001a;
    public static final int ltv_fee = 0x1001b;
    public static final int ltv_pay_name = 0x1001c;
    public static final int ltv_pay_name_text = 0x1001d;
    public static final int ltv_price = 0x1001e;
    public static final int ltv_unit_name = 0x1001f;
    public static final int more_pay = 0x10020;
    public static final int pay_account_ly = 0x10021;
    public static final int t_title = 0x10022;
    public static final int titlebar = 0x10023;
    public static final int tv_pname = 0x10024;
}
