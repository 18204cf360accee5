/*
 * Formats java.util.Date values into weekday, day, month and year text, and checks server
 * timestamp strings. Timestamps in "yyyy-MM-dd HH:mm:ss" form are parsed with the default locale
 * and time zone. getDateMonthInStringFormat returns a two-entry list, the zero-padded day and then
 * the month taken from a localized resource. isTimeInValidArea tells whether a timestamp lies
 * within about two days of now.
 */
package com.lenovo.themecenter.ui.helper;

import android.content.Context;

import com.lenovo.themecenter.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CurrentMilsHelper {

	/*
	 * 0--sunday 1--monday 2--tuesday 3--wednesday 4--thursday 5--friday
	 * 6--saturday
	 */
	public static String getDay(Date docDate) {
		// Uses the deprecated Date.getDay(), which reads the weekday in the default time zone.
		// Values outside 0..6 fall to default and return "".
		int dateByWeak = docDate.getDay();
		String targetString = "";
		switch (dateByWeak) {
		case 0:
			targetString = "Sunday";
			break;
		case 1:
			targetString = "Monday";
			break;
		case 2:
			targetString = "Tuesday";
			break;
		case 3:
			targetString = "Wednesday";
			break;
		case 4:
			targetString = "Thursday";
			break;
		case 5:
			targetString = "Friday";
			break;
		case 6:
			targetString = "Saturday";
			break;
		default:
			break;

		}
		return targetString;
	}

	public static String getDate(Date docDate) {
		// The day of month (1..31) comes back unpadded, so the 5th gives "5".
		return String.valueOf(docDate.getDate());
	}

	/*
	 * 1900 based count
	 */
	public static String getYear(Date docDate) {
		// Date.getYear() counts years since 1900, so adding 1900 gives the full four-digit year.
		return String.valueOf(docDate.getYear() + 1900);
	}

	/*
	 * 0-based count
	 */
	public static String getMonth(Date docDate) {
		// getMonth() is 0-based: 0 maps to "Jan." and 11 to "Dec.".
		int month = docDate.getMonth();
		String targeString = "";
		switch (month) {
		case 0:
			targeString = "Jan.";
			break;
		case 1:
			targeString = "Feb.";
			break;
		case 2:
			targeString = "Mar.";
			break;
		case 3:
			targeString = "Apr.";
			break;
		case 4:
			targeString = "May.";
			break;
		case 5:
			targeString = "Jun.";
			break;
		case 6:
			targeString = "Jul.";
			break;
		case 7:
			targeString = "Aug.";
			break;
		case 8:
			targeString = "Sep.";
			break;
		case 9:
			targeString = "Oct.";
			break;
		case 10:
			targeString = "Nov.";
			break;
		case 11:
			targeString = "Dec.";
			break;

		default:
			break;
		}
		return targeString;
	}

	public static String getMonthInNumberFormate(Date docDate, Context context) {
		// Same 0-based mapping as getMonth, but the text comes from localized string resources, so
		// the Context must give access to this app's resources.
		int month = docDate.getMonth();
		String targeString = "";
		switch (month) {
		case 0:
			targeString = context.getResources().getString(R.string.new_home_wallpaper_date_1);
			break;
		case 1:
			targeString = context.getResources().getString(R.string.new_home_wallpaper_date_2);
			break;
		case 2:
			targeString = context.getResources().getString(R.string.new_home_wallpaper_date_3);
			break;
		case 3:
			targeString = context.getResources().getString(R.string.new_home_wallpaper_date_4);
			break;
		case 4:
			targeString = context.getResources().getString(R.string.new_home_wallpaper_date_5);
			break;
		case 5:
			targeString = context.getResources().getString(R.string.new_home_wallpaper_date_6);
			break;
		case 6:
			targeString = context.getResources().getString(R.string.new_home_wallpaper_date_7);
			break;
		case 7:
			targeString = context.getResources().getString(R.string.new_home_wallpaper_date_8);
			break;
		case 8:
			targeString = context.getResources().getString(R.string.new_home_wallpaper_date_9);
			break;
		case 9:
			targeString = context.getResources().getString(R.string.new_home_wallpaper_date_10);
			break;
		case 10:
			targeString = context.getResources().getString(R.string.new_home_wallpaper_date_11);
			break;
		case 11:
			targeString = context.getResources().getString(R.string.new_home_wallpaper_date_12);
			break;

		default:
			break;
		}
		return targeString;
	}

	public static ArrayList<String> getDateMonthInStringFormat(
			String UpdateTimeInStringFormat, Context context)
			throws ParseException {

		// A string that does not match the pattern throws ParseException to the caller; this
		// method does not catch it.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = df.parse(UpdateTimeInStringFormat);
		String date = "";

		int iDate = d.getDate();

		// Single-digit days get a leading zero, so the 7th becomes "07" and the 12th stays "12".
		if (iDate >= 10) {
			date = String.valueOf(iDate);
		} else {
			date = "0" + String.valueOf(iDate);
		}

		String expectString = getMonthInNumberFormate(d, context);

		// The resource string must contain a "/" with text after it. The month is the part after
		// the first slash, and a string without one throws ArrayIndexOutOfBoundsException.
		String[] expectSplit = expectString.split("/");
		String month = expectSplit[1];
		ArrayList<String> resultArray = new ArrayList<String>();
		resultArray.add(date);
		resultArray.add(month);

		return resultArray;
	}

	public static boolean isTimeInValidArea(String UpdateTimeInStringFormat) {
		boolean isTimeValid = true;

		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// A null or unparsable string throws here and is caught below, which returns false.
			Date d1 = df.parse(UpdateTimeInStringFormat);
			// define the validtime
			Date d2 = new Date();
			long diff = d2.getTime() - d1.getTime();
			// Milliseconds are divided by 86,400,000, which fits in an int. Integer division
			// truncates toward zero, so 71 hours gives 2 days (valid) and 72 hours gives 3
			// (invalid).
			long days = diff / (1000 * 60 * 60 * 24);

			// abs() accepts timestamps in the future as well as the past.
			if (Math.abs(days) <= 2) {
				isTimeValid = true;
			} else {
				isTimeValid = false;
			}
		} catch (Exception e) {
			isTimeValid = false;
		}

		return isTimeValid;

	}

}
