/*
 * Stand-in for Umeng's update service (an outside service that can't be had here): every check
 * answers "no update" to the registered listener, with a response, on the caller's thread.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/** The status the service gives when there is no newer version. */
	public static final int NO_UPDATE = 1;
	private static UmengUpdateListener listener;

	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void forceUpdate(Context context) {
		if (listener != null) {
			listener.onUpdateReturned(NO_UPDATE, new UpdateResponse());
		}
	}
}
