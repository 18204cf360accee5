/*
 * Builds a vertical LinearLayout whose only child is a WebView that fills the parent, exposed
 * through the public mWebView field for callers to load pages into.
 */
package com.lenovo.lsf.payment.inner;

import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class PaymentLayout extends LinearLayout
{
	public WebView mWebView = null;

	public PaymentLayout(Context context)
	{
		super(context);
		mWebView = new WebView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setOrientation(VERTICAL);

		addView(mWebView, lp);
	}
}
