/*
 * Stand-in for Umeng feedback (an outside service that can't be had here): keeps the user's
 * replies; sync reports the unsent ones sent and an empty list of developer replies, on the
 * main thread.
 */
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

	private final List<Reply> replies = new ArrayList<Reply>();
	private int sent;

	public void addUserReply(String content) {
		replies.add(new Reply(content));
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void sync(final SyncListener listener) {
		final List<Reply> unsent = new ArrayList<Reply>(replies.subList(sent, replies.size()));
		sent = replies.size();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSendUserReply(unsent);
				listener.onReceiveDevReply(new ArrayList<DevReply>());
			}
		});
	}

	public interface SyncListener {
		void onSendUserReply(List<Reply> replyList);

		void onReceiveDevReply(List<DevReply> replyList);
	}
}
