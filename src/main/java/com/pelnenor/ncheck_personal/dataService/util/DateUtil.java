/*
 * Static date and time helpers built on default-zone Calendar instances and shared
 * SimpleDateFormat fields. They convert between Date and text in the yyyy-MM-dd'T'HH:mm:ss form
 * and space-separated forms, find month and week boundaries, place tasks given as seconds past
 * midnight onto real days, and convert ISO 8601 durations to and from milliseconds. Several
 * helpers chain: getFormattedDate(String) parses with getDate(String), getDatePart and the
 * day-range helper build on getDateFromDateAndTime, and parseDate and getUnFormattedDate try
 * knownFormats in its fixed order.
 */
package com.pelnenor.ncheck_personal.dataService.util;

import com.pelnenor.ncheck_personal.dataService.bo.Task;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtil {

	private final static String LOG_TAG = DateUtil.class.getSimpleName();

	/**
	 * Index 0 is JAN, matching the zero-based Calendar.MONTH numbering.
	 */
	public final static String[] MONTH_ARRAY = new String[] { "JAN", "FEB",
			"MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV",
			"DEC" };

	/**
	 * Holds 21 years, 2000 through 2020 inclusive.
	 */
	public final static Integer[] YEAR_ARRAY = new Integer[] { 2000, 2001,
			2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010, 2011, 2012,
			2013, 2014, 2015, 2016, 2017, 2018, 2019, 2020 };

	/**
	 * Gives the raw offset in seconds with DST left out; UTC+5:30 gives 19800.
	 */
	public static int getTimeZone() {
		return (TimeZone.getDefault().getRawOffset() / 1000);
	}

	/**
	 * Gives the DST shift in seconds, for example 3600 for a one-hour shift, or 0 in zones without
	 * DST.
	 */
	public static int getDSTSavings() {
		return (TimeZone.getDefault().getDSTSavings() / 1000);
	}

	/**
	 * Steps back one day at a time and keeps the time of day. refDate itself is returned when it
	 * already falls on monthbeginday. Day 31 from 10 March skips February and lands on 31 January.
	 * Values outside 1..31 never match, so the loop never ends.
	 */
	public static Date MoveToMonthBegin(int monthbeginday, Date refDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(refDate);
		while (calendar.get(Calendar.DAY_OF_MONTH) != monthbeginday) {
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}
		return calendar.getTime();
	}

	/**
	 * Counts at least one day, so a refDate already on the begin day measures to the next month's
	 * occurrence. With begin day 1, 30 April gives 1 and 1 April gives 30.
	 */
	public static int GetDaysForNextStartOfMonth(int monthbeginday,
			Date refDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(refDate);
		int DaysForNextStartOfMOnth = 0;
		do {
			calendar.add(Calendar.DATE, 1);
			DaysForNextStartOfMOnth++;
		} while (!(calendar.get(Calendar.DAY_OF_MONTH) == monthbeginday));
		return DaysForNextStartOfMOnth;
	}

	/**
	 * weekBeginDay is a DAY_OF_WEEK value, 1 (Sunday) to 7; the result is 1..7, and 7 when
	 * refDate already falls on it.
	 */
	public static int GetDaysForNextStartOfWeek(int weekBeginDay, Date refDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(refDate);
		int days = 0;
		if (calendar.get(Calendar.DAY_OF_WEEK) == weekBeginDay) {
			return 7;
		}
		do {
			calendar.add(Calendar.DATE, 1);
			days++;
		} while (!(calendar.get(Calendar.DAY_OF_WEEK) == weekBeginDay));
		return days;
	}

	/**
	 * The start is local midnight of monthBeginDay plus startSeconds, and the end is the start
	 * plus spanSeconds. Offsets past 86400 roll into later days. startSeconds 32400 with
	 * spanSeconds 3600 gives 09:00 to 10:00.
	 */
	public static Date[] GetAjustedDatesRangeForTask(Date monthBeginDay,
			Date refDatewithTime, long startSeconds, long spanSeconds) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(monthBeginDay);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		calendar.add(Calendar.SECOND, (int) startSeconds);
		Date startDateTime = calendar.getTime();

		calendar.add(Calendar.SECOND, (int) spanSeconds);
		Date endDateTime = calendar.getTime();

		return new Date[] { startDateTime, endDateTime };
	}

	/**
	 * Combines the calendar day of date with the time of day of givenSeconds. If that lands after
	 * date, it moves back one day, giving the latest such time not after date. With a 22:00 time,
	 * date 10 May 08:00 gives 9 May 22:00, and 10 May 23:00 gives 10 May 22:00.
	 */
	public static Date GetAjustedToDayBegin(Date date, Date givenSeconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(givenSeconds);

		calendar2.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		calendar2.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
		calendar2.set(Calendar.DAY_OF_MONTH,
				calendar.get(Calendar.DAY_OF_MONTH));
		if (calendar.before(calendar2)) {
			calendar2.add(Calendar.DAY_OF_MONTH, -1);
			return calendar2.getTime();
		} else {
			return calendar2.getTime();
		}
	}

	/**
	 * The first bound is midnight of date plus spanSeconds. The second is midnight of
	 * givenSeconds' day plus spanSeconds plus 86399 s. With span 0 this runs from 00:00:00 on date
	 * to 23:59:59 on the other day.
	 */
	public static Date[] GetAjustedDatesRangeOnDayBegin(Date date,
			Date givenSeconds, long spanSeconds) {

		return new Date[] { getDateFromDateAndTime(date, spanSeconds),
				addSeconds(getDateFromDateAndTime(givenSeconds, spanSeconds),
						86399) };
	}

	// not considering cross midnight scenario.
	public static boolean AreOverlapping(final Task task1, final Task task2) {
		// Both tasks are placed on the same local day, the one holding the epoch instant, so only
		// their relative positions matter.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(0));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		Calendar taskCalendar = Calendar.getInstance();
		taskCalendar.setTime(calendar.getTime());
		taskCalendar.add(Calendar.SECOND, (int) task2.getStartTimeSeconds());
		Date start2 = taskCalendar.getTime();
		taskCalendar.add(Calendar.SECOND, (int) task2.getSpanTimeSeconds());
		Date end2 = taskCalendar.getTime();

		taskCalendar.setTime(calendar.getTime());
		taskCalendar.add(Calendar.SECOND, (int) task1.getStartTimeSeconds());
		Date start1 = taskCalendar.getTime();
		taskCalendar.add(Calendar.SECOND, (int) task1.getSpanTimeSeconds());
		Date end1 = taskCalendar.getTime();

		// The test is strict, so intervals that only touch do not overlap. 09:00 for 1 h against
		// 10:00 for 1 h gives false, while 09:00 for 2 h against 10:00 for 1 h gives true.
		return (start1.before(end2) && start2.before(end1));
	}

	public static Date getDate(String dateString) {
		Date date = null;
		try {
			Calendar calendar = Calendar.getInstance();
			// Splitting "2014-03-05T09:30:15" on '-', 'T' and ':' gives six parts in year, month,
			// day, hour, minute, second order.
			String dateParts[] = dateString.split("-|T|:");
			// Parts map by position to these fields. Any field with no part keeps its value from
			// the current clock, so a date-only string keeps the current time and milliseconds.
			Integer dateFormat[] = { Calendar.YEAR, Calendar.MONTH,
					Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE,
					Calendar.SECOND, Calendar.MILLISECOND };
			for (int it = 0; it < dateParts.length; ++it) {
				// The month part is reduced by one because Calendar months start at 0. Other parts
				// go through Double, so a seconds part of "15.637" becomes 15.
				if (dateFormat[it].intValue() == Calendar.MONTH)
					calendar.set(dateFormat[it],
							Integer.parseInt(dateParts[it]) - 1);
				else
					calendar.set(dateFormat[it],
							(int) Double.parseDouble(dateParts[it]));
			}
			date = calendar.getTime();
		} catch (Exception e) {
			// Any failure returns null after the stack trace is printed. This covers a null input,
			// a non-numeric part, or more than seven parts.
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Drops milliseconds and zone; 5 March 2014 09:30:15.250 becomes "2014-03-05T09:30:15".
	 */
	public static String getDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return String.format("%04d-%02d-%02dT%02d:%02d:%02d",
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DATE),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
	}

	/**
	 * The four-letter millisecond field zero-pads, so 123 ms prints as "0123".
	 */
	public static String getFormattedDate(Date date) {
		return milliSecondFormat.format(date);
	}

	/**
	 * Clears the time to local midnight, then adds seconds; 3600 gives 01:00 on that day.
	 */
	public static Date getDateFromDateAndTime(Date date, long seconds) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		calendar.add(Calendar.SECOND, (int) seconds);
		return calendar.getTime();
	}

	public static Date addSeconds(Date date, long seconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.SECOND, (int) seconds);
		return calendar.getTime();
	}

	public static Date addDays(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, days);
		return calendar.getTime();
	}

	/**
	 * Calendar clamps the day to the end of a shorter month, so 31 January plus one month gives
	 * the last day of February.
	 */
	public static Date addMonths(Date date, int months) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.MONTH, months);
		return calendar.getTime();
	}

	public final static SimpleDateFormat date_only_format = new SimpleDateFormat(
			"yyyy-MM-dd");
	public final static SimpleDateFormat time_only_format = new SimpleDateFormat(
			"HH:mm:ss");

	/**
	 * Adds seconds to today's midnight and prints HH:mm:ss. Values wrap around the day: 90000
	 * gives "01:00:00" and -60 gives "23:59:00".
	 */
	public static String getSecondsInTimeformat(int seconds) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		calendar.add(Calendar.SECOND, seconds);

		return time_only_format.format(calendar.getTime());
	}

	/**
	 * Returns hour, minute and second in that order; 3725 gives {1, 2, 5}.
	 */
	public static int[] getSecondsInTimeArrayformat(int seconds) {
		int date[] = new int[3];
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		calendar.add(Calendar.SECOND, seconds);
		date[0] = calendar.get(Calendar.HOUR_OF_DAY);
		date[1] = calendar.get(Calendar.MINUTE);
		date[2] = calendar.get(Calendar.SECOND);
		return date;
	}

	/**
	 * Seconds elapsed since local midnight, with milliseconds truncated; 09:30:15.900 gives 34215.
	 */
	public static long getSecondsOnTheDay(Date date) {

		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTime(date);

		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(date);
		calendar2.set(Calendar.HOUR_OF_DAY, 0);
		calendar2.set(Calendar.MINUTE, 0);
		calendar2.set(Calendar.SECOND, 0);
		calendar2.set(Calendar.MILLISECOND, 0);

		return (calendar1.getTimeInMillis() - calendar2.getTimeInMillis()) / 1000;
	}

	public static String getDatePattern(long milliSeconds) {
		// Hours are taken modulo 24 and there is no day field, so 93784000 ms gives "PT2H3M4S" and
		// the whole day is lost. Fields are not zero-padded.
		final int seconds = (int) (milliSeconds / 1000) % 60;
		final int minutes = (int) ((milliSeconds / (1000 * 60)) % 60);
		final int hours = (int) ((milliSeconds / (1000 * 60 * 60)) % 24);
		return String.format("PT%dH%dM%dS", hours, minutes,
				seconds);
	}

	public static long getDatePattern(String str) {
		// Sample: P2DT10H15M3.637S
		Pattern numberPattern = Pattern.compile("([0-9]+)");
		// Each unit is found by its own pattern anywhere in the string, and the first digit run
		// inside the match becomes its value. Missing units stay 0, so "PT15M" gives 900000.
		Pattern secondsPattern = Pattern.compile("([0-9.]+S)");
		Pattern minutesPattern = Pattern.compile("([0-9]+M)");
		Pattern hoursPattern = Pattern.compile("([0-9]+H)");
		Pattern daysPattern = Pattern.compile("([0-9]+D)");

		int seconds = 0, minutes = 0, hours = 0, days = 0;
		Matcher numberMatcher;
		Matcher unitMatcher = secondsPattern.matcher(str);
		if ((unitMatcher.find()) && ((numberMatcher = numberPattern.matcher(unitMatcher.group())).find())) {
			seconds = Integer.parseInt(numberMatcher.group());
		}
		unitMatcher = minutesPattern.matcher(str);
		if ((unitMatcher.find()) && ((numberMatcher = numberPattern.matcher(unitMatcher.group())).find())) {
			minutes = Integer.parseInt(numberMatcher.group());
		}
		unitMatcher = hoursPattern.matcher(str);
		if ((unitMatcher.find()) && ((numberMatcher = numberPattern.matcher(unitMatcher.group())).find())) {
			hours = Integer.parseInt(numberMatcher.group());
		}
		unitMatcher = daysPattern.matcher(str);
		if ((unitMatcher.find()) && ((numberMatcher = numberPattern.matcher(unitMatcher.group())).find())) {
			days = Integer.parseInt(numberMatcher.group());
		}

		// Folds days into hours, then minutes, then seconds: P1DT2H3M4S gives 93784 s, returned as
		// 93784000 ms. Fractions of a second are dropped: 3.637S counts as 3 s.
		hours = (days * 24) + hours;
		minutes = (hours * 60) + minutes;
		seconds = (minutes * 60) + seconds;
		// Multiplying by 1000L makes the product long, so 30 days, which is 2592000 s, can become
		// 2592000000 ms beyond int range.
		return (seconds * 1000L);
	}

	public final static SimpleDateFormat milliSecondFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSSS");
	public final static SimpleDateFormat secondFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Milliseconds in the output come from the current clock unless the input has a seventh part,
	 * because getDate(String) leaves unset fields as they are.
	 */
	public static String getFormattedDate(String dateString) {
		final Date date = getDate(dateString);
		return milliSecondFormat.format(date);
	}

	public static final SimpleDateFormat YMDHMSS_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat YMDTHMSS_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");

	public static final SimpleDateFormat YMD_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd");

	public static final SimpleDateFormat HMS_FORMAT = new SimpleDateFormat(
			"HH:mm:ss");

	/**
	 * List of all date formats that we want to parse. <br/>
	 * The list should be in order -- from most specific to least specific.
	 * <br/>
	 * For example, if the format "yyyy-MM-dd HH:mm:ss" came after "yyyy-MM-dd",
	 * all strings would match as the second.
	 */
	private static final List<SimpleDateFormat> knownFormats = Arrays.asList(
			milliSecondFormat, secondFormat, new SimpleDateFormat("yyyy-MM-dd"));

	public static String getUnFormattedDate(String dateString) {
		Date date = null;

		if (dateString == null)
			return null;
		// parse accepts a matching prefix and ignores trailing text, and the first format that
		// succeeds wins. "2014-03-05 09:30" fails both time formats and returns
		// "2014-03-05T00:00:00".
		for (SimpleDateFormat format : knownFormats) {
			try {
				date = format.parse(dateString);
			} catch (ParseException pe) {
				continue;
			}
			break;
		}
		if (date == null) {
			// When no format matches, an AssertionError is thrown rather than a ParseException.
			throw new AssertionError("Invalid date format");
		}
		return getDate(date);
	}

	public static Date parseDate(String dateString) {
		Date date = null;

		if (dateString == null)
			return null;
		// Same ordered search as getUnFormattedDate, but returns the parsed Date itself.
		for (SimpleDateFormat format : knownFormats) {
			try {
				date = format.parse(dateString);
			} catch (ParseException pe) {
				continue;
			}
			break;
		}
		if (date == null) {
			throw new AssertionError("Invalid date format");
		}
		return date;
	}

	public final static Date MIN_DATE;
	static {
		try {
			// Local midnight on 1 January 2000. The checked ParseException is rethrown unchecked
			// because a static initializer cannot throw a checked exception.
			MIN_DATE = new SimpleDateFormat("yyyy-MM-dd").parse("2000-01-01");
		} catch (ParseException e) {
			throw new UnsupportedOperationException("Invalid Date format");
		}
	}

	public static boolean isSameDay(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);
		// Compares year and day of year in the default zone, so 23:59 on one day and 00:01 on the
		// next give false.
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.DAY_OF_YEAR) == cal2
						.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * consider only date part of date by making its time to 00:00:00.000
	 */
	public static Date getDatePart(Date date) {
		return getDateFromDateAndTime(date, 0l);
	}

}
