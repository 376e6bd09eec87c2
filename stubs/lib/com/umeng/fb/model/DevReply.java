/*
 * Stand-in for Umeng feedback (an outside service): a message from the developers.
 */
package com.umeng.fb.model;

public class DevReply extends Reply {

	public DevReply(String content) {
		super(content);
	}
}
