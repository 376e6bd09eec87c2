/*
 * Static helpers: a connectivity check, a random minute kept per install in SharedPreferences, and
 * month arithmetic on "yyyy-MM-dd" strings. getAppRandom returns its "00" default until
 * setAppRandom has stored a value.
 */
package com.dalbevan.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;
import java.util.Random;

/**
 * 工具类：网络状态、PM请求的随机分钟和月份计算
 */
public class Tool {

	private static final String RANDOM_FILE = "appRandom";
	private static final String RANDOM_KEY = "minute";

	/** 是否有可用网络；context为空时返回false */
	public static boolean isConnectInternet(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null, and then no network is reported.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 第一次启动时选定一个随机分钟"00".."59"并保存，用于错开每小时的PM请求 */
	public static void setAppRandom(Context context) {
		SharedPreferences sp = context.getSharedPreferences(RANDOM_FILE, Context.MODE_PRIVATE);
		// Only the first call picks a value, so the minute stays fixed for as long as these
		// preferences exist. %02d pads single digits, so 7 is stored as "07".
		if (!sp.contains(RANDOM_KEY)) {
			sp.edit().putString(RANDOM_KEY, String.format("%02d", new Random().nextInt(60))).commit();
		}
	}

	/** 保存的随机分钟，两位数字 */
	public static String getAppRandom(Context context) {
		return context.getSharedPreferences(RANDOM_FILE, Context.MODE_PRIVATE).getString(RANDOM_KEY, "00");
	}

	/** 两个"yyyy-MM-dd"日期之间相差的月数，不含当前月 */
	public static int getMonthCount(String start, String end) {
		String[] s = start.split("-");
		String[] e = end.split("-");
		// Counts calendar months and ignores the days. From month 11 of year Y to month 2 of year
		// Y+1 the result is 1 × 12 + 2 − 11 = 3. The result is negative when end is before start.
		return (Integer.parseInt(e[0]) - Integer.parseInt(s[0])) * 12
				+ Integer.parseInt(e[1]) - Integer.parseInt(s[1]);
	}

	/** 某年某月（1..12）的天数 */
	public static int judgeDayOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear resets every field, so only year and month matter. Calendar months are 0-based,
		// hence month - 1. Leap years follow from Calendar, so February gives 29 in a leap year.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** "yyyy-MM-dd"所在月份的最后一天，同样格式 */
	public static String getEndDateOfMonth(String date) {
		String[] d = date.split("-");
		int year = Integer.parseInt(d[0]);
		int month = Integer.parseInt(d[1]);
		// The input's day is ignored, so any day of a month gives the same result.
		return String.format("%04d-%02d-%02d", year, month, judgeDayOfMonth(year, month));
	}
}
