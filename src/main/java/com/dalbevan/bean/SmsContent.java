/*
 * Reads SMS rows from a content URI, normally one of the constants below, newest first by date. It
 * finds the first body that starts with a fixed prefix and keeps only that body's digits. The
 * result is stored in infos, which persists between calls, so a call with no match returns the
 * previous result ("" at first).
 */
package com.dalbevan.bean;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.regex.Pattern;

public class SmsContent {
	public final static String SMS_URI_ALL = "content://sms/";
	public final static String SMS_URI_SEND = "content://sms/sent";
	public final static String  SMS_URI_DRAFT = "content://sms/draft";
	public final static String SMS_URI_INBOX = "content://sms/inbox";
	private String infos = "";
	
	//取最新一条以指定前缀开头的短信中的数字
	public String getSmsInfo(Context context,String str){
		int smsbodyColumn = -1;
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { "_id", "address", "person",
				"body", "date", "type" };
		Uri uri = Uri.parse(str);
		// Reading the SMS provider requires the READ_SMS permission; a null cursor skips the scan
		// and returns the current infos.
		Cursor cusor = cr.query(uri, projection, null, null, "date desc");
		if (cusor != null) {
			smsbodyColumn = cusor.getColumnIndex("body");
			while (cusor.moveToNext()) {
				String smsbody = cusor.getString(smsbodyColumn);
				if(smsbody != null && smsbody.startsWith("【一丁智能】")){
				// Removes every non-digit, so a body such as "prefix code 4821." yields "4821".
				String regEx="[^0-9]";
				Pattern p=Pattern.compile(regEx);
				infos=p.matcher(smsbody).replaceAll("").trim().toString();
				break;
				}
			}
			// The cursor is closed after the scan, whether it stopped at a match or ran to the
			// end.
			cusor.close();
		}
		return infos;
	}
}
