/*
 * Wraps a Date together with its yyyy-MM-dd HH:mm:ss text and offers static checks on the time
 * between two instances, with the earlier one passed first. Each check subtracts the millisecond
 * timestamps and returns true when its computed value reaches a threshold. If the first argument
 * is the later one, the gap is negative and every check returns false. SpecialTimerTask uses
 * isLessThanOneDay to decide when a day has passed.
 */
package com.lenovo.themecenter.notificationservice;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SpecialComparableDate
{
	private Date mDateTimeDate = null;
	private String mDateString = "";
	private SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Minutes of slack for the WithDelay checks, which also accept a minute count of at least 60 -
	 * 2 = 58 inside the last hour before their threshold.
	 */
	private static final long DEFAULT_DELAY_TIME = 2;

	public SpecialComparableDate()
	{
		mDateTimeDate = new Date();
		mDateString = mDateFormat.format(mDateTimeDate);
	}

	public SpecialComparableDate(Date dateObj)
	{
		mDateTimeDate = dateObj;
		mDateString = mDateFormat.format(dateObj);
	}

	public String getDateStringFormate()
	{
		// Recomputes only when both fields are unset; the constructors always set both, so this
		// returns the text captured at construction.
		if (mDateTimeDate == null && mDateString.equals(""))
		{
			mDateTimeDate = new Date();
			mDateString = mDateFormat.format(mDateTimeDate);
		}
		return mDateString;
	}

	public Date getDateObj()
	{
		return mDateTimeDate;
	}

	@Override
	public String toString()
	{
		return getDateStringFormate();
	}

	public static boolean isLessThanFourDay(SpecialComparableDate beforeDatetime,SpecialComparableDate currentDatetime){
		Date prevDate = beforeDatetime.getDateObj();
		Date currDate = currentDatetime.getDateObj();
		long diff = currDate.getTime() - prevDate.getTime();
		// Integer division truncates, so 3 days 23 h 59 min counts as 3 days and gives false,
		// while exactly 4 days gives true.
		long days = diff / (1000 * 60 * 60 * 24);
		if (days >= 4)
		{
			return true;
		}
		return false;
	}

	public static boolean isLessThanOneDay(
			SpecialComparableDate beforeDatetime,
			SpecialComparableDate currentDatetime)
	{
		Date prevDate = beforeDatetime.getDateObj();
		Date currDate = currentDatetime.getDateObj();
		long diff = currDate.getTime() - prevDate.getTime();
		long days = diff / (1000 * 60 * 60 * 24);
		if (days >= 1)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isLessThanOneMinute(
			SpecialComparableDate beforeDatetime,
			SpecialComparableDate currentDatetime)
	{
		Date prevDate = beforeDatetime.getDateObj();
		Date currDate = currentDatetime.getDateObj();
		long diff = currDate.getTime() - prevDate.getTime();
		// Example: a gap of exactly 5 minutes (300000 ms) gives days 0 and hours 0, so minutes is
		// 300000 / 60000 = 5 and the result is true; a gap of 4 min 59 s gives 4 and false.
		long days = diff / (1000 * 60 * 60 * 24);
		long hours = diff / (1000 * 60 * 60 - 24 * days);
		long minutes = diff / (1000 * 60 - 24 * 60 * days - 60 * hours);
		if (minutes >= 5)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isLessTest(
			SpecialComparableDate beforeDatetime,
			SpecialComparableDate currentDatetime)
	{
		Date prevDate = beforeDatetime.getDateObj();
		Date currDate = currentDatetime.getDateObj();
		long diff = currDate.getTime() - prevDate.getTime();
		long days = diff / (1000 * 60 * 60 * 24);
		long hours = diff / (1000 * 60 * 60 - 24 * days);
		long minutes = diff / (1000 * 60 - 24 * 60 * days - 60 * hours);
		// For a gap of 1000 ms every earlier term is 0, so seconds is 1000 / 1000 = 1 and the
		// result is true; any gap under one second gives false.
		long seconds = diff / (1000 - 24 * 60 * days - 60 * hours - 60 * minutes);
		if (seconds >= 1)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isLessThanFiveMinuteWithDelay(
			SpecialComparableDate beforeDatetime,
			SpecialComparableDate currentDatetime)
	{
		Date prevDate = beforeDatetime.getDateObj();
		Date currDate = currentDatetime.getDateObj();
		long diff = currDate.getTime() - prevDate.getTime();
		long days = diff / (1000 * 60 * 60 * 24);
		long hours = diff / (1000 * 60 * 60 - 24 * days);
		long minutes = diff / (1000 * 60 - 24 * 60 * days - 60 * hours);
		// The threshold here is 3; for gaps under an hour that means at least 3 whole minutes.
		if (minutes >= 3)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isLessThanFourDayWithDelay(
			SpecialComparableDate beforeDatetime,
			SpecialComparableDate currentDatetime)
	{
		Date prevDate = beforeDatetime.getDateObj();
		Date currDate = currentDatetime.getDateObj();
		long diff = currDate.getTime() - prevDate.getTime();
		long days = diff / (1000 * 60 * 60 * 24);
		long hours = diff / (1000 * 60 * 60 - 24 * days);
		long minutes = diff / (1000 * 60 - 24 * 60 * days - 60 * hours);
		if (days >= 4)
		{
			return true;
		}
		else if (days == 3)
		{
			if (hours == 23)
			{
				if (minutes >= (60 - DEFAULT_DELAY_TIME))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isLessThanOneDayWithDelay(
			SpecialComparableDate beforeDatetime,
			SpecialComparableDate currentDatetime)
	{
		Date prevDate = beforeDatetime.getDateObj();
		Date currDate = currentDatetime.getDateObj();
		long diff = currDate.getTime() - prevDate.getTime();
		long days = diff / (1000 * 60 * 60 * 24);
		long hours = diff / (1000 * 60 * 60 - 24 * days);
		// Unlike the other checks, this computes the minute within the hour: 23 h 58 min is 1438
		// total minutes, and 1438 % 60 = 58.
		long minutes = (diff / (1000 * 60)) % 60;
		// Example: with days 0, a gap of 23 h 58 min gives hours 86280000 / 3600000 = 23 and
		// minutes 58 >= 58, so the check returns true two minutes early; 23 h 57 min gives false.
		if (days >= 1)
		{
			return true;
		}
		else if (days == 0)
		{
			if (hours == 23)
			{
				if (minutes >= (60 - DEFAULT_DELAY_TIME))
				{
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isBiggerThanTenDays(
			SpecialComparableDate beforeDatetime,
			SpecialComparableDate currentDatetime)
	{
		Date prevDate = beforeDatetime.getDateObj();
		Date currDate = currentDatetime.getDateObj();
		long diff = currDate.getTime() - prevDate.getTime();
		// Days are whole days by truncation, so the result turns true at exactly 10 × 86400000 ms.
		long days = diff / (1000 * 60 * 60 * 24);
		if (days >= 10)
		{
			return true;
		}
		return false;
	}
}
