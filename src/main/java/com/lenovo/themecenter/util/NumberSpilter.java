/*
 * Shortens counts for display according to the locale's country. Values of 100000 or more are cut
 * down by integer division, while smaller or negative values are shown as they are.
 */
package com.lenovo.themecenter.util;

import android.content.Context;

import com.lenovo.themecenter.AppData;

public class NumberSpilter {

	public static final int TEN_THOUSAND = 10000;
	public static final int HUNDRED_THOUSAND = 100000;
	public static final int THOUSAND = 1000;
	public static final int MILLION = 1000000;
	
	/**
	 * A country of "CN" selects the ten-thousand unit; every other country uses M or K.
	 */
	public static String filtNumber(Context context, int number) {
		return context.getResources().getConfiguration().locale.getCountry().equals("CN") ? filtNumberInChnEnvironment(number) : filtNumberInEngPlusEnvironment(number);
	}
	
	private static String filtNumberInChnEnvironment(int number) {
		String returnNumber = null;
		if (isNeedFilteringLogic(number)) {
			// Truncates the value: 123456 becomes 12 followed by 万.
			int numberHeader = number / TEN_THOUSAND;
			returnNumber = numberHeader + "万";
		} else {
			returnNumber = String.valueOf(number);
		}
		return returnNumber;
	}
	
	private static String filtNumberInEngPlusEnvironment(int number) {
		String returnNumber = null;
		if (isNeedFilteringLogic(number)) {
			// Millions are tried first, so 2500000 gives "2M", while 345678 gives 0 millions and
			// then "345K".
			int numberHeader = number / MILLION;
			if (numberHeader > 0) {
				returnNumber = numberHeader + "M";
			} else {
				numberHeader = number / THOUSAND;
				returnNumber = numberHeader + "K";
			}
		} else {
			returnNumber = String.valueOf(number);
		}
		return returnNumber;
	}
	
	/**
	 * Returns true only when the value is at least 100000, because the quotient is 0 or negative
	 * for every smaller value.
	 */
	private static boolean isNeedFilteringLogic(int number) {
		int flag = number / HUNDRED_THOUSAND;
		return flag > 0;
	}
	
	public static boolean isCHTWEnvironment() {
		return AppData.getInstance().getResources().getConfiguration().locale.getCountry().equals("CN") || AppData.getInstance().getResources().getConfiguration().locale.getCountry().equals("TW");
	}
}
