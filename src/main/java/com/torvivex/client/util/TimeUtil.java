/*
 * Decides whether a time string falls on, before or after today's local date by comparing yyyyMMdd
 * integers. toMillis reads an all-digit string as epoch seconds (up to 10 digits) or milliseconds,
 * and otherwise as a yyyy-MM-dd date. A negative result from toMillis, including -1 for empty or
 * unparsable input, makes each check false.
 */
package com.torvivex.client.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 时间判断。时间可以是毫秒数、秒数（10位）或 "yyyy-MM-dd[ HH:mm:ss]" 格式的日期
 */
public class TimeUtil {

	/**
	 * 时间是否在今天
	 */
	public static boolean isToday(String time) {
		long t = toMillis(time);
		return t >= 0 && dayOf(t) == dayOf(System.currentTimeMillis());
	}

	/**
	 * 时间是否在今天或今天以前（如广告的开始时间）
	 */
	public static boolean isBeforeToday(String time) {
		long t = toMillis(time);
		return t >= 0 && dayOf(t) <= dayOf(System.currentTimeMillis());
	}

	/**
	 * 时间是否在今天或今天以后（如广告的结束时间）
	 */
	public static boolean isAfterToday(String time) {
		long t = toMillis(time);
		return t >= 0 && dayOf(t) >= dayOf(System.currentTimeMillis());
	}

	/** 本地时区的日期，形如 20240501 */
	private static int dayOf(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// This encoding keeps calendar order as integer order: 2024-05-01 gives 20240501, which is
		// below 20240502 and above 20240430.
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/** 解析不了时返回 -1 */
	private static long toMillis(String time) {
		if (TextUtil.isEmpty(time)) {
			return -1;
		}
		time = time.trim();
		if (time.matches("\\d+")) {
			long t = Long.parseLong(time);
			// Ten digits or fewer are taken as seconds and multiplied by 1000; a 13-digit value is
			// used as milliseconds.
			return time.length() <= 10 ? t * 1000 : t;
		}
		try {
			// parse reads only the leading yyyy-MM-dd, so a trailing " HH:mm:ss" is ignored and
			// the result is that date's local midnight.
			return new SimpleDateFormat("yyyy-MM-dd").parse(time).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}
}
