/*
 * Turns certificate date strings and millisecond times into display text in the default locale,
 * and counts elapsed days and years. The string formatters parse with a fixed pattern and give
 * back the input unchanged on any failure, so callers always get some text.
 */
package app.handlers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and day counting for certificate data; unreadable dates are shown as they are.
 */
public class DccDates
{
	/**
	 * Milliseconds in a 24-hour day; daysSince divides by this fixed length.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/** A "yyyy-MM-dd" date in the default date format. */
	public static String formatDate(String date)
	{
		try
		{
			return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date));
		}
		catch (Exception e)
		{
			return date;
		}
	}

	/** An ISO 8601 date-time such as "2021-05-20T10:15:00Z" in the default date and time format. */
	public static String formatDateTime(String dateTime)
	{
		try
		{
			// XXX accepts "Z" or an offset such as "+02:00". A time without a zone or with
			// fractional seconds fails and is returned as it came.
			return DateFormat.getDateTimeInstance().format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault()).parse(dateTime));
		}
		catch (Exception e)
		{
			return dateTime;
		}
	}

	public static String formatCertDate(long time)
	{
		return DateFormat.getDateInstance().format(new Date(time));
	}

	public static String formatTimestamp(long time)
	{
		// A fixed numeric pattern, unlike the locale formats above.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
	}

	/** Whole days from the date (the "yyyy-MM-dd" at its start) until now. */
	public static long daysSince(String date) throws ParseException
	{
		// Parsed as midnight in the default time zone; a bad date throws ParseException to the
		// caller.
		Date start = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
		// Integer division drops the part-day: 36 hours ago gives 1, and a date less than a day in
		// the future gives 0.
		return (System.currentTimeMillis() - start.getTime()) / DAY;
	}

	/** Whole years from one time to another, as an age is counted. */
	public static int yearsBetween(long from, long to)
	{
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(from);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(to);
		int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
		// A year is taken off when the end's month and day come before the start's: from
		// 2000-06-15 to 2021-06-14 gives 21 − 1 = 20.
		if (end.get(Calendar.MONTH) < start.get(Calendar.MONTH) || end.get(Calendar.MONTH) == start.get(Calendar.MONTH) && end.get(Calendar.DAY_OF_MONTH) < start.get(Calendar.DAY_OF_MONTH))
		{
			years--;
		}
		return years;
	}
}
