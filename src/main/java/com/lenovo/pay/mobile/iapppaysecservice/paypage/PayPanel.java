/*
 * Runs the cashier pay page. show() builds or reuses the page view, chooses a layout from
 * PayConfig.dialogMode and PayConfig.pageType, and binds the widgets in initViews or
 * initLandscapeViews. Those binders read the order from the shared PayController and turn its fees
 * into labels. They then pick a selected fee and price, after which updatePayMethod picks a
 * default pay account and bindPayItem wires the pay button to it. The controller fields
 * selectedFee, finalPrice, availableAccounts and currentAccount are written here and read by the
 * listener classes, so fee selection must always run before pay method selection. refresh(),
 * updateBalance() and handleBack() keep the page in step with login state and log statistics
 * events.
 */
package com.lenovo.pay.mobile.iapppaysecservice.paypage;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.openid.UserInfoManager;
import com.lenovo.payment.EventStats;
import com.lenovo.payment.PayStatistics;
import com.lenovo.pay.mobile.data.account.BankCard;
import com.lenovo.pay.mobile.data.account.FeeItem;
import com.lenovo.pay.mobile.data.account.Notice;
import com.lenovo.pay.mobile.account.PayAccount;
import com.lenovo.pay.mobile.iapppaysecservice.flow.PayController;
import com.lenovo.pay.mobile.iapppaysecservice.cashier.pages.compact.CompactPanel;
import com.lenovo.pay.mobile.iapppaysecservice.payplugin.PluginPay;
import com.lenovo.pay.mobile.iapppaysecservice.res2jar.Id_List;
import com.lenovo.pay.mobile.iapppaysecservice.res2jar.ResLoader;
import com.lenovo.pay.mobile.iapppaysecservice.res2jar.drawable.Backgrounds;
import com.lenovo.pay.mobile.iapppaysecservice.res2jar.drawable.StateDrawables;
import com.lenovo.pay.mobile.iapppaysecservice.res2jar.layout.PayLayout;
import com.lenovo.pay.mobile.iapppaysecservice.res2jar.widget.PayTypeButton;
import com.lenovo.pay.mobile.iapppaysecservice.res2jar.widget.TitleBar;
import com.lenovo.pay.mobile.iapppaysecservice.service.SecService;
import com.lenovo.pay.mobile.iapppaysecservice.ui.AlwaysMarqueeTextView;
import com.lenovo.pay.mobile.iapppaysecservice.utils.AppUtil;
import com.lenovo.pay.mobile.iapppaysecservice.utils.DensityUtil;
import com.lenovo.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.lenovo.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.lenovo.pay.mobile.iapppaysecservice.utils.PayConfig;
import com.lenovo.pay.mobile.iapppaysecservice.utils.PriceFormat;
import com.lenovo.pay.mobile.iapppaysecservice.utils.ResUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Widget fields are filled by whichever binder ran. initViews covers the dialog layout and
 * initLandscapeViews covers the layout built in code, so some fields stay null in one mode.
 * payAccountLayout, fastPayLayout, firstPayTip, payNameTv, contentTv, cpNameTv, cpPhoneTv,
 * unitNameTv, arrowView and cpArrow are set only by initLandscapeViews. chargePointTv is set only
 * by initViews.
 */
public final class PayPanel extends BasePanel {
	private AlwaysMarqueeTextView cpTip;
	/**
	 * Recreated on every show() call around the calling thread's looper. The one message it
	 * handles (what == 1) swaps page for a compact panel.
	 */
	Handler workHandler;
	private Handler handler = new Handler();
	private TextView contentTv;
	private TextView cpNameTv;
	private TextView cpPhoneTv;
	private View payAccountLayout;

	private TextView balanceLabelTv;
	private TextView feeTv;
	private TextView coinUnitTv;
	private TextView payNameTv;
	private TextView accountTv;
	ImageView cpArrow;
	private View arrowView;
	private TextView unitNameTv;
	private View aibeibiLayout;

	private TextView priceTv;
	private TextView aibeibiPriceTv;
	private View yjzfButton;
	private TextView payBtn;
	private RelativeLayout payBtnLayout;
	private View fastPayLayout;
	LinearLayout firstPayLayout;
	private LinearLayout bankLayout;
	private LinearLayout cardLayout;
	private TextView discountTv;
	private TextView morePayTv;
	private TextView chargePointTv;
	RelativeLayout feeLayout;
	private ImageView cheapIcon;
	private View firstPayTip;
	private TextView titleTv;
	private Button chargeBtn;
	private Button loginbtn;
	/**
	 * loadWebPage creates a new dialog on each call, and PayWebViewClient.onPageFinished dismisses
	 * whichever dialog this field holds at that moment.
	 */
	private ProgressDialog progressDialog;
	private Button buyrecord;
	/**
	 * Both WebViews are found by id inside accountLayout, not the root, so accountLayout has to be
	 * bound first in both binders.
	 */
	private WebView transactionWebView;
	WebView chargeWebView;
	/**
	 * accountLayout (the record pages) and loginLayout (the pay view) are shown one at a time.
	 * Both binders start with accountLayout GONE and loginLayout VISIBLE, and
	 * PayWebViewClient.onReceivedError returns to that same state.
	 */
	public LinearLayout accountLayout;
	public TextView balanceTv;
	public LinearLayout loginLayout;
	/**
	 * Outermost layout of the page. Its gray background is set when the views are bound and set
	 * again after a web load error.
	 */
	public LinearLayout rootLayout;
	/**
	 * Bound cards decrypted from the code-15 account's payAccountInfo in updatePayMethod. Only the
	 * first entry is ever displayed, and elements are cast to BankCard where read.
	 */
	public List cardList;

	boolean expanded = false;
	int payIndex = 0;
	int lastIndex = 0;

	public PayPanel(PayController payController, ViewGroup container) {
		super(payController, container);
	}

	/**
	 * Maps a position in the fee label list back to its FeeItem. It counts only fees whose type
	 * adds a label in updateFeeView and updatePriceView (0, 2 to 9, 100 and 101; type 1 adds
	 * none), which keeps label index and fee aligned. Example: types [1, 0, 3] give two labels.
	 * Index 1 skips the type-1 fee, steps past the type-0 fee and returns the type-3 fee. With too
	 * few qualifying fees it falls back to fees.get(index), which throws IndexOutOfBoundsException
	 * when index is past the end.
	 */
	private FeeItem labelledFee(int index) {
		List<FeeItem> fees = controller.order.getFees();
		int n = index;
		for (FeeItem fee : fees) {
			int t = fee.getType();
			if ((t >= 0 && t <= 9 && t != 1) || t == 100 || t == 101) {
				// Post-decrement compares the count before stepping it down, so index 0 returns
				// the very first qualifying fee.
				if (n-- == 0) {
					return fee;
				}
			}
		}
		// Reached only when fewer than index + 1 fees qualify; the raw list position is then used
		// as is.
		return fees.get(index);
	}

	/**
	 * Applies the fee at label position index. It writes the label into the android.R.id.text1
	 * child of feeView, makes that fee controller.selectedFee and shows its price, then rebuilds
	 * the accounts and the default pay method for that price. The binders call it with index 0
	 * when several fees are first shown, and the fee list listeners call it with the chosen
	 * position. items must hold at least index + 1 entries.
	 */
	final void setupFeeItem(int index, String[] items, View feeView) {
		TextView tv = (TextView) feeView.findViewById(android.R.id.text1);
		tv.setText(items[index]);

		// Uses the same label-to-fee mapping as the binders, so the chosen label and the selected
		// fee always describe the same item.
		controller.selectedFee = labelledFee(index);
		LogUtil.debug("fee = " + controller.selectedFee.getPrice());
		// Type-0 fees use controller.finalPrice, which the binders set to price * coinRate; every
		// other type shows the fee's own price. Each amount is written twice, once through
		// PriceFormat and once through formatCoins.
		if (controller.selectedFee.getType() == 0) {
			priceTv.setText(PriceFormat.format(controller.finalPrice, ""));
			aibeibiPriceTv.setText(controller.formatCoins(controller.finalPrice));
		} else {
			priceTv.setText(PriceFormat.format(controller.selectedFee.getPrice(), ""));
			aibeibiPriceTv.setText(controller.formatCoins(controller.selectedFee.getPrice()));
		}
		// availableAccounts depends on the selected fee. It is rebuilt here before updatePayMethod
		// reads it and before the more-pay listener can be clicked.
		controller.availableAccounts = controller.buildAvailableAccounts();
		setMorePayListener();
		updatePayMethod();
		// Logs statistics value 1203 with the chosen fee's value, the same record the single-fee
		// branches write.
		EventStats.get(controller.activity).recordValue(1203, "" + controller.selectedFee.value);
	}

	/**
	 * Binds the PayLayout view used in dialog mode with page type 10001. Widgets are found by
	 * resource name through ResUtil or ResLoader, or by fixed numeric id. Every find except
	 * titlebar is used without a null check, so each of those views must exist in the layout. The
	 * method ends with updateLoginState and then updatePriceView, so the login widgets, balance
	 * views and fee and price views must all be bound before those calls.
	 */
	private void initViews(View root) {
		// show() assigns titleTv just before calling this method; running initViews without that
		// step would leave titleTv null here.
		titleTv.setOnLongClickListener(new TitleLongClickListener(this));
		LinearLayout titlebar = (LinearLayout) root.findViewById(ResUtil.getId("titlebar"));
		if (titlebar != null)
			titlebar.setBackgroundColor(Color.parseColor("#2B6FD5"));
		accountTv = (TextView) root.findViewById(ResUtil.getId("account"));
		accountTv.setVisibility(View.VISIBLE);
		balanceTv = (TextView) root.findViewById(ResUtil.getId("balance_ly"));
		balanceLabelTv = (TextView) root.findViewById(514);
		coinUnitTv = (TextView) root.findViewById(8758);
		chargePointTv = (TextView) root.findViewById(ResUtil.getId("chargepoint_tv"));
		// Each static ResLoader lookup in this class follows a getInstance call with the activity;
		// keep that pairing when adding lookups.
		ResLoader.getInstance(controller.activity);
		ImageView imageview = (ImageView) root.findViewById(ResLoader.getId("app_icon"));
		// Shows the host application's own launcher icon, taken from its ApplicationInfo.
		imageview.setImageResource(controller.activity.getApplication().getApplicationContext().getApplicationInfo().icon);
		priceTv = (TextView) root.findViewById(ResUtil.getId("price_tv"));
		aibeibiLayout = root.findViewById(ResUtil.getId("aibeibi_price_ly"));
		aibeibiPriceTv = (TextView) root.findViewById(ResUtil.getId("price_aibeibi_tv"));
		TextView priceUnitTv = (TextView) root.findViewById(ResUtil.getId("price_unit"));
		priceUnitTv.setText("个" + controller.getCoinName());
		payBtn = (TextView) root.findViewById(ResUtil.getId("pay_btn"));
		// The pay button box is id 20 in this layout and id 21 in the landscape tree; each binder
		// uses its own.
		payBtnLayout = (RelativeLayout) root.findViewById(20);
		firstPayLayout = (LinearLayout) root.findViewById(ResUtil.getId("first_pay_btn_ly"));
		yjzfButton = root.findViewById(ResUtil.getId("apy_yjzf_btn"));
		// The bank card widgets are searched inside yjzfButton, not the root, so ids 136, 119 and
		// 260 only need to be unique within that button.
		bankLayout = (LinearLayout) yjzfButton.findViewById(136);
		cardLayout = (LinearLayout) yjzfButton.findViewById(119);
		discountTv = (TextView) yjzfButton.findViewById(260);
		morePayTv = (TextView) root.findViewById(ResUtil.getId("more_pay"));
		feeTv = (TextView) root.findViewById(33);
		feeLayout = (RelativeLayout) root.findViewById(32);
		cheapIcon = (ImageView) root.findViewById(ResUtil.getId("cheap"));
		cpTip = (AlwaysMarqueeTextView) root.findViewById(ResUtil.getId("cp_tip"));
		chargeBtn = (Button) root.findViewById(ResUtil.getId("chargeview"));
		loginbtn = (Button) root.findViewById(8756);
		buyrecord = (Button) root.findViewById(8759);
		accountLayout = (LinearLayout) root.findViewById(8760);
		transactionWebView = (WebView) accountLayout.findViewById(8768);
		chargeWebView = (WebView) accountLayout.findViewById(8769);
		// Start state for every bind: record pages hidden, pay view shown.
		accountLayout.setVisibility(View.GONE);
		loginLayout = (LinearLayout) root.findViewById(8761);
		loginLayout.setVisibility(View.VISIBLE);
		rootLayout = (LinearLayout) root.findViewById(8772);
		rootLayout.setBackgroundColor(Color.parseColor("#DDDDDD"));
		// recordClickListener is a field initialized with the object, so it is already set by the
		// time show() calls this binder.
		buyrecord.setOnClickListener(recordClickListener);

		// 公告滚动文字
		StringBuilder sb = new StringBuilder();
		// All notice texts are joined, each followed by four spaces, into one marquee line. With
		// no notices, the marquee keeps the text the layout gave it.
		ArrayList<Notice> tips = controller.order.getNotices();
		if (tips != null && tips.size() != 0) {
			for (Notice n : tips) {
				sb.append(n.text);
				sb.append("    ");
			}
			cpTip.setText(sb.toString());
		}

		ArrayList<PayAccount> accounts = controller.order.getPayAccounts();
		// prepaidEnabled is reset and then set only if some pay account of the order has code 7,
		// the code this class also compares with the user's balance. Several code-7 entries give
		// the same result as one.
		controller.prepaidEnabled = false;
		for (int i = 0; i < accounts.size(); i++) {
			if (accounts.get(i).getPayAccount() == 7) {
				controller.prepaidEnabled = true;
			}
		}
		// Login state and balance come first, then fees and the pay method, which may call
		// updatePayMethod and bindPayItem on the widgets bound above.
		updateLoginState();
		updatePriceView();

		chargeBtn.setOnClickListener(new ChargeClickListener(this));
	}

	// 有比当前支付方式折扣更低的方式时显示优惠标识
	private void showCheapIcon(PayAccount info) {
		// Compares info against every account in availableAccounts, skipping entries with the same
		// payAccount code. The icon shows when any of them has a strictly lower discount value.
		// Example: current 90 with another at 85 shows it; if all others are at 90 or above, it is
		// hidden. An empty list also hides it.
		boolean shouldDisplay = false;
		for (PayAccount pa : (ArrayList<PayAccount>) controller.availableAccounts) {
			if (pa.payAccount == info.payAccount)
				continue;
			if (pa.discount < info.discount) {
				shouldDisplay = true;
				break;
			}
		}
		if (shouldDisplay)
			cheapIcon.setVisibility(View.VISIBLE);
		else
			cheapIcon.setVisibility(View.GONE);
	}

	/**
	 * Static helper that takes the panel explicitly. It initializes PayStatistics with the
	 * activity before asking the controller to refresh the account, and AccountRefreshCallback
	 * receives the result for that panel.
	 */
	static void startAccountRefresh(PayPanel panel) {
		PayStatistics.init(panel.controller.activity);
		panel.controller.refreshAccount(new AccountRefreshCallback(panel));
	}

	/**
	 * Binds the view tree that show() builds in code when not in dialog mode. The numeric ids it
	 * looks up are the ids show() assigns: 513, 515, 516, 519, 520, 521, 528, 531, 32 and 21, plus
	 * 136, 119 and 260 inside the card button. Changing one side needs the same change on the
	 * other. It ends with updateLoginState and updateFeeView rather than updatePriceView.
	 */
	private void initLandscapeViews(View root) {
		// The logo and titlebar1 are searched inside the title bar view and used without null
		// checks, so the view from TitleBar.create must contain both ids.
		View view = root.findViewById(ResUtil.getId("titlebar"));
		ImageView paylogoImageView = (ImageView) view.findViewById(ResUtil.getId("pay_logo"));
		paylogoImageView.setImageDrawable(ResUtil.getDrawable("ic_logo"));
		LinearLayout titlebar2 = (LinearLayout) view.findViewById(ResUtil.getId("titlebar1"));
		titlebar2.setBackgroundColor(Color.parseColor("#2B6FD5"));
		// The long click is placed on the logo here, where initViews places it on the title text.
		paylogoImageView.setOnLongClickListener(new LogoLongClickListener(this));
		accountTv = (TextView) root.findViewById(ResUtil.getId("account"));
		balanceTv = (TextView) root.findViewById(ResUtil.getId("balance"));
		coinUnitTv = (TextView) root.findViewById(515);
		balanceLabelTv = (TextView) root.findViewById(513);

		// Its height is reset to 75dp by updatePayMethod, matching the height show() gives the
		// account row.
		payAccountLayout = root.findViewById(Id_List.pay_account_ly);
		payNameTv = (TextView) root.findViewById(ResUtil.getId("ltv_pay_name"));
		contentTv = (TextView) root.findViewById(ResUtil.getId("ltv_content"));
		cpNameTv = (TextView) root.findViewById(ResUtil.getId("ltv_cpname"));
		cpPhoneTv = (TextView) root.findViewById(ResUtil.getId("ltv_cpphone"));
		feeTv = (TextView) root.findViewById(ResUtil.getId("ltv_fee"));
		feeLayout = (RelativeLayout) root.findViewById(ResUtil.getId("lsp_fee"));
		priceTv = (TextView) root.findViewById(ResUtil.getId("ltv_price"));
		aibeibiPriceTv = (TextView) root.findViewById(ResUtil.getId("ltv_aibeibi"));
		unitNameTv = (TextView) root.findViewById(ResUtil.getId("ltv_unit_name"));
		arrowView = root.findViewById(ResUtil.getId("lmain_arrow"));
		cpArrow = (ImageView) root.findViewById(ResUtil.getId("lcp_arrow"));
		payBtn = (TextView) root.findViewById(ResUtil.getId("pay_btn"));
		// The pay button box id 21 matches payBtnBox in show(); the pay_btn text view inside it is
		// found by name.
		payBtnLayout = (RelativeLayout) root.findViewById(21);
		fastPayLayout = root.findViewById(ResUtil.getId("fast_pay_ly"));
		firstPayLayout = (LinearLayout) root.findViewById(ResUtil.getId("lfirst_pay_btn_ly"));
		yjzfButton = root.findViewById(ResUtil.getId("apy_yjzf_btn_ly"));
		bankLayout = (LinearLayout) yjzfButton.findViewById(136);
		cardLayout = (LinearLayout) yjzfButton.findViewById(119);
		discountTv = (TextView) yjzfButton.findViewById(260);
		morePayTv = (TextView) root.findViewById(ResUtil.getId("more_pay"));
		aibeibiLayout = root.findViewById(ResUtil.getId("lpay_aibeibi_ly"));
		cheapIcon = (ImageView) root.findViewById(ResUtil.getId("cheap"));
		firstPayTip = root.findViewById(ResUtil.getId("first_pay_tip"));
		chargeBtn = (Button) root.findViewById(ResUtil.getId("chargeviewL"));
		loginbtn = (Button) root.findViewById(32);
		buyrecord = (Button) root.findViewById(516);
		accountLayout = (LinearLayout) root.findViewById(520);
		transactionWebView = (WebView) accountLayout.findViewById(521);
		chargeWebView = (WebView) accountLayout.findViewById(528);
		accountLayout.setVisibility(View.GONE);
		loginLayout = (LinearLayout) root.findViewById(519);
		loginLayout.setVisibility(View.VISIBLE);
		rootLayout = (LinearLayout) root.findViewById(531);
		rootLayout.setBackgroundColor(Color.parseColor("#DDDDDD"));
		// The same shared listener instance as in initViews, bound to the record button with id
		// 516.
		buyrecord.setOnClickListener(recordClickListener);

		// 商品详情的折叠区域
		View contentLayout = root.findViewById(ResUtil.getId("lmain_content_ly"));
		View cpLayout = root.findViewById(ResUtil.getId("lmain_cp_ly"));
		View cpPhoneLayout = root.findViewById(ResUtil.getId("lmain_cpphone_ly"));
		// Both arrow listeners receive the same three detail rows (app name, merchant and service
		// phone). show() creates those rows with visibility GONE, so the details start collapsed.
		arrowView.setOnClickListener(new MainArrowClickListener(this, contentLayout, cpLayout, cpPhoneLayout));
		cpArrow.setOnClickListener(new CpArrowClickListener(this, contentLayout, cpLayout, cpPhoneLayout));

		cpTip = (AlwaysMarqueeTextView) root.findViewById(ResUtil.getId("cp_tip"));
		StringBuilder sb = new StringBuilder();
		ArrayList<Notice> tips = controller.order.getNotices();
		if (tips != null && tips.size() != 0) {
			for (Notice n : tips) {
				sb.append(n.text);
				sb.append("    ");
			}
			cpTip.setText(sb.toString());
		}

		// Same code-7 scan as initViews; prepaidEnabled is rebuilt from scratch on each bind.
		ArrayList<PayAccount> accounts = controller.order.getPayAccounts();
		controller.prepaidEnabled = false;
		for (int i = 0; i < accounts.size(); i++) {
			if (accounts.get(i).getPayAccount() == 7) {
				controller.prepaidEnabled = true;
			}
		}
		// updateFeeView also fills the product, app, merchant and phone texts that only this
		// layout has.
		updateLoginState();
		updateFeeView();
		chargeBtn.setOnClickListener(new ChargeLClickListener(this));
	}

	/**
	 * Makes payAccount the target of the pay button. It tags payBtn with the account's code,
	 * attaches PayClickListener to the whole button layout and appends a discount to the button's
	 * current text. Callers set the button text first, because the suffix is added to whatever
	 * text is already there. amount is read as a percentage: 1 to 99 is a discount, above 100 is a
	 * surcharge, and 0, exactly 100 or a negative value leaves the plain text at size 23.
	 */
	private void bindPayItem(final PayAccount payAccount) {

		payBtn.setTag(payAccount.payAccount);
		payBtnLayout.setOnClickListener(new PayClickListener(this, payAccount));
		String text = payBtn.getText().toString();

		int amount = payAccount.getAmount();
		// Size 23 is the default; both the discount and surcharge branches shrink it to 18.
		payBtn.setTextSize(23);

		// Discounts are shown in tenths. 80 ends in 0 and shows (8折) through integer division,
		// while 85 shows (8.5折) through %2.1f on 8.5.
		if (amount > 0 && amount < 100) {
			payBtn.setTextSize(18);
			if (("" + amount).endsWith("0")) {
				payBtn.setText(text + String.format("(%d折)", amount / 10));
			} else {
				payBtn.setText(text + String.format("(%2.1f折)", amount / 10.0));
			}
		} else if (amount > 100) {
			if (payAccount.payAccount == 7) {
				controller.applyPrepaidSurcharge(payAccount);
			} else {
				controller.applySurcharge(payAccount);
			}
			payBtn.setText(text);
			payBtn.setTextSize(18);
		}

		// The cheap icon is rechecked for every bound account, so it follows each change of pay
		// method.
		showCheapIcon(payAccount);
	}

	/**
	 * Turns the order's fees into labels for the landscape layout, then selects the fee and price.
	 * The fee type decides the label. Type 0 labels controller.price in 元 and sets finalPrice;
	 * type 1 only triggers checkAccountBilling; types 2 to 9, 100 and 101 use their own label;
	 * other types are ignored. The label count then picks one of three outcomes: a selectable
	 * list, one fixed fee, or the free text.
	 */
	private void updateFeeView() {
		ArrayList<String> feeLabels = new ArrayList<String>();

		if (controller.order != null) {
			// A null order skips every text and label here and ends in the free-fee branch below.
			payNameTv.setText(controller.order.productName);
			contentTv.setText(controller.order.appName);
			cpNameTv.setText(controller.order.merchantName);
			cpPhoneTv.setText(controller.order.servicePhone);

			unitNameTv.setText("个" + controller.getCoinName());

			List<FeeItem> fees = controller.order.getFees();
			if (fees != null && fees.size() > 0) {

				// selectedFee starts as the first fee whatever its type; each of the three
				// outcomes below replaces it.
				controller.selectedFee = fees.get(0);
				for (Iterator<FeeItem> iterator = fees.iterator(); iterator.hasNext();) {

					final FeeItem fee = iterator.next();
					switch (fee.getType()) {
					case 0: {
							// finalPrice is price * coinRate; for example, price 600 with coinRate
							// 10 gives 6000. Several type-0 fees all write the same value.
							controller.finalPrice = controller.price * controller.coinRate;
							feeLabels.add(PriceFormat.format(controller.price, "元"));
						}
						break;
					case 1: {
							controller.checkAccountBilling();
						}
						break;
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 100:
					case 101: {
						feeLabels.add(fee.getLabel());
					}
						break;
					default:
						break;
					}
				}
			}
		}

		// Several labels: the first one is applied through setupFeeItem and the fee layout opens a
		// list of all of them. Exactly one label: the list is hidden and feeTv shows the label.
		if (feeLabels.size() > 0) {
			if (feeLabels.size() > 1) {
				String items[] = new String[feeLabels.size()];
				for (int i = 0; i < feeLabels.size(); i++) {
					items[i] = feeLabels.get(i);
				}
				// feeLayout is passed as the view whose android.R.id.text1 child receives the
				// label.
				setupFeeItem(0, items, feeLayout);
				feeLayout.setOnClickListener(new FeeListClickListener(this, items));

			} else {
				feeLayout.setVisibility(View.GONE);
				feeTv.setVisibility(View.VISIBLE);
				feeTv.setText(feeLabels.get(0));

				// labelledFee(0) finds the fee behind the single label, skipping any leading
				// type-1 fee.
				controller.selectedFee = labelledFee(0);
				EventStats.get(controller.activity).recordValue(1203, "" + controller.selectedFee.value);

				// Types 1, 100 and 101, and a type-0 fee whose finalPrice is 0, take the
				// zero-price path: the price shows 0, the more-pay link is hidden and the pay
				// button becomes a confirm button. Any other fee gets a price and a pay method.
				// Example: a single type-0 fee with price 0 gives finalPrice 0 and takes the
				// confirm path.
				if (1 != controller.selectedFee.getType()
						&& 100 != controller.selectedFee.getType()
						&& 101 != controller.selectedFee.getType()
						&& !(controller.selectedFee.getType() == 0 && controller.finalPrice == 0)) {
					if (controller.selectedFee.getType() == 0) {
						priceTv.setText(PriceFormat.format(controller.finalPrice, ""));
						aibeibiPriceTv.setText(controller.formatCoins(controller.finalPrice));

					} else {
						priceTv.setText(PriceFormat.format(controller.selectedFee.getPrice(), ""));
						aibeibiPriceTv.setText(controller.formatCoins(controller.selectedFee.getPrice()));
					}
					controller.availableAccounts = controller.buildAvailableAccounts();
					setMorePayListener();
					updatePayMethod();
				} else {
					priceTv.setText("0  ");
					aibeibiPriceTv.setText("0 ");
					morePayTv.setVisibility(View.GONE);
					showSureButton();
				}
			}

		} else {
			// No labels at all (no fees, a null order, or only type-1 and unknown types) shows the
			// free text. A new FeeItem built from byte 0 becomes the selected fee, and no pay
			// method is chosen in this case.
			feeLayout.setVisibility(View.GONE);
			feeTv.setVisibility(View.VISIBLE);
			feeTv.setText("本商品暂时免费");

			controller.selectedFee = new FeeItem((byte) 0);
		}
	}


	/**
	 * Switches the account row between a logged-in form and a logged-out form based on
	 * UserInfoManager.getInstance().ifActive, then refreshes the balance. Logged in: the charge
	 * button is shown, the login button is hidden and the user name is shown. Logged out: the
	 * login button is shown at 66x30dp against the right edge with 10dp right and 5dp top margins,
	 * the pay_login_50 string replaces the name, and LoginClickListener is attached.
	 */
	private void updateLoginState() {
		ResLoader.getInstance(controller.activity);
		String userinfos = ResLoader.getString("pay_account_user");
		ResLoader.getInstance(controller.activity);
		ResLoader.getString("pay_now_charge", userinfos);
		if (UserInfoManager.getInstance().ifActive) {
			loginbtn.setVisibility(View.GONE);
			chargeBtn.setVisibility(View.VISIBLE);

			// In dialog mode the coin unit label is moved to sit left of whichever button is
			// visible. Here that is the charge view; in the other branch it is id 8756, the id
			// initViews uses to find the login button.
			if (PayConfig.dialogMode) {
				final RelativeLayout.LayoutParams coinlp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				coinlp.addRule(RelativeLayout.LEFT_OF, ResUtil.getId("chargeview"));
				coinlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				coinlp.rightMargin = DensityUtil.dip2px(10, controller.activity);
				coinUnitTv.setLayoutParams(coinlp);
			}
			accountTv.setText(UserInfoManager.getInstance().userName);
		} else {
			chargeBtn.setVisibility(View.GONE);
			loginbtn.setVisibility(View.VISIBLE);
			int chargeWidth = DensityUtil.dip2px(66, controller.activity);
			int chargeHeight = DensityUtil.dip2px(30, controller.activity);
			int rightMargin = DensityUtil.dip2px(10, controller.activity);
			int topMargin = DensityUtil.dip2px(5, controller.activity);

			RelativeLayout.LayoutParams chargelp = new RelativeLayout.LayoutParams(
					chargeWidth, chargeHeight);
			chargelp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			chargelp.rightMargin = rightMargin;
			chargelp.topMargin = topMargin;
			loginbtn.setLayoutParams(chargelp);

			if (PayConfig.dialogMode) {
				final RelativeLayout.LayoutParams coinlp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
				coinlp.addRule(RelativeLayout.LEFT_OF, 8756);
				coinlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				coinlp.rightMargin = DensityUtil.dip2px(10, controller.activity);
				coinUnitTv.setLayoutParams(coinlp);
			}
			accountTv.setText(ResUtil.getString("pay_login_50"));
			// setOnClickListener replaces the previous listener, so repeated calls do not stack
			// listeners.
			loginbtn.setOnClickListener(new LoginClickListener(this));
		}
		// Runs in both branches, so the balance row always matches the login state just applied.
		updateBalance();
	}

	/**
	 * Dialog-layout counterpart of updateFeeView. It calls order.prepare() before reading anything
	 * and shows the charge point name instead of the product details. Its label rules and three
	 * outcomes match updateFeeView.
	 */
	private void updatePriceView() {

		ArrayList<String> feeLabels = new ArrayList<String>();
		if (controller.order != null) {
			// prepare() runs before getChargePointName and getFees, so both read the prepared
			// order.
			controller.order.prepare();

			chargePointTv.setText(controller.order.getChargePointName());

			List<FeeItem> fees = controller.order.getFees();
			if (fees != null && fees.size() > 0) {

				controller.selectedFee = fees.get(0);
				for (Iterator<FeeItem> iterator = fees.iterator(); iterator.hasNext();) {
					final FeeItem fee = iterator.next();
					switch (fee.getType()) {
					case 0: {
						controller.finalPrice = controller.price * controller.coinRate;
						feeLabels.add(PriceFormat.format(controller.price, "元"));
						}
						break;
					case 1: {
							controller.checkAccountBilling();
						}
						break;
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 100:
					case 101:{
						feeLabels.add(fee.getLabel());
						}
						break;
					default:
						break;
					}
				}
			}
		}

		if (feeLabels.size() > 0) {
			if (feeLabels.size() > 1) {
				String items[] = new String[feeLabels.size()];
				for (int i = 0; i < feeLabels.size(); i++) {
					items[i] = feeLabels.get(i);
				}
				setupFeeItem(0, items, feeLayout);
				// FeeSelectClickListener here and FeeListClickListener in updateFeeView both
				// receive the same label array.
				feeLayout.setOnClickListener(new FeeSelectClickListener(this, items));

			} else {
				feeLayout.setVisibility(View.GONE);

				feeTv.setVisibility(View.VISIBLE);
				feeTv.setText(feeLabels.get(0));

				controller.selectedFee = labelledFee(0);
				EventStats.get(controller.activity).recordValue(1203, "" + controller.selectedFee.value);
				if (1 != controller.selectedFee.getType()
						&& 100 != controller.selectedFee.getType()
						&& 101 != controller.selectedFee.getType()
						&& !(controller.selectedFee.getType() == 0 && controller.finalPrice == 0)) {
					if (controller.selectedFee.getType() == 0) {
						priceTv.setText(PriceFormat.format(controller.finalPrice, ""));
						aibeibiPriceTv.setText(controller.formatCoins(controller.finalPrice));

					} else {
						priceTv.setText(PriceFormat.format(controller.selectedFee.getPrice(), ""));
						aibeibiPriceTv.setText(controller.formatCoins(controller.selectedFee.getPrice()));
					}
					controller.availableAccounts = controller.buildAvailableAccounts();
					setMorePayListener();
					updatePayMethod();
				} else {
					priceTv.setText("0  ");
					aibeibiPriceTv.setText("0 ");
					// Unlike updateFeeView, the zero-price branch also hides the cheap icon and
					// forces the pay button box and text visible, since updatePayMethod can leave
					// them hidden.
					cheapIcon.setVisibility(View.GONE);
					morePayTv.setVisibility(View.GONE);
					payBtnLayout.setVisibility(View.VISIBLE);
					payBtn.setVisibility(View.VISIBLE);
					showSureButton();
				}
			}

		} else {
			feeLayout.setVisibility(View.GONE);

			feeTv.setVisibility(View.VISIBLE);
			feeTv.setText("本商品暂时免费");

			controller.selectedFee = new FeeItem((byte) 0);
		}
	}


	/**
	 * Replaces the pay button text with the pay_btn_sure string and its click handler with
	 * SureClickListener, which drops any PayClickListener that bindPayItem attached.
	 */
	private void showSureButton() {
		payBtn.setText(ResUtil.getString("pay_btn_sure"));

		payBtnLayout.setOnClickListener(new SureClickListener(this));
	}


	/**
	 * Reattached each time the selected fee changes, right after availableAccounts is rebuilt.
	 */
	private void setMorePayListener() {
		morePayTv.setOnClickListener(new MorePayClickListener(this));
	}

	// 选择默认支付方式：余额、已绑定银行卡、上次使用的方式，否则列出全部方式
	private void updatePayMethod() {
		// defPayway names code 7, the account compared with the user's balance below. Each check
		// that succeeds either returns or shows its own widgets, so the first match wins.
		final int defPayway = 7;
		// Outside dialog mode, the landscape-only widgets are reset first: the fast pay row and
		// more-pay link are shown, the tip is hidden and the account row goes back to 75dp. Dialog
		// mode skips this block, and initViews never binds those fields.
		if (!PayConfig.dialogMode) {
			fastPayLayout.setVisibility(View.VISIBLE);
			morePayTv.setVisibility(View.VISIBLE);
			firstPayTip.setVisibility(View.GONE);
			payAccountLayout.getLayoutParams().height = DensityUtil.dip2px(75, controller.activity);
		}
		// The all-methods grid starts hidden; only the final fallback shows it again.
		firstPayLayout.setVisibility(View.GONE);

		aibeibiLayout.setVisibility(View.VISIBLE);
		// -1 means there is no stored choice. The checks below also set it to -1 to cancel a last
		// choice that is no longer usable.
		int lastPayWay = controller.prefs.getInt("last_pay_type", -1);
		LogUtil.debug("last pay type" + ": " + lastPayWay);

		// currentAccount is cleared before getAccountMap runs, so the branch below is taken only
		// if that call sets it.
		controller.currentAccount = null;
		final Map<Integer, PayAccount> payAccounts = controller.getAccountMap();
		if (controller.currentAccount != null) {
			payBtnLayout.setVisibility(View.VISIBLE);
			payBtn.setText(controller.currentAccount.name + "支付");
			// The selector is set and then replaced by a plain background color, so the button
			// keeps a single color.
			payBtnLayout.setBackgroundDrawable(StateDrawables.selector(Color.parseColor("#1c8ede"), Color.parseColor("#0294fb")));
			payBtnLayout.setBackgroundColor(Color.parseColor("#1c8ede"));
			bindPayItem(controller.currentAccount);
			if (controller.currentAccount.payAccount == 7) {
				aibeibiLayout.setVisibility(View.VISIBLE);
			}
		} else {

			if (payAccounts.containsKey(7)) {
				PayAccount account = payAccounts.get(7);
				int amount = controller.getAccountPrice(account);
				LogUtil.debug("balance " + UserInfoManager.getInstance().balance
						+ " price " + amount);
				// The balance path needs a positive balance that reaches the price from
				// getAccountPrice. Example: balance 500 with price 300 selects code 7, while
				// balance 0 never does, even for a price of 0.
				if (UserInfoManager.getInstance().balance > 0
						&& UserInfoManager.getInstance().balance >= amount) {
					controller.currentAccount = payAccounts.get(7);
					// Here the button shows only the account name, without the 支付 suffix the other
					// branches add.
					payBtn.setText(payAccounts.get(defPayway).name);
					bindPayItem(controller.currentAccount);
					aibeibiLayout.setVisibility(View.VISIBLE);
					payBtnLayout.setBackgroundDrawable(StateDrawables.selector(Color.parseColor("#1c8ede"), Color.parseColor("#0294fb")));
					payBtnLayout.setVisibility(View.VISIBLE);
					if (!PayConfig.dialogMode) {
						payAccountLayout.getLayoutParams().height = DensityUtil.dip2px(75,
								controller.activity);
					}
					// Returning here skips the bound-card and last-used checks.
					return;
				}
			}
			// 已绑定的银行卡
			if (payAccounts.containsKey(15)) {
				PayAccount info = payAccounts.get(15);
				// A code-15 account counts as bound only when payAccountInfo is non-empty;
				// otherwise control falls through to the last-used check.
				if (!TextUtils.isEmpty(info.payAccountInfo)) {
					yjzfButton.setVisibility(View.VISIBLE);
					bankLayout.setVisibility(View.VISIBLE);
					morePayTv.setVisibility(View.VISIBLE);
					cardLayout.setVisibility(View.GONE);

					// The card button replaces the plain pay button, so the pay button box is
					// hidden while the card is offered.
					payBtnLayout.setVisibility(View.GONE);
					aibeibiLayout.setVisibility(View.VISIBLE);

					// Ids 34, 68 and 102 are the bank name, card number and phone views that
					// show() places inside bankLayout.
					TextView tv_card = (TextView) bankLayout.findViewById(34);
					TextView tv_num = (TextView) bankLayout.findViewById(68);
					TextView tv_tl = (TextView) bankLayout.findViewById(102);

					discountTv.setVisibility(View.VISIBLE);
					int amount = info.getAmount();
					// Same tenths rule as bindPayItem but without parentheses. Amounts of 0, 100
					// and every surcharge hide the tag.
					if (amount > 0 && amount < 100) {
						if (("" + amount).endsWith("0")) {
							discountTv.setText(String.format("%d折", amount / 10));
						} else {
							discountTv.setText(String.format("%2.1f折", amount / 10.0));
						}
					} else {
						discountTv.setVisibility(View.GONE);
					}
					controller.currentAccount = info;
					// payAccountInfo is decrypted with the DES key from SecService and parsed into
					// the card list. A null or empty result takes the masked branch below.
					cardList = PayAccount.parseAccounts(DesProxy.decrypt(info.payAccountInfo,
							SecService.getInstance().getDesKey()));
					if (cardList != null && cardList.size() > 0) {
						String card_last = ((BankCard) cardList.get(0)).lastDigits;
						String cardId = ((BankCard) cardList.get(0)).id;
						String tel = ((BankCard) cardList.get(0)).phone;
						String cardName = ((BankCard) cardList.get(0)).bankName;
						// The first card's id is stored in controller.cardId; its last digits are
						// shown after three masked groups.
						controller.cardId = cardId;
						tv_card.setText(cardName);
						tv_tl.setText(tel);
						tv_num.setText("**** **** **** "
								+ card_last);
					} else {
						// With no parsed cards the number is fully masked and controller.cardId is
						// left unchanged.
						tv_num.setText("**** **** **** ****");
					}
					yjzfButton.setOnClickListener(new BankCardClickListener(this, info));
					// bindPayItem still runs even though the pay button box is hidden, so the tag,
					// listener and any surcharge are set for the card account.
					bindPayItem(controller.currentAccount);
					return;
				}
			}
			// 上次使用的支付方式不可用时不再默认选中
			if (payAccounts.containsKey(5) && lastPayWay == 5 || payAccounts.containsKey(4) && lastPayWay == 4) {
				PayAccount info = payAccounts.get(lastPayWay);
				int amount = controller.getAccountPrice(info);
				if (!PluginPay.getInstance(controller.activity).canPay(controller.activity, amount)) {
					lastPayWay = -1;
				}
			} else if (payAccounts.containsKey(1) && lastPayWay == 1) {
				if (!AppUtil.isInstalled(controller.activity, "com.alipay.android.app")) {
					lastPayWay = -1;
				}
			} else if (payAccounts.containsKey(9) && lastPayWay == 9) {
				if (!AppUtil.isInstalled(controller.activity,
						"com.tenpay.android.service")) {
					lastPayWay = -1;
				}
			}

			// A surviving last choice becomes the pay button, labeled with its name plus 支付; a
			// stored code that is missing from the current map falls through to the grid.
			if (lastPayWay != -1 && payAccounts.containsKey(lastPayWay)) {
				payBtnLayout.setVisibility(View.VISIBLE);
				controller.currentAccount = payAccounts.get(lastPayWay);
				payBtn.setText(payAccounts.get(lastPayWay).name + "支付");
				bindPayItem(controller.currentAccount);
			} else {
				firstPayLayout.setVisibility(View.VISIBLE);
				payBtnLayout.setVisibility(View.GONE);
				// Dialog mode builds the grid after the next layout pass through
				// PayButtonsLayoutListener. Otherwise the grid is built at once, with the tip
				// shown and the fast pay row and more-pay link hidden.
				if (PayConfig.dialogMode) {
					controller.currentAccount = null;
					// Clearing firstPayLayout before each rebuild means a repeated updatePayMethod
					// call does not add a second grid.
					firstPayLayout.removeAllViews();
					firstPayLayout.getViewTreeObserver().addOnGlobalLayoutListener(
							new PayButtonsLayoutListener(this));
				} else {
					if (!PayConfig.dialogMode) {
						firstPayTip.setVisibility(View.VISIBLE);
					}
					fastPayLayout.setVisibility(View.GONE);
					morePayTv.setVisibility(View.GONE);
					controller.currentAccount = null;
					firstPayLayout.removeAllViews();
					buildPayButtons();
				}
			}
		}

	}

	// 每行两个支付方式按钮
	void buildPayButtons() {
		// Fills firstPayLayout with one PayTypeButton per entry of availableAccounts, two to a
		// row, adding a new horizontal row at every even index. Each button shows the account
		// name, the drawable named pay_type_ plus its code, a subtitle chosen by code and a
		// discount tag. Rows are appended, so callers clear firstPayLayout first.
		LinearLayout ll = null;
		int margin = DensityUtil.dip2px(1, controller.activity);
		int i = 0;
		for (PayAccount info : (ArrayList<PayAccount>) controller.availableAccounts) {
			// Example with five accounts: indices 0, 2 and 4 open rows, giving rows of 2, 2 and 1
			// buttons. ll always holds the row being filled.
			if (i % 2 == 0) {
				int top = DensityUtil.dip2px(1, controller.activity);
				ll = new LinearLayout(controller.activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, top, 0, top);
				ll.setLayoutParams(params);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				firstPayLayout.addView(ll);
			}
			int amount = info.getAmount();
			String name = info.getName();
			// Each button is a fresh view from PayTypeButton.create, and its children are found by
			// name or by the numeric ids 545 and 546.
			final View button = PayTypeButton.create(controller.activity);

			ImageView payIcon = (ImageView) button
					.findViewById(ResUtil.getId("pay_btn_img"));
			TextView payName = (TextView) button
					.findViewById(ResUtil.getId("pay_btn_text"));
			TextView discount = (TextView) button
					.findViewById(ResUtil.getId("pay_btn_discount"));
			TextView firstPayTipTv = (TextView) button
					.findViewById(545);
			TextView firstPayContentTv = (TextView) button
					.findViewById(546);
			final View btn = button.findViewById(ResUtil.getId("pay_btn"));
			btn.setBackgroundDrawable(StateDrawables.selector(Color.parseColor("#1c8ede"), Color.parseColor("#0294fb")));

			// Subtitle rules by code: 10 and 12, 1, 9, 15, 8, 4, 16 and 7 each get their own text,
			// 5, 6, 11 and 2 share one text, and any other code hides both texts. Only code 15
			// keeps a visible upper tip.
			if (info.getPayAccount() != 10 && info.getPayAccount() != 12) {
				if (info.getPayAccount() == 1) {
					firstPayTipTv.setVisibility(View.INVISIBLE);
					firstPayContentTv.setText("只需密码");
					firstPayContentTv.setTextColor(Color.parseColor("#8ee0ef"));
				} else if (info.getPayAccount() == 9) {
					firstPayTipTv.setVisibility(View.INVISIBLE);
					firstPayContentTv.setText("只需密码");
					firstPayContentTv.setTextColor(Color.parseColor("#8ee0ef"));
				} else if (info.getPayAccount() == 15) {
					firstPayTipTv.setText("尚未绑卡");
					firstPayContentTv.setText("无需网银");
					firstPayContentTv.setTextColor(Color.parseColor("#8ee0ef"));
				} else if (info.getPayAccount() == 8) {
					firstPayTipTv.setVisibility(View.INVISIBLE);
					firstPayContentTv.setText("10余种卡");
					firstPayContentTv.setTextColor(Color.parseColor("#8ee0ef"));
				} else if (info.getPayAccount() != 5 && info.getPayAccount() != 6
						&& info.getPayAccount() != 11 && info.getPayAccount() != 2) {
					if (info.getPayAccount() == 4) {
						firstPayTipTv.setVisibility(View.INVISIBLE);
						firstPayContentTv.setText("电信联通");
						firstPayContentTv.setTextColor(Color.parseColor("#8ee0ef"));
					} else if (info.getPayAccount() == 16) {
						firstPayTipTv.setText("");
						firstPayContentTv.setText("无需网银");
						firstPayContentTv.setTextColor(Color.parseColor("#8ee0ef"));
					} else if (info.getPayAccount() == 7) {
						// For code 7 the subtitle is HTML: the pay_type_account string, the
						// formatted balance in orange, then 个 and the coin name. It is shown only
						// when the user is inactive; an active user sees no subtitle.
						firstPayTipTv.setText("");
						ResLoader.getInstance(controller.activity);
						String text = ResLoader.getString("pay_type_account") + "<Font color=\"#ff9933\">"
								+ controller.formatCoins(UserInfoManager.getInstance().balance)
								+ "</Font>个" + controller.getCoinName();
						if (UserInfoManager.getInstance().ifActive) {
							firstPayContentTv.setVisibility(View.GONE);
						} else {
							firstPayContentTv.setVisibility(View.VISIBLE);
							firstPayContentTv.setText(Html.fromHtml(text));
						}
					} else {
						firstPayTipTv.setVisibility(View.INVISIBLE);
						firstPayContentTv.setVisibility(View.INVISIBLE);
					}
				} else {
					firstPayTipTv.setVisibility(View.INVISIBLE);
					firstPayContentTv.setText("3家运营商");
					firstPayContentTv.setTextColor(Color.parseColor("#8ee0ef"));
				}
			} else {
				firstPayTipTv.setVisibility(View.INVISIBLE);
				firstPayContentTv.setText("无需网银");
				firstPayContentTv.setTextColor(Color.parseColor("#8ee0ef"));
			}

			payName.setText(name);
			payIcon.setImageDrawable(ResUtil.getDrawable("pay_type_"
					+ info.getPayAccount()));

			// Discount tags follow the tenths rule: 70 shows 7折 and 75 shows 7.5折.
			if (amount > 0 && amount < 100) {
				if (("" + amount).endsWith("0")) {
					discount.setText(String.format("%d折", amount / 10));
				} else {
					discount.setText(String.format("%2.1f折", amount / 10.0));
				}
			} else if (amount > 100) {
				int payChargePrice = 0;
				int surchargePercent = info.getAmount() - 100;
				if (controller.selectedFee.getType() == 0) {
					payChargePrice = controller.price * surchargePercent / 100;
				} else if (info != null) {
					payChargePrice = controller.selectedFee.getPrice() * controller.coinRate * surchargePercent / 100;
				}
				LogUtil.debug("a payChargePrice = " + payChargePrice);

				if (payChargePrice <= 0) {
					payChargePrice = 1;
				}
				discount.setVisibility(View.GONE);
				PriceFormat.format(payChargePrice, "元");
			} else {
				discount.setVisibility(View.GONE);
			}
			// Each button's listener carries its own account, independent of currentAccount, which
			// updatePayMethod cleared before building the grid.
			btn.setOnClickListener(new PayItemClickListener(this, info));
			// Width 0 with weight 1 splits each row evenly. The left button gets a 1dp right
			// margin and the right one a 1dp left margin. Code-7 buttons also get a 1dp top
			// margin, and 2dp on the left when they sit on the right.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			if (i % 2 == 0) {
				if (info.getPayAccount() == 7) {
					params.setMargins(0, margin, margin, 0);
				} else {
					params.setMargins(0, 0, margin, 0);
				}
			} else {
				if (info.getPayAccount() == 7) {
					params.setMargins(DensityUtil.dip2px(2, controller.activity), margin, 0, 0);
				} else {
					params.setMargins(margin, 0, 0, 0);
				}
			}
			button.setLayoutParams(params);
			ll.addView(button);
			i++;
		}
		// 奇数个时补一个空位
		if (i % 2 != 0) {
			View view = new View(controller.activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			params.setMargins(margin, 0, 0, 0);
			view.setLayoutParams(params);
			ll.addView(view);
		}
	}

	/**
	 * Re-syncs the panel after an outside change: login state and balance first, then the pay
	 * method unless the first fee needs none, then the notice marquee. The skip test reads
	 * fee.value: values 1, 100 and 101, or 0 with finalPrice 0, leave the pay widgets as they
	 * were. An empty fee list always reruns updatePayMethod. controller.order must not be null
	 * here.
	 */
	@Override
	public final void refresh() {
		updateLoginState();
		List<FeeItem> fees = controller.order.getFees();
		boolean succ = false;
		if (!fees.isEmpty()) {
			final FeeItem fee = fees.get(0);
			if (((100 == fee.value) || (101 == fee.value) || (1 == fee.value)) || (fee.value == 0 && controller.finalPrice == 0)) {
				succ = true;
			}
		}

		if (!succ)
		{
			updatePayMethod();
		}
		StringBuilder sb = new StringBuilder();

		ArrayList<Notice> tips = controller.order.getNotices();
		if (tips != null && tips.size() != 0) {
			for (Notice n : tips) {
				sb.append(n.text);
				sb.append("    ");
			}
			// Unlike the binders, this write is guarded against cpTip not being bound.
			if (cpTip != null) {
				cpTip.setText(sb.toString());
			}
		}
	}

	/**
	 * Shows a modal spinner with a loading message, then loads url into view with JavaScript
	 * enabled and PayWebViewClient attached. The dialog can't be cancelled by back or by an
	 * outside touch; PayWebViewClient.onPageFinished is what dismisses it. Each call makes a new
	 * dialog and overwrites the field.
	 */
	public final void loadWebPage(WebView view, String url) {
		progressDialog = new ProgressDialog(controller.activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("数据加载中，请稍后...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		view.getSettings().setJavaScriptEnabled(true);
		view.loadUrl(url);
		view.setWebViewClient(new PayWebViewClient());
	}

	/**
	 * Puts this panel's page into container. The first call builds the page. Page type 10002 uses
	 * CompactPanel with code 2301 in both modes. Type 10001 uses PayLayout in dialog mode, or the
	 * view tree built below otherwise, and then reports the price to PayStatistics. Later calls
	 * only refresh the existing page's panel. In both cases the container is emptied and then
	 * given page.view, so repeated calls do not duplicate views.
	 */
	@Override
	public final void show() {
		// A new WorkHandler is bound to the calling thread's looper on every call, replacing the
		// previous one.
		workHandler = new WorkHandler(Looper.myLooper());

		if (page == null) {
			if (PayConfig.dialogMode) {
				if (PayConfig.pageType == 10002) {
					CompactPanel chargePanel = new CompactPanel(this);
					chargePanel.build();
					page = chargePanel.page;
					page.code = 2301;
				} else if (PayConfig.pageType == 10001) {
					View view = PayLayout.create(controller.activity);
					// The dialog width is fixed at 480dp and stored in controller.panelWidth; the
					// view is centered with 15dp above and below.
					controller.panelWidth = DensityUtil.dip2px(480, controller.activity);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							controller.panelWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
					int margin = DensityUtil.dip2px(15, controller.activity);
					params.setMargins(0, margin, 0, margin);
					params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					view.setLayoutParams(params);
					// createPage wraps the view with a title. titleTv must be found and set before
					// initViews, which attaches a long click listener to it.
					page = PayController.createPage(view, "示例收银台", this);
					titleTv = (TextView) view.findViewById(8755);
					titleTv.setText(page.title);
					initViews(page.view);
				}
			} else {
				if (PayConfig.pageType == 10002) {
					CompactPanel chargePanel = new CompactPanel(this);
					chargePanel.build();
					page = chargePanel.page;
					page.code = 2301;

				} else if (PayConfig.pageType == 10001) {

					// 最外层布局
					LinearLayout outLl = new LinearLayout(controller.activity);
					// The root gets id 531 so initLandscapeViews can find it as rootLayout.
					// setBackgroundColor after the panel drawable replaces that drawable with the
					// plain color.
					outLl.setId(531);
					outLl.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					outLl.setBackgroundDrawable(Backgrounds.panel(controller.activity));
					outLl.setBackgroundColor(Color.parseColor("#DDDDDD"));
					outLl.setOrientation(LinearLayout.VERTICAL);

					LinearLayout titlell = new LinearLayout(controller.activity);
					outLl.addView(titlell);
					LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// This layout, with id Id_List.titlebar, stacks the title bar, the records box
					// and the pay view; show() later finds the title text through it.
					titlell.setId(Id_List.titlebar);
					titlell.setOrientation(LinearLayout.VERTICAL);
					titlell.setLayoutParams(titleLp);
					titlell.addView(TitleBar.create(controller.activity));

					// 账户记录页面
					LinearLayout.LayoutParams contentendlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout recordsBox = new LinearLayout(controller.activity);
					// Records box, id 520, found as accountLayout: hidden at start. It holds a
					// white two-button tab row that is itself hidden, a line and two WebViews with
					// ids 521 and 528.
					recordsBox.setId(520);
					recordsBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					recordsBox.setVisibility(View.GONE);
					recordsBox.setOrientation(LinearLayout.VERTICAL);
					titlell.addView(recordsBox);

					LinearLayout buttonLayout = new LinearLayout(controller.activity);
					buttonLayout.setLayoutParams(contentendlp);
					buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
					buttonLayout.setBackgroundColor(Color.WHITE);
					buttonLayout.setVisibility(View.GONE);
					recordsBox.addView(buttonLayout);

					Button balancebt = new Button(controller.activity);
					balancebt.setId(529);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							0,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.weight = 1;
					balancebt.setLayoutParams(params);
					balancebt.setText("交易记录查询");
					balancebt.setBackgroundColor(Color.parseColor("#3f88f4"));
					buttonLayout.addView(balancebt);

					Button chargerecordbt = new Button(controller.activity);
					chargerecordbt.setId(530);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							0,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params2.weight = 1;
					chargerecordbt.setLayoutParams(params2);
					chargerecordbt.setText("充值记录查询");
					chargerecordbt.setBackgroundColor(Color.parseColor("#74acff"));
					buttonLayout.addView(chargerecordbt);

					View lineLayout = new View(controller.activity);
					// The line height of 5 is in pixels, not dp, unlike most sizes in this tree.
					LinearLayout.LayoutParams lineLayoutLp2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							5);
					lineLayout.setLayoutParams(lineLayoutLp2);
					lineLayout.setBackgroundColor(Color.parseColor("#3f88f4"));
					recordsBox.addView(lineLayout);

					WebView transactionWv = new WebView(controller.activity);
					transactionWv.setId(521);
					transactionWv.setLayoutParams(contentendlp);
					transactionWv.setVisibility(View.GONE);
					recordsBox.addView(transactionWv);

					WebView chargeWv = new WebView(controller.activity);
					chargeWv.setId(528);
					chargeWv.setLayoutParams(contentendlp);
					chargeWv.setVisibility(View.VISIBLE);
					recordsBox.addView(chargeWv);

					// 支付页面
					LinearLayout loginContainer = new LinearLayout(controller.activity);
					// Pay view, id 519, found as loginLayout. It is visible by default and swapped
					// with the records box.
					loginContainer.setId(519);
					loginContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					loginContainer.setOrientation(LinearLayout.VERTICAL);
					titlell.addView(loginContainer);

					// The account row is 75dp high, the same height updatePayMethod restores.
					int accountBoxHeight = DensityUtil.dip2px(75, controller.activity);
					RelativeLayout payAccountBox = new RelativeLayout(controller.activity);
					payAccountBox.setId(Id_List.pay_account_ly);
					LinearLayout.LayoutParams payAccountBoxLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							accountBoxHeight);
					payAccountBox.setLayoutParams(payAccountBoxLp);
					payAccountBox.setVisibility(View.VISIBLE);
					loginContainer.addView(payAccountBox);

					LinearLayout accountIo = new LinearLayout(controller.activity);
					RelativeLayout.LayoutParams accountIoLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					accountIoLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					accountIoLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					accountIoLp.leftMargin = DensityUtil.dip2px(10, controller.activity);
					accountIo.setId(Id_List.account_ly);
					accountIo.setLayoutParams(accountIoLp);
					accountIo.setOrientation(LinearLayout.VERTICAL);
					payAccountBox.addView(accountIo);

					int accountPix = DensityUtil.dip2px(15, controller.activity);
					LinearLayout accountName = new LinearLayout(controller.activity);
					LinearLayout.LayoutParams accountNamelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					accountName.setOrientation(LinearLayout.HORIZONTAL);
					accountName.setLayoutParams(accountNamelp);
					accountIo.addView(accountName);

					TextView accountLabelTv = new TextView(controller.activity);
					ResLoader.getInstance(controller.activity);
					accountLabelTv.setId(ResLoader.getId("account_label"));
					LinearLayout.LayoutParams accountLabelLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
					accountLabelLp.setMargins(0, 0, DensityUtil.dip2px(3, controller.activity), 0);
					accountLabelTv.setLayoutParams(accountLabelLp);
					accountLabelTv.setTextSize(18);
					accountLabelTv.setTextColor(Color.parseColor("#0066cc"));
					accountLabelTv.setText("账号：");
					accountName.addView(accountLabelTv);

					AlwaysMarqueeTextView accountNameTv = new AlwaysMarqueeTextView(controller.activity);
					accountNameTv.setId(Id_List.account);
					LinearLayout.LayoutParams accountNameLb = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					accountNameLb.gravity = Gravity.CENTER_VERTICAL;
					accountNameTv.setLayoutParams(accountNameLb);
					accountNameTv.setTextSize(16);
					accountNameTv.setTextColor(Color.parseColor("#0066cc"));
					accountNameTv.setSingleLine(true);
					accountNameTv.setEllipsize(TruncateAt.MARQUEE);
					accountNameTv.setSingleLine(true);
					// A repeat limit of -1 makes the marquee repeat without end, and focus in
					// touch mode lets it scroll.
					accountNameTv.setMarqueeRepeatLimit(-1);
					accountNameTv.setFocusableInTouchMode(true);
					accountName.addView(accountNameTv);

					LinearLayout accountBalance = new LinearLayout(controller.activity);
					accountBalance.setId(517);
					LinearLayout.LayoutParams accountBalancelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					accountBalancelp.topMargin = DensityUtil.dip2px(10, controller.activity);
					accountBalance.setLayoutParams(accountBalancelp);
					accountBalance.setOrientation(LinearLayout.HORIZONTAL);
					accountIo.addView(accountBalance);

					TextView balancelabelTv = new TextView(controller.activity);
					// Ids 513 and 515 are what initLandscapeViews uses for balanceLabelTv and
					// coinUnitTv.
					balancelabelTv.setId(513);
					balancelabelTv.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
					balancelabelTv.setText("余额：");
					balancelabelTv.setTextSize(18);
					balancelabelTv.setTextColor(Color.parseColor("#0066cc"));
					accountBalance.addView(balancelabelTv);

					int marglr = DensityUtil.dip2px(10, controller.activity);
					TextView moneyTv = new TextView(controller.activity);
					ResLoader.getInstance(controller.activity);
					moneyTv.setId(ResLoader.getId("balance"));
					LinearLayout.LayoutParams moneyTvlp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					moneyTv.setLayoutParams(moneyTvlp);
					moneyTv.setTextSize(20);
					moneyTv.setTextColor(Color.parseColor("#ff9933"));
					moneyTv.getPaint().setFakeBoldText(true);
					accountBalance.addView(moneyTv);

					TextView balanceUnitTv = new TextView(controller.activity);
					balanceUnitTv.setId(515);
					balanceUnitTv.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
					balanceUnitTv.setTextColor(Color.parseColor("#0066cc"));
					// updateBalance replaces this unit text with 个 plus the coin name whenever the
					// balance row is shown.
					balanceUnitTv.setText("V币");
					accountBalance.addView(balanceUnitTv);

					int chargeMarginTop = DensityUtil.dip2px(5, controller.activity);
					int chargeWidth = DensityUtil.dip2px(66, controller.activity);
					int chargeHeight = DensityUtil.dip2px(30, controller.activity);
					// The login and charge buttons share the 66x30dp slot at the top right and
					// both start GONE; updateLoginState shows exactly one of them. Id 32 is how
					// initLandscapeViews finds the login button.
					Button loginBtn = new Button(controller.activity);
					loginBtn.setVisibility(View.GONE);
					loginBtn.setId(32);
					RelativeLayout.LayoutParams loginbtnlp = new RelativeLayout.LayoutParams(
							chargeWidth, chargeHeight);
					loginbtnlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					loginbtnlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					loginbtnlp.rightMargin = marglr;
					loginBtn.setLayoutParams(loginbtnlp);
					loginBtn.setText("登录");
					loginBtn.setTextColor(Color.WHITE);
					Drawable login = ResLoader.getInstance(controller.activity).loadDrawable("login_bg");
					// Each button falls back to a solid blue when the login_bg drawable can't be
					// loaded.
					if (login == null) {
						loginBtn.setBackgroundColor(Color.parseColor("#0066cc"));
					} else {
						loginBtn.setBackgroundDrawable(login);
					}
					loginBtn.setGravity(Gravity.CENTER);
					loginBtn.setPadding(0, 0, 0, 0);
					payAccountBox.addView(loginBtn);

					Button chargeViewBtn = new Button(controller.activity);
					chargeViewBtn.setVisibility(View.GONE);
					ResLoader.getInstance(controller.activity);
					chargeViewBtn.setId(ResLoader.getId("chargeviewL"));
					RelativeLayout.LayoutParams btn_chargeviewlp = new RelativeLayout.LayoutParams(
							chargeWidth, chargeHeight);
					btn_chargeviewlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					btn_chargeviewlp.rightMargin = marglr;
					btn_chargeviewlp.topMargin = chargeMarginTop;
					chargeViewBtn.setLayoutParams(btn_chargeviewlp);
					chargeViewBtn.setText("充值");
					chargeViewBtn.setTextColor(Color.WHITE);
					Drawable charge = ResLoader.getInstance(controller.activity).loadDrawable("login_bg");
					if (charge == null) {
						chargeViewBtn.setBackgroundColor(Color.parseColor("#0066cc"));
					} else {
						chargeViewBtn.setBackgroundDrawable(charge);
					}
					chargeViewBtn.setGravity(Gravity.CENTER);
					chargeViewBtn.setPadding(0, 0, 0, 0);
					payAccountBox.addView(chargeViewBtn);

					Button btn_recode = new Button(controller.activity);
					btn_recode.setVisibility(View.VISIBLE);
					// Record button with id 516 at the bottom right of the account row; the binder
					// attaches recordClickListener to it.
					btn_recode.setId(516);
					RelativeLayout.LayoutParams btnRA = new RelativeLayout.LayoutParams(
							chargeWidth, chargeHeight);
					btnRA.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					btnRA.topMargin = chargeMarginTop;
					btnRA.bottomMargin = chargeMarginTop;
					btnRA.rightMargin = marglr;
					btnRA.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					btn_recode.setLayoutParams(btnRA);
					btn_recode.setText("充值记录");
					btn_recode.setTextColor(Color.WHITE);
					Drawable recodeBg = ResLoader.getInstance(controller.activity).loadDrawable("login_bg");
					if (recodeBg == null) {
						btn_recode.setBackgroundColor(Color.parseColor("#0066cc"));
					} else {
						btn_recode.setBackgroundDrawable(recodeBg);
					}
					btn_recode.setGravity(Gravity.CENTER);
					btn_recode.setPadding(0, 0, 0, 0);
					payAccountBox.addView(btn_recode);

					// Everything below the account row scrolls inside one vertical box.
					ScrollView sv = new ScrollView(controller.activity);
					LinearLayout.LayoutParams svLp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					sv.setLayoutParams(svLp);
					sv.setVisibility(View.VISIBLE);
					loginContainer.addView(sv);

					LinearLayout layoutBox = new LinearLayout(controller.activity);
					FrameLayout.LayoutParams bllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					layoutBox.setLayoutParams(bllp);
					layoutBox.setOrientation(LinearLayout.VERTICAL);
					sv.addView(layoutBox);

					LinearLayout mainLayoutBox = new LinearLayout(controller.activity);
					LinearLayout.LayoutParams lbLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lbLp.leftMargin = marglr;
					lbLp.rightMargin = marglr;
					mainLayoutBox.setLayoutParams(lbLp);
					mainLayoutBox.setOrientation(LinearLayout.VERTICAL);
					mainLayoutBox.setBackgroundDrawable(Backgrounds.box(controller.activity));
					layoutBox.addView(mainLayoutBox);

					LinearLayout arrowLayout = new LinearLayout(controller.activity);
					LinearLayout.LayoutParams lbLp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					arrowLayout.setId(Id_List.lmain_box);
					lbLp2.setMargins(0, marglr, marglr, 0);
					arrowLayout.setLayoutParams(lbLp2);
					arrowLayout.setOrientation(LinearLayout.VERTICAL);
					int topArrowlPa = DensityUtil.dip2px(13, controller.activity);
					arrowLayout.setPadding(topArrowlPa, topArrowlPa, marglr, 0);
					mainLayoutBox.addView(arrowLayout);

					// 可展开的商品信息
					LinearLayout arrowBox = new LinearLayout(controller.activity);
					// Clickable header with id lmain_arrow, holding the product name row and three
					// detail rows that start GONE.
					arrowBox.setId(Id_List.lmain_arrow);
					LinearLayout.LayoutParams arrowBoxParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					arrowBox.setLayoutParams(arrowBoxParams);
					arrowBox.setClickable(true);
					arrowBox.setOrientation(LinearLayout.VERTICAL);
					arrowLayout.addView(arrowBox);

					RelativeLayout titleRl = new RelativeLayout(controller.activity);
					titleRl.setId(Id_List.lmain_chargepoint_ly);
					LinearLayout.LayoutParams rlParams2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					rlParams2.setMargins(chargeMarginTop, chargeMarginTop, 0, chargeMarginTop);
					titleRl.setLayoutParams(rlParams2);
					arrowBox.addView(titleRl);

					TextView payNameTextTv = new TextView(controller.activity);
					payNameTextTv.setId(Id_List.ltv_pay_name_text);
					RelativeLayout.LayoutParams appNameTextLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					appNameTextLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					payNameTextTv.setLayoutParams(appNameTextLp);
					payNameTextTv.setTextSize(16);
					payNameTextTv.setTextColor(Color.parseColor("#a9a9a9"));
					payNameTextTv.setText("商品名称: ");
					titleRl.addView(payNameTextTv);

					TextView payNameTv1 = new TextView(controller.activity);
					payNameTv1.setId(Id_List.ltv_pay_name);
					RelativeLayout.LayoutParams appNamelp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// The name sits between the label and the arrow image. RelativeLayout resolves
					// these rules at layout time, so they may name ids of views added later in the
					// same parent.
					appNamelp.addRule(RelativeLayout.LEFT_OF, Id_List.lcp_arrow);
					appNamelp.addRule(RelativeLayout.RIGHT_OF, Id_List.ltv_pay_name_text);
					payNameTv1.setLayoutParams(appNamelp);
					payNameTv1.setTextSize(18);
					payNameTv1.setTextColor(Color.parseColor("#000000"));
					titleRl.addView(payNameTv1);

					ImageView cpArrowImageView = new ImageView(controller.activity);
					cpArrowImageView.setId(Id_List.lcp_arrow);
					int cpArrowWidth = DensityUtil.dip2px(15, controller.activity);
					int cpArrowHeight = DensityUtil.dip2px(13, controller.activity);
					RelativeLayout.LayoutParams cpArrowLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					cpArrowImageView.setLayoutParams(cpArrowLp);
					cpArrowImageView.setClickable(true);
					cpArrowImageView.setBackgroundDrawable(ResLoader.getInstance(controller.activity).getDrawable("lpay_arrow_down"));
					cpArrowLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					cpArrowLp.rightMargin = chargeMarginTop;
					titleRl.addView(cpArrowImageView);

					RelativeLayout appNameRl = new RelativeLayout(controller.activity);
					appNameRl.setId(Id_List.lmain_content_ly);
					LinearLayout.LayoutParams appNameRlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					appNameRlp.setMargins(chargeMarginTop, chargeMarginTop, 0, chargeMarginTop);
					appNameRl.setLayoutParams(appNameRlp);
					appNameRl.setVisibility(View.GONE);
					arrowBox.addView(appNameRl);

					TextView appNameTextTv = new TextView(controller.activity);
					appNameTextTv.setId(Id_List.ltv_content_text);
					RelativeLayout.LayoutParams appNameTextTvLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					appNameTextTvLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					appNameTextTv.setLayoutParams(appNameTextTvLp);
					appNameTextTv.setTextSize(16);
					appNameTextTv.setTextColor(Color.parseColor("#a9a9a9"));
					appNameTextTv.setText("应用名称: ");
					appNameRl.addView(appNameTextTv);

					TextView appNameTv = new TextView(controller.activity);
					appNameTv.setId(Id_List.ltv_content);
					// Detail values are 170dp wide, a width shared by the app name, merchant and
					// phone rows.
					int appNameTvWidth = DensityUtil.dip2px(170, controller.activity);
					RelativeLayout.LayoutParams appNameTvLp = new RelativeLayout.LayoutParams(appNameTvWidth,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					appNameTvLp.addRule(RelativeLayout.RIGHT_OF, Id_List.ltv_content_text);
					appNameTv.setLayoutParams(appNameTvLp);
					appNameTv.setTextSize(17);
					appNameTv.setTextColor(Color.parseColor("#575757"));
					appNameRl.addView(appNameTv);

					RelativeLayout cpRl = new RelativeLayout(controller.activity);
					cpRl.setId(Id_List.lmain_cp_ly);
					LinearLayout.LayoutParams cpRlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					cpRlp.setMargins(chargeMarginTop, chargeMarginTop, 0, chargeMarginTop);
					cpRl.setLayoutParams(cpRlp);
					cpRl.setVisibility(View.GONE);
					arrowBox.addView(cpRl);

					TextView cpNameTextTv = new TextView(controller.activity);
					cpNameTextTv.setId(Id_List.ltv_cpname_text);
					RelativeLayout.LayoutParams cpNameTextTvLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					cpNameTextTvLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					cpNameTextTv.setLayoutParams(cpNameTextTvLp);
					cpNameTextTv.setTextSize(16);
					cpNameTextTv.setTextColor(Color.parseColor("#a9a9a9"));
					cpNameTextTv.setText("商户名称: ");
					cpRl.addView(cpNameTextTv);

					TextView cpNameValueTv = new TextView(controller.activity);
					cpNameValueTv.setId(Id_List.ltv_cpname);
					RelativeLayout.LayoutParams cpNameTvLp = new RelativeLayout.LayoutParams(appNameTvWidth,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					cpNameTvLp.addRule(RelativeLayout.RIGHT_OF, Id_List.ltv_cpname_text);
					cpNameValueTv.setLayoutParams(cpNameTvLp);
					cpNameValueTv.setTextSize(17);
					cpNameValueTv.setTextColor(Color.parseColor("#575757"));
					cpRl.addView(cpNameValueTv);

					RelativeLayout cpPhoneRl = new RelativeLayout(controller.activity);
					cpPhoneRl.setId(Id_List.lmain_cpphone_ly);
					LinearLayout.LayoutParams cpPhoneRlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					cpPhoneRlp.setMargins(chargeMarginTop, chargeMarginTop, 0, chargeMarginTop);
					cpPhoneRl.setLayoutParams(cpPhoneRlp);
					cpPhoneRl.setVisibility(View.GONE);
					arrowBox.addView(cpPhoneRl);

					TextView cpPhoneTextTv = new TextView(controller.activity);
					cpPhoneTextTv.setId(Id_List.ltv_cpphone_text);
					RelativeLayout.LayoutParams cpPhoneTexttextTvLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					cpPhoneTexttextTvLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					cpPhoneTextTv.setLayoutParams(cpPhoneTexttextTvLp);
					cpPhoneTextTv.setTextSize(16);
					cpPhoneTextTv.setTextColor(Color.parseColor("#a9a9a9"));
					cpPhoneTextTv.setText("客服电话: ");
					cpPhoneRl.addView(cpPhoneTextTv);

					TextView cpPhoneValueTv = new TextView(controller.activity);
					cpPhoneValueTv.setId(Id_List.ltv_cpphone);
					RelativeLayout.LayoutParams cpPhoneTvLp = new RelativeLayout.LayoutParams(appNameTvWidth,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					cpPhoneTvLp.addRule(RelativeLayout.RIGHT_OF, Id_List.ltv_cpphone_text);
					cpPhoneValueTv.setLayoutParams(cpPhoneTvLp);
					cpPhoneValueTv.setTextSize(17);
					cpPhoneValueTv.setTextColor(Color.parseColor("#575757"));
					cpPhoneRl.addView(cpPhoneValueTv);

					// 资费选择
					RelativeLayout feeLl = new RelativeLayout(controller.activity);
					// Fee row: a label followed by either the clickable lsp_fee selector (text1
					// plus a state arrow icon1) or the plain ltv_fee text, which starts GONE.
					// updateFeeView shows one of the two depending on the label count.
					feeLl.setId(Id_List.lmain_fee_ly);
					LinearLayout.LayoutParams feeLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					feeLlp.setMargins(chargeMarginTop, chargeMarginTop, chargeMarginTop, chargeMarginTop);
					feeLl.setLayoutParams(feeLlp);
					arrowLayout.addView(feeLl);

					TextView feePayTextTv = new TextView(controller.activity);
					feePayTextTv.setId(Id_List.lpay_fee_text);
					RelativeLayout.LayoutParams feePayTextTvLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					feePayTextTvLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					feePayTextTvLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					feePayTextTvLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					feePayTextTv.setLayoutParams(feePayTextTvLp);
					feePayTextTv.setTextSize(16);
					feePayTextTv.setTextColor(Color.parseColor("#a9a9a9"));
					feePayTextTv.setText("资        费: ");
					feeLl.addView(feePayTextTv);

					RelativeLayout feeiLayout = new RelativeLayout(controller.activity);
					feeLl.addView(feeiLayout);
					feeiLayout.setClickable(true);
					ResLoader.getInstance(controller.activity);
					feeiLayout.setId(ResLoader.getId("lsp_fee"));
					RelativeLayout.LayoutParams feeIlp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					feeIlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					feeIlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					feeIlp.addRule(RelativeLayout.RIGHT_OF, Id_List.lpay_fee_text);
					feeiLayout.setLayoutParams(feeIlp);
					feeiLayout.setBackgroundResource(android.R.color.transparent);

					TextView feeUnselectedTv = new TextView(controller.activity);
					RelativeLayout.LayoutParams feeUnselectedTvLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					feeUnselectedTvLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					feeUnselectedTvLp.addRule(RelativeLayout.LEFT_OF, android.R.id.icon1);
					feeUnselectedTvLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					feeUnselectedTvLp.setMargins(0, 0, chargeMarginTop, 0);
					feeUnselectedTv.setLayoutParams(feeUnselectedTvLp);
					// android.R.id.text1 is the id setupFeeItem looks for inside the fee layout.
					feeUnselectedTv.setId(android.R.id.text1);
					feeUnselectedTv.setGravity(Gravity.LEFT);
					feeUnselectedTv.setSingleLine(true);
					feeUnselectedTv.setEllipsize(TruncateAt.MARQUEE);
					feeUnselectedTv.setTextColor(Color.parseColor("#0c5798"));
					feeUnselectedTv.setTextSize(17);
					feeiLayout.addView(feeUnselectedTv);

					ImageView feeArrowIv = new ImageView(controller.activity);
					// The arrow copies its parent's pressed state, so the state drawable follows
					// touches on the whole selector.
					feeArrowIv.setDuplicateParentStateEnabled(true);
					feeiLayout.addView(feeArrowIv);
					feeArrowIv.setId(android.R.id.icon1);
					int feeArrowSize = DensityUtil.dip2px(17, controller.activity);
					RelativeLayout.LayoutParams feeArrowLp = new RelativeLayout.LayoutParams(feeArrowSize, feeArrowSize);
					feeArrowIv.setLayoutParams(feeArrowLp);
					feeArrowLp.setMargins(0, 0, chargeMarginTop, 0);
					feeArrowLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					feeArrowLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					feeArrowIv.setScaleType(ScaleType.CENTER_INSIDE);
					feeArrowIv.setBackgroundDrawable(StateDrawables.feeArrow(controller.activity));

					TextView feeCodeTv = new TextView(controller.activity);
					feeCodeTv.setId(Id_List.ltv_fee);
					RelativeLayout.LayoutParams feeCodeTvLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					feeCodeTvLp.addRule(RelativeLayout.RIGHT_OF, Id_List.lpay_fee_text);
					feeCodeTvLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					feeCodeTvLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					feeCodeTv.setLayoutParams(feeCodeTvLp);
					feeCodeTv.setTextSize(17);
					feeCodeTv.setVisibility(View.GONE);
					feeCodeTv.setTextColor(Color.parseColor("#0c5798"));
					feeLl.addView(feeCodeTv);

					// 分割线
					View divider = new View(controller.activity);
					LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 1);
					dividerLp.setMargins(chargeMarginTop, 0, chargeMarginTop, 0);
					// Two 1px lines, gray and then white, separate the fee row from the amount
					// row.
					divider.setLayoutParams(dividerLp);
					divider.setBackgroundColor(Color.parseColor("#c2c2c2"));
					arrowLayout.addView(divider);

					View dividerBottom = new View(controller.activity);
					LinearLayout.LayoutParams dividerBottomLp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, 1);
					dividerBottomLp.setMargins(chargeMarginTop, 0, chargeMarginTop, 0);
					dividerBottom.setLayoutParams(dividerBottomLp);
					dividerBottom.setBackgroundColor(Color.parseColor("#ffffff"));
					arrowLayout.addView(dividerBottom);

					// 应付金额
					int Level2Padding = DensityUtil.dip2px(20, controller.activity);
					// Amount row: the price in 元 (ltv_price), then a second line with 或 followed
					// by the coin amount and unit (ltv_aibeibi and ltv_unit_name).
					LinearLayout moneyLayout = new LinearLayout(controller.activity);
					moneyLayout.setId(Id_List.lmoney_ly);
					LinearLayout.LayoutParams moneyLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					moneyLayout.setLayoutParams(moneyLayoutLp);
					moneyLayout.setOrientation(LinearLayout.HORIZONTAL);
					arrowLayout.addView(moneyLayout);

					TextView payLab = new TextView(controller.activity);
					LinearLayout.LayoutParams payLablp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					payLab.setLayoutParams(payLablp);
					payLab.setId(Id_List.tv_pname);
					payLab.setTextSize(16);
					payLab.setTextColor(Color.parseColor("#a9a9a9"));
					payLab.setText("应付金额: ");
					moneyLayout.addView(payLab);

					TextView payValue = new TextView(controller.activity);
					LinearLayout.LayoutParams payValuelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					payValue.setId(Id_List.ltv_price);
					payValue.setLayoutParams(payValuelp);
					payValue.setTextSize(24);
					payValue.setTextColor(Color.parseColor("#ff7800"));
					moneyLayout.addView(payValue);

					TextView moneyPayTv = new TextView(controller.activity);
					LinearLayout.LayoutParams moneyPayTvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					moneyPayTv.setLayoutParams(moneyPayTvlp);
					moneyPayTv.setTextSize(17);
					moneyPayTv.setText("元");
					moneyPayTv.setSingleLine(true);
					moneyPayTv.setTextColor(Color.parseColor("#ff7800"));
					moneyLayout.addView(moneyPayTv);

					LinearLayout payAibeibiLayout = new LinearLayout(controller.activity);
					// This line is aibeibiLayout; updatePayMethod keeps it visible whenever a pay
					// method is chosen.
					payAibeibiLayout.setId(Id_List.lpay_aibeibi_ly);
					LinearLayout.LayoutParams payAibeibiLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					int morePaySize = DensityUtil.dip2px(50, controller.activity);
					int payButtonHeight = DensityUtil.dip2px(60, controller.activity);
					payAibeibiLayoutLp.setMargins(DensityUtil.dip2px(65, controller.activity), 0, chargeMarginTop, Level2Padding);
					payAibeibiLayout.setLayoutParams(payAibeibiLayoutLp);
					payAibeibiLayout.setVisibility(View.VISIBLE);
					payAibeibiLayout.setOrientation(LinearLayout.HORIZONTAL);
					arrowLayout.addView(payAibeibiLayout);

					TextView labelOr = new TextView(controller.activity);
					LinearLayout.LayoutParams labelOrlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					labelOr.setLayoutParams(labelOrlp);
					labelOr.setTextSize(17);
					labelOr.setText("或");
					labelOr.setSingleLine(true);
					labelOr.setTextColor(Color.parseColor("#575757"));
					payAibeibiLayout.addView(labelOr);

					TextView aibeibiTv = new TextView(controller.activity);
					LinearLayout.LayoutParams aibeibiTvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					aibeibiTv.setId(Id_List.ltv_aibeibi);
					aibeibiTv.setLayoutParams(aibeibiTvlp);
					aibeibiTv.setTextSize(24);
					aibeibiTv.setTextColor(Color.parseColor("#ff7800"));
					payAibeibiLayout.addView(aibeibiTv);

					TextView unitTv = new TextView(controller.activity);
					LinearLayout.LayoutParams unitnameTvlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					unitTv.setId(Id_List.ltv_unit_name);
					unitTv.setLayoutParams(unitnameTvlp);
					unitTv.setTextSize(17);
					unitTv.setSingleLine(true);
					unitTv.setTextColor(Color.parseColor("#ff7800"));
					payAibeibiLayout.addView(unitTv);

					// 快捷支付区域
					RelativeLayout fastPayBox = new RelativeLayout(controller.activity);
					// Fast pay area, 80dp high. It holds the pay button box (id 21), the
					// bound-card button, the more-pay button anchored bottom right and the cheap
					// icon above it. The pay box and the card button both sit left of the more-pay
					// button.
					fastPayBox.setId(Id_List.fast_pay_ly);
					LinearLayout.LayoutParams fastPayBoxLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(80, controller.activity));
					fastPayBoxLp.bottomMargin = chargeMarginTop;
					fastPayBox.setLayoutParams(fastPayBoxLp);
					layoutBox.addView(fastPayBox);

					RelativeLayout payBtnBox = new RelativeLayout(controller.activity);
					payBtnBox.setId(21);
					RelativeLayout.LayoutParams payBtnBoxLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							payButtonHeight);
					payBtnBoxLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					ResLoader.getInstance(controller.activity);
					payBtnBoxLp.addRule(RelativeLayout.LEFT_OF, ResLoader.getId("more_pay"));
					payBtnBoxLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					payBtnBoxLp.leftMargin = DensityUtil.dip2px(10, controller.activity);
					payBtnBoxLp.rightMargin = accountPix;
					payBtnBox.setLayoutParams(payBtnBoxLp);
					payBtnBox.setBackgroundColor(Color.parseColor("#1c8ede"));
					fastPayBox.addView(payBtnBox);

					TextView buyButton = new TextView(controller.activity);
					ResLoader.getInstance(controller.activity);
					// The pay_btn text starts empty; updatePayMethod or showSureButton writes it.
					buyButton.setId(ResLoader.getId("pay_btn"));
					RelativeLayout.LayoutParams buyButtonLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					buyButtonLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					buyButtonLp.leftMargin = accountPix;
					buyButton.setLayoutParams(buyButtonLp);
					buyButton.setTextColor(Color.WHITE);
					buyButton.setTextSize(16);
					payBtnBox.addView(buyButton);

					// 银行卡快捷支付按钮
					RelativeLayout card = new RelativeLayout(controller.activity);
					// Card button, shown only by the bound-card branch of updatePayMethod. Its
					// child ids (136 bank info, 119 unbound text, 260 discount tag, and 34, 68 and
					// 102 inside 136) are the ones the binders and updatePayMethod search within
					// it. The params built here are replaced by cardlp3 before the card is added.
					RelativeLayout.LayoutParams cardlp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					int cardMargin = DensityUtil.dip2px(5, controller.activity);
					int smallGap = DensityUtil.dip2px(2, controller.activity);
					cardlp.setMargins(cardMargin, smallGap, cardMargin, smallGap);
					card.setLayoutParams(cardlp);
					card.setBackgroundColor(Color.parseColor("#f4a51b"));

					ImageView card_iv = new ImageView(controller.activity);
					card_iv.setId(17);
					int cardIconWidth = DensityUtil.dip2px(70, controller.activity);
					int cardIconHeight = DensityUtil.dip2px(55, controller.activity);
					RelativeLayout.LayoutParams cardivrl = new RelativeLayout.LayoutParams(cardIconWidth, cardIconHeight);
					cardivrl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					cardivrl.rightMargin = DensityUtil.dip2px(15, controller.activity);
					card_iv.setLayoutParams(cardivrl);
					card_iv.setImageDrawable(ResLoader.getInstance(controller.activity).getDrawable("pay_type_15"));
					card.addView(card_iv);

					int discountTvId = 260;
					TextView cardDiscountTv = new TextView(controller.activity);
					cardDiscountTv.setId(discountTvId);
					RelativeLayout.LayoutParams cardDiscountLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(16, controller.activity));
					cardDiscountLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					cardDiscountLp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
					cardDiscountLp.topMargin = DensityUtil.dip2px(2, controller.activity);
					cardDiscountLp.rightMargin = DensityUtil.dip2px(5, controller.activity);
					cardDiscountTv.setLayoutParams(cardDiscountLp);
					cardDiscountTv.setTextSize(12);
					cardDiscountTv.setBackgroundDrawable(Backgrounds.tag(controller.activity));
					cardDiscountTv.setTextColor(Color.parseColor("#ffffff"));
					cardDiscountTv.setPadding(smallGap, 0, smallGap, 0);
					cardDiscountTv.setVisibility(View.VISIBLE);
					card.addView(cardDiscountTv);

					// 已绑定银行卡信息
					LinearLayout bankInfoLayout = new LinearLayout(controller.activity);
					RelativeLayout.LayoutParams bankInfoLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					bankInfoLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					bankInfoLayout.setLayoutParams(bankInfoLp);
					bankInfoLayout.setOrientation(LinearLayout.VERTICAL);
					bankInfoLayout.setId(136);
					card.addView(bankInfoLayout);

					LinearLayout bankNameRow = new LinearLayout(controller.activity);
					bankNameRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					bankNameRow.setOrientation(LinearLayout.HORIZONTAL);
					bankNameRow.setId(259);
					// updatePayMethod rewrites ids 34, 68 and 102 with the first decoded card's
					// bank name, masked number and phone.
					TextView bankNameTv = new TextView(controller.activity);
					bankNameTv.setId(34);
					LinearLayout.LayoutParams bankNameLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					bankNameLp.setMargins(DensityUtil.dip2px(10, controller.activity),
							DensityUtil.dip2px(1, controller.activity), 0, 0);
					bankNameTv.setLayoutParams(bankNameLp);
					bankNameTv.setText("招商银行:");
					bankNameTv.setTextColor(Color.WHITE);
					bankNameTv.setTextSize(12);
					bankNameRow.addView(bankNameTv);
					bankInfoLayout.addView(bankNameRow);

					LinearLayout cardNoRow = new LinearLayout(controller.activity);
					cardNoRow.setId(257);
					cardNoRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					cardNoRow.setOrientation(LinearLayout.HORIZONTAL);
					TextView cardNoTv = new TextView(controller.activity);
					cardNoTv.setId(68);
					LinearLayout.LayoutParams cardNoLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					cardNoLp.setMargins(DensityUtil.dip2px(5, controller.activity), 0, 0, 0);
					cardNoTv.setLayoutParams(cardNoLp);
					cardNoTv.setText("**** **** **** 8888");
					cardNoTv.setTextColor(Color.WHITE);
					cardNoTv.setTextSize(11);
					cardNoRow.addView(cardNoTv);
					TextView cardTagTv = new TextView(controller.activity);
					cardTagTv.setId(258);
					LinearLayout.LayoutParams cardTagLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							DensityUtil.dip2px(16, controller.activity));
					cardTagLp.setMargins(smallGap, 0, smallGap, smallGap);
					cardTagTv.setLayoutParams(cardTagLp);
					cardTagTv.setTextSize(12);
					cardTagTv.setBackgroundDrawable(Backgrounds.tag(controller.activity));
					cardTagTv.setTextColor(Color.WHITE);
					cardTagTv.setPadding(smallGap, 0, smallGap, 0);
					// The tag and the arrow on the number row start hidden; nothing in this class
					// shows them.
					cardTagTv.setVisibility(View.INVISIBLE);
					cardNoRow.addView(cardTagTv);
					ImageView cardArrowIv = new ImageView(controller.activity);
					cardArrowIv.setId(256);
					int arrowSize = DensityUtil.dip2px(12, controller.activity);
					int arrowLeft = DensityUtil.dip2px(33, controller.activity);
					LinearLayout.LayoutParams cardArrowLp = new LinearLayout.LayoutParams(arrowSize, arrowSize);
					cardArrowLp.setMargins(arrowLeft, 0, 0, 0);
					cardArrowIv.setScaleType(ScaleType.FIT_START);
					cardArrowIv.setImageDrawable(ResLoader.getInstance(controller.activity).getDrawable("pay_right_arrow"));
					cardArrowIv.setLayoutParams(cardArrowLp);
					cardArrowIv.setVisibility(View.GONE);
					cardNoRow.addView(cardArrowIv);
					bankInfoLayout.addView(cardNoRow);

					LinearLayout phoneRow = new LinearLayout(controller.activity);
					LinearLayout.LayoutParams phoneRowLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					phoneRowLp.setMargins(DensityUtil.dip2px(5, controller.activity), 0, 0, 0);
					phoneRow.setLayoutParams(phoneRowLp);
					phoneRow.setOrientation(LinearLayout.HORIZONTAL);
					TextView phoneLabelTv = new TextView(controller.activity);
					phoneLabelTv.setId(51);
					phoneLabelTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					phoneLabelTv.setText("TL:");
					phoneLabelTv.setTextColor(Color.WHITE);
					phoneLabelTv.setTextSize(11);
					phoneRow.addView(phoneLabelTv);
					TextView phoneTv = new TextView(controller.activity);
					phoneTv.setId(102);
					phoneTv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					phoneTv.setText("13000000000");
					phoneTv.setTextColor(Color.WHITE);
					phoneTv.setTextSize(11);
					phoneRow.addView(phoneTv);
					bankInfoLayout.addView(phoneRow);

					// 未绑卡时的提示
					LinearLayout cardlayout = new LinearLayout(controller.activity);
					cardlayout.setId(119);
					LinearLayout.LayoutParams cardlp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					cardlayout.setLayoutParams(cardlp2);
					TextView cardPayTv = new TextView(controller.activity);
					cardPayTv.setId(153);
					LinearLayout.LayoutParams cardPayTvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					cardPayTvLp.setMargins(DensityUtil.dip2px(5, controller.activity), DensityUtil.dip2px(18, controller.activity), 0, 0);
					cardPayTv.setLayoutParams(cardPayTvLp);
					cardPayTv.setText("银行卡支付");
					cardPayTv.setTextColor(Color.WHITE);
					cardPayTv.setTextSize(18);
					cardlayout.addView(cardPayTv);
					card.addView(cardlayout);
					// The card gets its apy_yjzf_btn_ly id only after its children are added;
					// initLandscapeViews finds it under that name.
					card.setId(ResUtil.getId("apy_yjzf_btn_ly"));
					// Final size is 280x60dp, pinned bottom left and left of the more-pay button,
					// and hidden until a bound card is found.
					RelativeLayout.LayoutParams cardlp3 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(280, controller.activity), DensityUtil.dip2px(60, controller.activity));
					cardlp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					cardlp3.addRule(RelativeLayout.BELOW, Id_List.fee_ly);
					cardlp3.addRule(RelativeLayout.LEFT_OF, Id_List.more_pay);
					cardlp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					cardlp3.leftMargin = DensityUtil.dip2px(10, controller.activity);
					cardlp3.rightMargin = DensityUtil.dip2px(13, controller.activity);
					card.setLayoutParams(cardlp3);
					card.setVisibility(View.GONE);
					fastPayBox.addView(card);

					int morePayPadding = DensityUtil.dip2px(1, controller.activity);
					Button morePayBtn = new Button(controller.activity);
					// The more-pay button is a 50dp square; updatePayMethod shows or hides it, and
					// setMorePayListener gives it its click handler.
					morePayBtn.setId(Id_List.more_pay);
					morePayBtn.setTextSize(14);
					morePayBtn.setTextColor(Color.WHITE);
					morePayBtn.setText("更多\n支付");
					morePayBtn.setPadding(0, 0, 0, morePayPadding);
					morePayBtn.setGravity(Gravity.CENTER);
					RelativeLayout.LayoutParams morePayBtnLp = new RelativeLayout.LayoutParams(morePaySize, morePaySize);
					morePayBtnLp.setMargins(0, 0, marglr, 0);
					morePayBtn.setBackgroundDrawable(StateDrawables.selector(Color.parseColor("#1c8ede"), Color.parseColor("#0294fb")));
					morePayBtnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					morePayBtnLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					fastPayBox.addView(morePayBtn, morePayBtnLp);

					ImageView cheapIv = new ImageView(controller.activity);
					// Shown and hidden only by showCheapIcon.
					cheapIv.setId(Id_List.cheap);
					cheapIv.setVisibility(View.GONE);
					int cheapSize = DensityUtil.dip2px(25, controller.activity);
					RelativeLayout.LayoutParams cheaplp = new RelativeLayout.LayoutParams(cheapSize, cheapSize);
					cheapIv.setImageDrawable(ResLoader.getInstance(controller.activity).getDrawable("apay_cheap"));
					cheaplp.addRule(RelativeLayout.ABOVE, Id_List.more_pay);
					cheaplp.addRule(RelativeLayout.ALIGN_RIGHT, Id_List.more_pay);
					fastPayBox.addView(cheapIv, cheaplp);

					// 未选定支付方式时展示的全部支付方式
					LinearLayout tipBox = new LinearLayout(controller.activity);
					// The 我可以用 tip and the lfirst_pay_btn_ly box both start GONE. updatePayMethod
					// shows them when it falls back to the full grid that buildPayButtons fills.
					LinearLayout.LayoutParams tipBoxLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					tipBoxLp.leftMargin = accountPix;
					tipBoxLp.rightMargin = accountPix;
					tipBoxLp.topMargin = marglr;
					tipBox.setLayoutParams(tipBoxLp);
					tipBox.setOrientation(LinearLayout.VERTICAL);
					layoutBox.addView(tipBox);

					TextView firstPayTipTv = new TextView(controller.activity);
					firstPayTipTv.setId(Id_List.first_pay_tip);
					firstPayTipTv.setVisibility(View.GONE);
					LinearLayout.LayoutParams firstPayTiplp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					firstPayTipTv.setLayoutParams(firstPayTiplp);
					firstPayTipTv.setTextSize(15);
					firstPayTipTv.setSingleLine(true);
					firstPayTipTv.setTextColor(Color.parseColor("#666666"));
					firstPayTipTv.setText("我可以用");
					tipBox.addView(firstPayTipTv);

					LinearLayout firstPayBox = new LinearLayout(controller.activity);
					firstPayBox.setId(Id_List.lfirst_pay_btn_ly);
					LinearLayout.LayoutParams firstPayLayoutlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					firstPayBox.setLayoutParams(firstPayLayoutlp);
					firstPayBox.setVisibility(View.GONE);
					firstPayBox.setOrientation(LinearLayout.VERTICAL);
					tipBox.addView(firstPayBox);

					// 公告栏
					int chargePointLayoutWidth = LinearLayout.LayoutParams.MATCH_PARENT;
					// Notice bar, 40dp high: the tip icon with id 514 and the cp_tip marquee,
					// which keeps 没有最新公告 unless the order has notices.
					int chargePointLayoutHeight = DensityUtil.dip2px(40, controller.activity);

					LinearLayout cpLayout = new LinearLayout(controller.activity);
					LinearLayout.LayoutParams cpLayoutLp = new LinearLayout.LayoutParams(
							chargePointLayoutWidth, chargePointLayoutHeight);
					cpLayoutLp.rightMargin = accountPix;
					cpLayout.setLayoutParams(cpLayoutLp);
					cpLayout.setOrientation(LinearLayout.HORIZONTAL);
					layoutBox.addView(cpLayout);

					ImageView tipIconIv = new ImageView(controller.activity);
					tipIconIv.setId(514);
					LinearLayout.LayoutParams tipIconLp = new LinearLayout.LayoutParams(Level2Padding, Level2Padding);
					tipIconLp.leftMargin = accountPix;
					tipIconIv.setImageDrawable(ResLoader.getInstance(controller.activity).getDrawable("pay_tips"));
					cpLayout.addView(tipIconIv, tipIconLp);

					AlwaysMarqueeTextView cpTv = new AlwaysMarqueeTextView(controller.activity);
					cpTv.setId(Id_List.cp_tip);
					LinearLayout.LayoutParams cpTvp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, chargePointLayoutHeight);
					cpTvp.leftMargin = chargeMarginTop;
					cpTvp.gravity = Gravity.CENTER_VERTICAL;
					cpTv.setTextSize(14);
					cpTv.setTextColor(Color.parseColor("#783e0f"));
					cpTv.setEllipsize(TruncateAt.MARQUEE);
					cpTv.setSingleLine(true);
					cpTv.setText("没有最新公告");
					cpTv.setGravity(Gravity.CENTER_VERTICAL);
					cpLayout.addView(cpTv);

					View bottomSpace = new View(controller.activity);
					// A zero-width spacer adds 10dp below the notice bar.
					LinearLayout.LayoutParams bottomSpaceLp = new LinearLayout.LayoutParams(
							0, marglr);
					bottomSpace.setLayoutParams(bottomSpaceLp);
					layoutBox.addView(bottomSpace);

					// The root's params are replaced at the end by RelativeLayout params that fill
					// the parent with 10dp on every side and center it.
					RelativeLayout.LayoutParams fllp = new RelativeLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					int pading = DensityUtil.dip2px(10, controller.activity);
					fllp.setMargins(pading, pading, pading, pading);
					fllp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					outLl.setLayoutParams(fllp);

					page = PayController.createPage(outLl, "示例收银台", this);
					// The title text is found inside the title bar by Id_List.t_title, then
					// initLandscapeViews binds everything else from page.view.
					titleTv = (TextView) outLl.findViewById(Id_List.titlebar).findViewById(Id_List.t_title);
					titleTv.setText(page.title);
					initLandscapeViews(page.view);
				}
			}
			// For the full pay page the tracked price is finalPrice, or the selected fee's price
			// when finalPrice is 0. This class sets finalPrice only for type-0 fees.
			if (PayConfig.pageType == 10001) {
				LogUtil.debug("++++++++ mAct.mFinalPrice: " + (controller.finalPrice == 0 ? controller.selectedFee.getPrice() : controller.finalPrice));
				PayStatistics.trackPayType(controller.finalPrice == 0 ? controller.selectedFee.getPrice() : controller.finalPrice);
			}

		} else {
			// A reused page refreshes its own panel. That panel is not this one when WorkHandler
			// has replaced page with a compact page.
			page.panel.refresh();
		}
		container.removeAllViews();
		container.addView(page.view);
	}

	/**
	 * Shows the balance formatted by formatCoins in orange, and the unit as 个 plus the coin name.
	 * Label, value and unit are hidden together only when the user is inactive and the balance
	 * formats to exactly "0"; an active user sees a zero balance. All three views must be bound,
	 * since only the unit's text write is guarded.
	 */
	public final void updateBalance() {
		String text = controller.formatCoins(UserInfoManager.getInstance().balance);
		if (!UserInfoManager.getInstance().ifActive && text.equals("0")) {
			balanceLabelTv.setVisibility(View.GONE);
			balanceTv.setVisibility(View.GONE);
			coinUnitTv.setVisibility(View.GONE);
		} else {
			balanceLabelTv.setVisibility(View.VISIBLE);
			balanceTv.setVisibility(View.VISIBLE);
			balanceTv.setText(Html
					.fromHtml("<Font color=\"#ff9933\">"
							+ text + "</Font>"));
			coinUnitTv.setVisibility(View.VISIBLE);
			if (coinUnitTv != null) {
				coinUnitTv.setText(Html
						.fromHtml("<Font color=\"#0066cc\">"
								+ "个" + controller.getCoinName()
								+ "</Font>"));
			}
		}
	}

	/**
	 * Initialized with the object, so it is set before show() binds the record button to it; both
	 * layouts share this one instance.
	 */
	public View.OnClickListener recordClickListener = new RecordClickListener(this);

	/**
	 * On message what 1, builds a CompactPanel and replaces page with its page, code 2301. It does
	 * not touch container; the next show() finds page set, refreshes its panel and adds its view.
	 * Other messages are ignored.
	 */
	final class WorkHandler extends Handler {

		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1: {
				CompactPanel chargePanel = new CompactPanel(PayPanel.this);
				chargePanel.build();
				page = chargePanel.page;
				page.code = 2301;
				break;
			}
			default:
				break;
			}
		}
	}

	final class PayWebViewClient extends WebViewClient {
		@Override
		public final void onPageFinished(WebView view, String url) {
			// onPageFinished can fire again for later pages and redirects; the isShowing check
			// turns those calls into no-ops.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// A load error returns to the pay view state that both binders set up, with the gray
			// background, and shows a short toast.
			accountLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			rootLayout.setBackgroundColor(Color.parseColor("#DDDDDD"));
			Toast.makeText(controller.activity, "网络连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the url here keeps every link inside this WebView, so
			// none is handed to another app.
			view.loadUrl(url);
			return true;
		}

	}

	/**
	 * Logs a back event paired with the page code, always the code plus 2: 1301 gives 1303, 2301
	 * gives 2303, 1601 gives 1603 and 1701 gives 1703. Unknown codes log nothing. page must be
	 * set, so show() has to have run first.
	 */
	@Override
	public final boolean handleBack() {
		if (page.code == 1301) {
			EventStats.get(controller.activity).recordEvent(1303);
		} else if (page.code == 2301) {
			EventStats.get(controller.activity).recordEvent(2303);
		} else if (page.code == 1601) {
			EventStats.get(controller.activity).recordEvent(1603);
		} else if (page.code == 1701) {
			EventStats.get(controller.activity).recordEvent(1703);
		}

		// The base class decides what back actually does; this override only adds the event.
		return super.handleBack();
	}
}
