package cn.com.lanrator.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具，日期格式 yyyy-MM-dd
 */
public class DateUtils {

	public static long dateString2Long(String date) {
		return parse(date, "yyyy-MM-dd");
	}

	/** "yyyy-MM-dd H:mm" */
	public static long dateTimeNotSString2Long(String dateTime) {
		return parse(dateTime, "yyyy-MM-dd H:mm");
	}

	/** 加减天数 */
	public static long getEndValidDate4Day(long time, int days) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTimeInMillis();
	}

	/** 加减小时 */
	public static long getMoveHourDate(long time, int hours) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.add(Calendar.HOUR_OF_DAY, hours);
		return c.getTimeInMillis();
	}

	public static String long2DateString(long time) {
		return long2TimeString(time, "yyyy-MM-dd");
	}

	/** 时间部分 "HH:mm" */
	public static String long2DateTimeString(long time) {
		return long2TimeString(time, "HH:mm");
	}

	public static String long2TimeString(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	private static long parse(String s, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(s).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
