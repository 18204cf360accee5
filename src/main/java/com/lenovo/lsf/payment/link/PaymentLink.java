/*
 * Maps names to the app's compiled resource ids: each static getter returns one constant from R,
 * whether a style, layout, view id, drawable or string. The ids are fixed at build time, unlike
 * ResourceProxy's lookups by name, so a renamed or removed resource breaks the build rather than
 * returning 0 at run time.
 */
package com.lenovo.lsf.payment.link;

import com.lenovo.themecenter.R;

/**
 * The web cashier's resources in the app: each getter gives the id of the resource of its name.
 */
public class PaymentLink {

    /**
     * The one style id; R.style ids go where Android expects a theme or style resource.
     */
    public static int TransitionDialog() {
        return R.style.TransitionDialog;
    }

    /**
     * Layout ids, for setContentView or an inflater, not view ids.
     */
    public static int recharge() {
        return R.layout.recharge;
    }

    public static int dialog() {
        return R.layout.dialog;
    }

    /**
     * View ids; findViewById returns null when the current layout lacks the id.
     */
    public static int cancle_image() {
        return R.id.cancle_image;
    }

    public static int webview() {
        return R.id.webview;
    }

    public static int text() {
        return R.id.text;
    }

    /**
     * A drawable id, for setImageResource or getDrawable.
     */
    public static int lepay_close() {
        return R.drawable.lepay_close;
    }

    /**
     * String ids start here; pass them to getString or a setText overload that takes an int, since
     * the raw number is not text.
     */
    public static int CANCEL() {
        return R.string.CANCEL;
    }

    public static int CONNECTION_ERROR() {
        return R.string.CONNECTION_ERROR;
    }

    public static int CUSTOMER_PROTOCOL_INVALID() {
        return R.string.CUSTOMER_PROTOCOL_INVALID;
    }

    public static int DLD_FINISH() {
        return R.string.DLD_FINISH;
    }

    public static int DUPLICATE_OUT_ORDER_NO() {
        return R.string.DUPLICATE_OUT_ORDER_NO;
    }

    public static int EXCEED_LIMIT() {
        return R.string.EXCEED_LIMIT;
    }

    public static int ILLEGAL_ARGUMENT() {
        return R.string.ILLEGAL_ARGUMENT;
    }

    public static int ILLEGAL_SERVICE_TIME_OUT() {
        return R.string.ILLEGAL_SERVICE_TIME_OUT;
    }

    public static int ILLEGAL_SIGN() {
        return R.string.ILLEGAL_SIGN;
    }

    public static int ILLEGAL_SYSTEM() {
        return R.string.ILLEGAL_SYSTEM;
    }

    /**
     * Each getter's name equals its resource's name, so adding a string means adding it to the
     * resources and a getter of the same name.
     */
    public static int NETWORK_BREAK() {
        return R.string.NETWORK_BREAK;
    }

    public static int NETWORK_BREAK_FAILURE() {
        return R.string.NETWORK_BREAK_FAILURE;
    }

    public static int NOT_EXIST_CUSTOMER() {
        return R.string.NOT_EXIST_CUSTOMER;
    }

    public static int NOT_EXIST_CUST_SIGN() {
        return R.string.NOT_EXIST_CUST_SIGN;
    }

    public static int NOT_EXIST_PARTNER_TYPE_CODE() {
        return R.string.NOT_EXIST_PARTNER_TYPE_CODE;
    }

    public static int NOT_EXIST_SIGN_CUSTOMER() {
        return R.string.NOT_EXIST_SIGN_CUSTOMER;
    }

    public static int NOT_EXIST_USER() {
        return R.string.NOT_EXIST_USER;
    }

    public static int NO_ACCOUNT_INFO() {
        return R.string.NO_ACCOUNT_INFO;
    }

    public static int OUTUSERID_NOT_BINDING() {
        return R.string.OUTUSERID_NOT_BINDING;
    }

    public static int PARTNER_PROTOCOL_INVALID() {
        return R.string.PARTNER_PROTOCOL_INVALID;
    }

    /**
     * These ids index the current locale's strings, so the text a user sees follows the device
     * language when translated resources exist.
     */
    public static int PAY_ERROR() {
        return R.string.PAY_ERROR;
    }

    public static int PAY_FAILED() {
        return R.string.PAY_FAILED;
    }

    public static int RECHARGE_ILLEGAL_ARGUMENT() {
        return R.string.RECHARGE_ILLEGAL_ARGUMENT;
    }

    public static int RECHARGE_NETWORK_BREAK() {
        return R.string.RECHARGE_NETWORK_BREAK;
    }

    public static int STATUS_CUSTOMER_HAS_SIGN() {
        return R.string.STATUS_CUSTOMER_HAS_SIGN;
    }

    public static int STATUS_CUSTOMER_SIGN() {
        return R.string.STATUS_CUSTOMER_SIGN;
    }

    public static int SYSTEM_ERROR() {
        return R.string.SYSTEM_ERROR;
    }

    public static int TOO_MUCH_TYPE_CODE() {
        return R.string.TOO_MUCH_TYPE_CODE;
    }

    /**
     * The upper-case group continues here; the order of getters in this class has no effect on the
     * ids R assigns.
     */
    public static int TRADE_NOT_EXIST() {
        return R.string.TRADE_NOT_EXIST;
    }

    public static int UNION_PAY_BODY() {
        return R.string.UNION_PAY_BODY;
    }

    public static int UNION_PAY_CANCEL() {
        return R.string.UNION_PAY_CANCEL;
    }

    public static int UNION_PAY_FINISH() {
        return R.string.UNION_PAY_FINISH;
    }

    public static int UNION_PAY_TITLE() {
        return R.string.UNION_PAY_TITLE;
    }

    public static int UNION_RECHARGE_BODY() {
        return R.string.UNION_RECHARGE_BODY;
    }

    public static int UNION_RECHARGE_CANCEL() {
        return R.string.UNION_RECHARGE_CANCEL;
    }

    public static int UNION_RECHARGE_FINISH() {
        return R.string.UNION_RECHARGE_FINISH;
    }

    public static int USER_BALANCE_NOT_ENOUGH() {
        return R.string.USER_BALANCE_NOT_ENOUGH;
    }

    /**
     * Lower-case names are kept as the resources spell them; a getter must match R exactly or it
     * fails to compile.
     */
    public static int dld_devicenotenough() {
        return R.string.dld_devicenotenough;
    }

    public static int dld_downinitfaild() {
        return R.string.dld_downinitfaild;
    }

    public static int dld_downoverdatafaild() {
        return R.string.dld_downoverdatafaild;
    }

    public static int dld_downoverinitfaild() {
        return R.string.dld_downoverinitfaild;
    }

    public static int dld_downoverpowererr() {
        return R.string.dld_downoverpowererr;
    }

    public static int dld_filenotfound() {
        return R.string.dld_filenotfound;
    }

    public static int dld_ioerror() {
        return R.string.dld_ioerror;
    }

    public static int dld_networkerror() {
        return R.string.dld_networkerror;
    }

    public static int dld_runtimeerror() {
        return R.string.dld_runtimeerror;
    }

    public static int dld_stopdown() {
        return R.string.dld_stopdown;
    }

    public static int dld_stopdowngoon() {
        return R.string.dld_stopdowngoon;
    }

    /**
     * Getters are static and stateless, so they can be called before any Context exists; only
     * turning an id into text needs one.
     */
    public static int dlg_error_userinfo() {
        return R.string.dlg_error_userinfo;
    }

    public static int dlg_progress_default() {
        return R.string.dlg_progress_default;
    }

    public static int dlg_progress_pay() {
        return R.string.dlg_progress_pay;
    }

    public static int dlg_progress_pay_choose() {
        return R.string.dlg_progress_pay_choose;
    }

    public static int dlg_progress_pay_result() {
        return R.string.dlg_progress_pay_result;
    }

    public static int dlg_progress_recharge_result() {
        return R.string.dlg_progress_recharge_result;
    }

    /**
     * Ids are plain ints, so a string id passed where a layout id is expected compiles but fails
     * at run time with the wrong resource or a Resources.NotFoundException.
     */
    public static int download_cancel() {
        return R.string.download_cancel;
    }

    public static int download_gooncancel() {
        return R.string.download_gooncancel;
    }

    public static int download_goonok() {
        return R.string.download_goonok;
    }

    public static int download_ok() {
        return R.string.download_ok;
    }

    public static int download_progress() {
        return R.string.download_progress;
    }

    public static int downloadplugin() {
        return R.string.downloadplugin;
    }

    public static int downloadplugin_cancel() {
        return R.string.downloadplugin_cancel;
    }

    public static int downloadplugin_up() {
        return R.string.downloadplugin_up;
    }

    public static int downloadplugincancel_cancel() {
        return R.string.downloadplugincancel_cancel;
    }

    /**
     * Ids can differ between builds of the app, so store resource names, not these numbers,
     * anywhere they must outlive the process.
     */
    public static int err_connection_timeout() {
        return R.string.err_connection_timeout;
    }

    public static int exit() {
        return R.string.exit;
    }

    /**
     * Read through getString like every string id here; the int itself carries no text.
     */
    public static int lepay_static_version() {
        return R.string.lepay_static_version;
    }

    public static int low_memory_finish() {
        return R.string.low_memory_finish;
    }

    public static int ok() {
        return R.string.ok;
    }

    /**
     * Last getter; any new resource the cashier needs gets its own getter here, under the
     * resource's own name.
     */
    public static int payment_app_name() {
        return R.string.payment_app_name;
    }
}
