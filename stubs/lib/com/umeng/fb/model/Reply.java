/*
 * Stand-in for Umeng feedback (an outside service): one message of a conversation.
 */
package com.umeng.fb.model;

public class Reply {
	public final String content;

	public Reply(String content) {
		this.content = content;
	}
}
