/*
 * Stand-in for Umeng's update service (an outside service): receives the answer to a check.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int status, UpdateResponse response);
}
