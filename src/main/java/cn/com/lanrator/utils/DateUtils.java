/*
 * Converts between Date objects, millisecond timestamps and text in two fixed patterns, date-only
 * and date-time, and shifts timestamps by whole days or hours. Each call builds its own
 * SimpleDateFormat, so the methods share no formatter state. Parse failures come back as null or 0
 * rather than as exceptions.
 */
package cn.com.lanrator.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期处理
 */
public class DateUtils {

	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	public static String dateTime2String(Date date) {
		return dateTime2String(date, DATE_TIME);
	}

	// date 为 null 时返回 ""
	public static String dateTime2String(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}

	// 格式不对时返回 null
	public static Date stringTime2Date(String str) {
		try {
			return new SimpleDateFormat(DATE_TIME).parse(str);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Parses date-only text to midnight of that day in the default time zone; any failure,
	 * including null text, is caught and gives 0.
	 */
	public static long dateString2Long(String str) {
		try {
			return new SimpleDateFormat(DATE).parse(str).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	// 前后移动若干天
	public static long getEndValidDate4Day(long time, int days) {
		// The long constant makes the product long, so large day counts do not overflow int; e.g.
		// days = 2 adds 172800000 ms, and a negative count moves back.
		return time + days * 86400000L;
	}

	// 前后移动若干小时
	public static long getMoveHourDate(long time, Integer hours) {
		return time + hours * 3600000L;
	}

	public static String long2DateString(long time) {
		return long2TimeString(time, DATE);
	}

	public static String long2DateTimeString(long time) {
		return long2TimeString(time, DATE_TIME);
	}

	public static String long2TimeString(long time) {
		return long2TimeString(time, DATE_TIME);
	}

	public static String long2TimeString(Long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
