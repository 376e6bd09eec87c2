/*
 * Stand-in for Umeng feedback (an outside service that can't be had here): one conversation and
 * the user's contact details, kept for the life of the app.
 */
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {

	private static final Conversation conversation = new Conversation();
	private static UserInfo userInfo;

	public FeedbackAgent(Context context) {
	}

	public Conversation getDefaultConversation() {
		return conversation;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo info) {
		userInfo = info;
	}
}
