/*
 * Sends payment analytics events to AnalyticsTracker, building each event from process-wide static
 * fields rather than instances. One payment starts with init, which initializes the tracker and
 * sends the device Init event once per process. setParams then stores the order context.
 * trackPayType, trackCardPayInfo and trackCardInfo each update some fields and send Pay01, Pay02
 * and Pay03. Finally trackPayResult sends Pay04 and clears the fields through reset. The VPay
 * methods send VPay00 to VPay04 from the same fields without changing them, and no field access is
 * synchronized.
 */
package com.lenovo.payment;

import android.app.Activity;
import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.pay.mobile.iapppaysecservice.utils.DeviceUtil;
import com.lenovo.pay.mobile.iapppaysecservice.utils.LogUtil;

public final class PayStatistics {
	private static String lenovoId; //lenovoid
	private static String ibayId; //ibayid
	private static String appId; //appid
	private static int waresId; //waresid
	private static String transId; //transid
	private static String orderId; //orderid
        private static String exOrderNo;// 业务orderid
	private static String cardType; //cardtype
	private static int cardNum; //cardnum
	private static int payType; //paytype
	private static int price; //price
	private static int sPrice; //sprice
	private static int amount; //amount
	private static int resultCode; //resultcode
	/**
	 * Set once the Init event has been sent, so that event goes out at most once per process;
	 * nothing clears it.
	 */
	private static boolean initEventTracked = false;
	/**
	 * Gates reportPendingResult; reset sets it back to false.
	 */
	private static boolean hasPendingResult =false;

	/**
	 * 统计：SDK开始事件
	 * @param ctx
	 */
	public static void init(Context ctx)
	{
		// The tracker is initialized only when it isn't already, so repeated init calls don't
		// initialize it twice.
		if(!AnalyticsTracker.getInstance().isTrackerInitialized())
		{
			AnalyticsTracker.getInstance().initialize(ctx);
			LogUtil.log("联想统计：SDK初始化 …… 成功");
		}
		if(!initEventTracked)
		{
		    ParamMap param = new ParamMap();
		    param.put(1, "did", DeviceUtil.getDeviceId(ctx));
		    //Get Imei
		    param.put(2, "imei1", DeviceUtil.getImei(ctx));
		    param.put(3, "mac", DeviceUtil.getMacAddress(ctx));
		    param.put(4, "androidid", DeviceUtil.getAndroidId(ctx));

			String lenovoID = LenovoIDApi.getUserName(ctx);
			// Unlike the track methods, this call has no try/catch, so a tracker exception reaches
			// the caller and initEventTracked stays false, letting a later init retry.
			AnalyticsTracker.getInstance().trackEvent("IBayEvent", "Init", lenovoID, 0, param);
            initEventTracked = true;
            LogUtil.log("联想统计：SDK开始事件 ……  LenovoID:"+lenovoID);
		}
	}

	/**
	 * 统计：赋值参数
	 * @param lenovoid
	 * @param ibayid
	 * @param transid
	 * @param appid
	 * @param waresid
	 * @param price
	 * @param amount
     */
	public static void setParams(String lenovoid,String ibayid,String transid,String appid,int waresid,int price,int amount,String orderid)
	{
		// The string fields are null until this runs; the Pay events turn null into an empty
		// string, but the VPay events don't.
		lenovoId = lenovoid;
		ibayId = ibayid;
		transId = transid;
		appId = appid;
		waresId = waresid;
		PayStatistics.price = price;
		// price and sPrice start equal here; trackPayType later overwrites both.
		sPrice = price;
		PayStatistics.amount = amount;
                exOrderNo = orderid;
	}
	/**
	 * 统计支付方式选择
	 */
	public static void trackPayType(int payPrice)
	{
	    // The amount actually paid replaces the price given to setParams. For example, payPrice
	    // 500 sends price=500 and sprice=500 even if setParams got 600.
	    price = payPrice;
	    sPrice = payPrice;
	    LogUtil.log("支付方式统计 ……"+" interfacekey:"+"Pay01   "+"LenovoID:"+lenovoId+"  ibayID:"+ibayId+"  appid:"+appId
				+"  waresid:"+waresId+"  transid:"+transId+"  orderid:"+orderId+"  paytype:"+payType);
		ParamMap param = new ParamMap();
		param.putExtra("lenovoid", lenovoId==null?"":lenovoId);
		param.putExtra("ibayid", ibayId==null?"":ibayId);
		param.putExtra("appid", appId==null?"":appId);
                param.putExtra("exOrderNo", exOrderNo==null?"":exOrderNo);
		param.putExtra("transid", transId==null?"":transId);
		param.putExtra("orderid", orderId==null?"":orderId);
		// A waresId of 0 counts as unset and is sent as an empty string.
		param.putExtra("waresid", waresId==0?"":waresId+"");
		param.putExtra("price",price+"");
		param.putExtra("sprice", sPrice+"");
		param.putExtra("SPECIAL_TOKEN", "SPECIAL_TOKEN_PLACEHOLDER");
		param.putExtra("SPECIAL_V_NAME", "AndroidSampleApp_1.0.0");
		param.putExtra("SPECIAL_V_CODE", "0");
		param.putExtra("SPECIAL_CHANNEL", "lestore");
		try {
			// Tracker failures go to trackThrowable instead of propagating, here and in every
			// track method.
			AnalyticsTracker.getInstance().trackEvent("IBayEvent", "Pay01", null, 0, param);
		}
		catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
	}

	/**
	 * 统计：卡支付信息
	 * @param orderid 订单号
	 * @param paytype 支付方式
	 */
	public static void trackCardPayInfo(String orderid,int paytype)
	{
	    // orderId and payType stay stored for later events; payType is sent under the channelid
	    // key, and the event name is Pay02.
	    orderId = orderid;
	    payType = paytype;          
	    LogUtil.log("卡支付信息 ……"+" interfacekey:"+"Pay03  "+"LenovoID:"+lenovoId+"  ibayID:"+ibayId+"  appid:"+appId
				+"  waresid:"+waresId+"  transid:"+transId+"  orderid:"+orderId+"  paytype:"+payType);
		ParamMap param = new ParamMap();
		param.putExtra("lenovoid", lenovoId==null?"":lenovoId);
		param.putExtra("ibayid", ibayId==null?"":ibayId);
		param.putExtra("appid", appId==null?"":appId);
		param.putExtra("transid", transId==null?"":transId);
		param.putExtra("orderid", orderId==null?"":orderId);
		param.putExtra("waresid", waresId==0?"":waresId+"");
		param.putExtra("channelid", payType+"");
		param.putExtra("SPECIAL_TOKEN", "SPECIAL_TOKEN_PLACEHOLDER");
		param.putExtra("SPECIAL_V_NAME", "AndroidSampleApp_1.0.0");
		param.putExtra("SPECIAL_V_CODE", "0");
		param.putExtra("SPECIAL_CHANNEL", "lestore");
		try {
			AnalyticsTracker.getInstance().trackEvent("IBayEvent", "Pay02", null, 0, param);
		}
		catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
	}
	/**
	 * 统计：给新增参数进行相应赋值
	 * @param orderid		订单号
	 * @param cardtype		卡类型
	 * @param cardnum		卡面额
	 */
	public static void trackCardInfo(String orderid,String cardtype,int cardnum)
    {
	    // Replaces the orderId stored by trackCardPayInfo; cardType and cardNum are kept only
	    // until reset.
	    orderId = orderid;
	    cardType = cardtype;
	    cardNum = cardnum;
	    LogUtil.log("支付回调 ……"+" interfacekey:"+"Pay04    "+"LenovoID:"+lenovoId+"  ibayID:"+ibayId+"  appid:"+appId
				+"  waresid:"+waresId+"  transid:"+transId+"  orderid:"+orderId+"  cardtype:"+cardType+"  cardnum:"+cardNum);
	    ParamMap param = new ParamMap();
		param.putExtra("lenovoid", lenovoId==null?"":lenovoId);
		param.putExtra("ibayid", ibayId==null?"":ibayId);
		param.putExtra("appid", appId==null?"":appId);
		param.putExtra("transid", transId==null?"":transId);
		param.putExtra("orderid", orderId==null?"":orderId);
		param.putExtra("waresid", waresId==0?"":waresId+"");
		param.putExtra("cardtype", cardType==null?"":cardType);
		param.putExtra("cardnum", cardNum+"");
		param.putExtra("SPECIAL_TOKEN", "SPECIAL_TOKEN_PLACEHOLDER");
		param.putExtra("SPECIAL_V_NAME", "AndroidSampleApp_1.0.0");
		param.putExtra("SPECIAL_V_CODE", "0");
		param.putExtra("SPECIAL_CHANNEL", "lestore");
		try {
			AnalyticsTracker.getInstance().trackEvent("IBayEvent", "Pay03", null, 0, param);
		}
		catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
    }
	/**
	 * 统计：支付回调，参数清零
	 * @param resultcode		支付结果
	 * @param lenovoID			用户账号
	 * @param waresID			商品ID
	 * @param appID				所属应用ID
	 */
	public static void trackPayResult(int resultcode,String lenovoID,String waresID,String appID)
	{
	    resultCode = resultcode;
		// Any result other than 1001 blanks the stored order id before sending. For example,
		// resultcode 1002 sends orderid as an empty string, while 1001 keeps it.
		if(resultcode!=1001)
		{
			orderId="";
		}
		LogUtil.log("支付回调 ……"+" interfacekey:"+"Pay04     "+"LenovoID:"+lenovoId+"  ibayID:"+ibayId+"  appid:"+appId
				+"  waresid:"+waresId+"  transid:"+transId+"  orderid:"+orderId+"  resultcode:"+resultCode);
		ParamMap param = new ParamMap();
	    // lenovoid, appid and waresid come from the arguments, not the stored fields, and are sent
	    // as given, even when null. The log line above still prints the stored values.
	    param.putExtra("lenovoid", lenovoID);
		param.putExtra("ibayid", ibayId==null?"":ibayId);
		param.putExtra("appid", appID);
		param.putExtra("transid", transId==null?"":transId);
		param.putExtra("orderid", orderId==null?"":orderId);
		param.putExtra("waresid", waresID);
		param.putExtra("resultcode", resultCode+"");
		param.putExtra("SPECIAL_TOKEN", "SPECIAL_TOKEN_PLACEHOLDER");
		param.putExtra("SPECIAL_V_NAME", "AndroidSampleApp_1.0.0");
		param.putExtra("SPECIAL_V_CODE", "0");
		param.putExtra("SPECIAL_CHANNEL", "lestore");
		try {
			AnalyticsTracker.getInstance().trackEvent("IBayEvent", "Pay04", null, 0, param);
		}
		catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
		// Clearing after sending means a repeat call sends empty ids, so setParams must run again
		// before the next payment.
		reset();
	}

	/**
	 * 清空统计参数
	 */
	private static void reset()
	{
		// Strings become empty rather than null and numbers become 0. amount and exOrderNo are not
		// cleared and carry into the next payment until setParams overwrites them.
		hasPendingResult = false;
		lenovoId="";
		ibayId="";
		appId="";
		waresId=0;
		transId="";
		orderId="";
		cardType="";
		cardNum=0;
		payType=0;
		price=0;
		sPrice=0;
		resultCode=0;
	}
	/**
	 * V支付统计
	 * @param activity
	 * @param channelid
     */
	public static void trackVPayChannel(Activity activity,int channelid)
	{
		// VPay events take the fields as stored, with no null-to-empty conversion, and send
		// waresId under the appid key.
		ParamMap param = new ParamMap();
		param.putExtra("deviceid", DeviceUtil.getImei(activity));
		param.putExtra("lenovoid", lenovoId);
		param.putExtra("ibayid", ibayId);
		param.putExtra("appid", waresId+"");
		param.putExtra("transid", transId);
		param.putExtra("channelid", channelid+"");
		param.putExtra("amount", amount+"");
		try {
			AnalyticsTracker.getInstance().trackEvent("IBayEvent", "VPay02", null, 0, param);
		}
		catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
		LogUtil.log("VPay02:"+"deviceid:"+DeviceUtil.getImei(activity)+"lenovoid:"+lenovoId+"ibayid:"+ibayId+"appid:"+waresId+
					"transid:"+transId+"channelid:"+channelid+"amount:"+amount);
	}

	/****************************************************************
	 * V支付统计
	 * @param activity
     */
	public static void trackVPayEnter(Activity activity)
	{
		ParamMap param = new ParamMap();
		param.putExtra("deviceid", DeviceUtil.getImei(activity));
		param.putExtra("lenovoid", lenovoId);
		param.putExtra("ibayid", ibayId);
		param.putExtra("appid", waresId+"");
		param.putExtra("transid", transId);
		try {
			AnalyticsTracker.getInstance().trackEvent("IBayEvent", "VPay01", null, 0, param);
		}
		catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
		LogUtil.log("VPay01:"+"deviceid:"+DeviceUtil.getImei(activity)+"lenovoid:"+lenovoId+"ibayid:"+ibayId+"appid:"+waresId+
				"transid:"+transId);
	}

	/****************************************************************
	 * V支付统计
	 * @param activity
     */
	public static void trackVPayStart(Activity activity)
	{
		ParamMap param = new ParamMap();
		param.putExtra("deviceid", DeviceUtil.getImei(activity));
		param.putExtra("lenovoid", lenovoId);
		param.putExtra("ibayid", ibayId);
		param.putExtra("appid", waresId+"");
		param.putExtra("transid", transId);
		try {
			AnalyticsTracker.getInstance().trackEvent("IBayEvent", "VPay00", null, 0, param);
		}
		catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
		LogUtil.log("VPay01:"+"deviceid:"+DeviceUtil.getImei(activity)+"lenovoid:"+lenovoId+"ibayid:"+ibayId+"appid:"+waresId+
				"transid:"+transId);
	}

	/****************************************************************
	 * V支付统计
	 * @param resultcode
	 * @param fee
	 * @param svprice
	 * @param vamount
     */
	public static void trackVPayResult(String resultcode,String fee,String svprice,String vamount)
	{
		// resultcode, fee, svprice and vamount go out as the caller's strings, and unlike
		// trackPayResult nothing is reset afterwards.
		ParamMap param = new ParamMap();
		param.putExtra("lenovoid", lenovoId);
		param.putExtra("ibayid", ibayId);
		param.putExtra("appid", waresId+"");
		param.putExtra("transid", transId);
		param.putExtra("fee", fee);
		param.putExtra("svprice", svprice);
		param.putExtra("vamount", vamount);
		param.putExtra("resultcode", resultcode);
		try {
			AnalyticsTracker.getInstance().trackEvent("IBayEvent", "VPay04", null, 0, param);
		}
		catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
		LogUtil.log("VPay04:"+"lenovoid:"+lenovoId+"ibayid:"+ibayId+"appid:"+waresId+
				"transid:"+transId+"resultcode:"+resultcode);
	}

	/****************************************************************
	 * V支付统计
	 * @param cardtype
	 * @param cardnum
     */
	public static void trackVPayCard(String cardtype,int cardnum)
	{
		// cardtype and cardnum go only into this event and are not stored, unlike in
		// trackCardInfo.
		ParamMap param = new ParamMap();
		param.putExtra("lenovoid", lenovoId);
		param.putExtra("ibayid", ibayId);
		param.putExtra("appid", waresId+"");
		param.putExtra("transid", transId);
		param.putExtra("cardtype", cardtype);
		param.putExtra("cardnum", cardnum+"");
		try {
			AnalyticsTracker.getInstance().trackEvent("IBayEvent", "VPay03", null, 0, param);
		}
		catch (Exception e) {
			AnalyticsTracker.getInstance().trackThrowable(e);
		}
		LogUtil.log("VPay03:"+"lenovoid:"+lenovoId+"ibayid:"+ibayId+"appid:"+waresId+
				"transid:"+transId+"cardtype:"+cardtype+"cardnum:"+cardnum);
	}

	// 上报尚未上报的支付回调，然后清空参数
	public static void reportPendingResult()
	{
		// Does nothing unless hasPendingResult is set. Otherwise it sends the stored resultCode
		// and stored ids as Pay04, using the same 1001 rule as trackPayResult, then resets.
		if(hasPendingResult)
		{
			if(resultCode!=1001)
			{
				orderId="";
			}
			LogUtil.log("支付回调 ……"+" interfacekey:"+"Pay04    "+"LenovoID:"+lenovoId+"  ibayID:"+ibayId+"  appid:"+appId
					+"  waresid:"+waresId+"  transid:"+transId+"  orderid:"+orderId+"  resultcode:"+resultCode);
			ParamMap param = new ParamMap();
			param.putExtra("lenovoid", lenovoId==null?"":lenovoId);
			param.putExtra("ibayid", ibayId==null?"":ibayId);
			param.putExtra("appid", appId==null?"":appId);
			param.putExtra("transid", transId==null?"":transId);
			param.putExtra("orderid", orderId==null?"":orderId);
			param.putExtra("waresid", waresId==0?"":waresId+"");
			param.putExtra("resultcode", resultCode+"");
			param.putExtra("SPECIAL_TOKEN", "SPECIAL_TOKEN_PLACEHOLDER");
			param.putExtra("SPECIAL_V_NAME", "AndroidSampleApp_1.0.0");
			param.putExtra("SPECIAL_V_CODE", "0");
			param.putExtra("SPECIAL_CHANNEL", "lestore");
			try {
				AnalyticsTracker.getInstance().trackEvent("IBayEvent", "Pay04", null, 0, param);
			}
			catch (Exception e) {
				AnalyticsTracker.getInstance().trackThrowable(e);
			}
			reset();
		}
	}
	
}
