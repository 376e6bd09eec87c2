/*
 * Stand-in for Umeng's update service (an outside service): the answer to an update check.
 */
package com.umeng.update;

public class UpdateResponse {
	public boolean hasUpdate;
}
