/*
 * Static helpers that format prices, phone numbers and dates as Korean-locale text. Each call
 * creates its own formatter. Parse failures fall back to "0", null, "" or the input instead of
 * throwing.
 */
package com.solvira.onlbam.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * String, number and date formatting.
 */
public class FormatUtil {

	public static boolean isNullorEmpty(String s) {
		// Whitespace counts as content, so " " is not empty.
		return s == null || s.length() == 0;
	}

	// ============================================================
	// 숫자
	// ============================================================

	// 3900 gives "3,900".
	public static String toPriceFormat(long n) {
		return new DecimalFormat("#,##0").format(n);
	}

	// Non-numeric text gives "0".
	public static String toPriceFormat(String n) {
		try {
			// Trims first; null input, or text such as "3,900", throws inside and gives "0".
			return toPriceFormat(Long.parseLong(n.trim()));
		} catch (Exception e) {
			return "0";
		}
	}

	// "01012345678" gives "010-1234-5678"; other input is returned unchanged.
	public static String toPhoneNumber(String digits) {
		if (digits == null || !digits.matches("01\\d{8,9}")) {
			return digits;
		}
		// Ten digits split 3-3-4: "0111234567" gives "011-123-4567", because the greedy middle
		// group backs off to three digits.
		return digits.replaceFirst("(\\d{3})(\\d{3,4})(\\d{4})", "$1-$2-$3");
	}

	// ============================================================
	// 날짜
	// ============================================================

	private static final String DATE = "yyyy-MM-dd";

	public static String getCurrentDate() {
		return format(new Date(), DATE);
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getCurrentHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	// Null for empty or unparseable text.
	public static Date FormatStringGetDate(String s, String pattern) {
		if (isNullorEmpty(s)) {
			return null;
		}
		try {
			// parse reads from the start and may ignore trailing text, so extra characters after a
			// full match still succeed.
			return new SimpleDateFormat(pattern, Locale.KOREA).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	// Returns the input unchanged when it cannot be parsed.
	public static String FormatGetDateHM(String s, String inPattern) {
		Date d = FormatStringGetDate(s, inPattern);
		return d == null ? (s == null ? "" : s) : format(d, "yyyy-MM-dd HH:mm");
	}

	public static String addDate(Date d, int days, String outPattern) {
		if (d == null) {
			return "";
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Calendar rolls over month and year ends, and negative days go back.
		c.add(Calendar.DATE, days);
		return format(c.getTime(), outPattern);
	}

	// Negative once end has passed; 0 for a null end.
	public static long getRemainMinute(Date end) {
		// Integer division truncates toward zero: 90 seconds left gives 1, and 30 seconds past
		// gives 0, not -1.
		return end == null ? 0 : (end.getTime() - System.currentTimeMillis()) / (60 * 1000);
	}

	// The match day is the calendar day; getCurrentMatchDate must use the same format.
	public static String getMatchDate(Date d) {
		return d == null ? "" : format(d, DATE);
	}

	public static String getCurrentMatchDate() {
		return getMatchDate(new Date());
	}

	public static String getZzimDate(String reg_dttm) {
		// Only text that starts with the full yyyy-MM-dd HH:mm:ss shape yields a date; anything
		// else gives "".
		Date d = FormatStringGetDate(reg_dttm, "yyyy-MM-dd HH:mm:ss");
		return d == null ? "" : format(d, DATE);
	}

	private static String format(Date d, String pattern) {
		return new SimpleDateFormat(pattern, Locale.KOREA).format(d);
	}
}
