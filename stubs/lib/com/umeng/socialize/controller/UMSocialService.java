/*
 * Stand-in for Umeng social share (an outside service that can't be had here): openShare hands
 * the content set since the last share, text and image, on to Android's own ACTION_SEND chooser.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UMSocialService {

	private String content;
	private Bitmap image;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareImage(Bitmap image) {
		this.image = image;
	}

	/** Opens the chooser once for the content set; with nothing new to share it does nothing. */
	public void openShare(Activity activity, boolean forceLogin) {
		if (content == null) {
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, content);
		if (image != null) {
			File file = new File(activity.getExternalCacheDir(), "share.png");
			try {
				FileOutputStream out = new FileOutputStream(file);
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				send.setType("image/png");
				send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		content = null;
		image = null;
		activity.startActivity(Intent.createChooser(send, null));
	}
}
