/*
 * Stand-in for Umeng's update service (an outside service): its debug switch.
 */
package com.umeng.update;

public class UpdateConfig {

	public static void setDebug(boolean debug) {
	}
}
