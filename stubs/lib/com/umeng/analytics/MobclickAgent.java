/*
 * Stand-in for Umeng analytics (an outside service): E3 only reports page views to it, and this
 * stand-in records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
