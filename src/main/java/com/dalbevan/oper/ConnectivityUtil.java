/*
 * Reports whether the device is online by delegating to Tool.isConnectInternet.
 */
package com.dalbevan.oper;

import android.content.Context;

import com.dalbevan.bean.Tool;

/**
 * 网络状态
 */
public class ConnectivityUtil {

	public static boolean isOnline(Context context) {
		return Tool.isConnectInternet(context);
	}
}
