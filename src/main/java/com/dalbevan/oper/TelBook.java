/*
 * Reads every phone number from the contacts provider and turns each into a Contacts object.
 * Whitespace and hyphens are removed first, then a leading "+86" is dropped. For example, "+86
 * 123-4567" becomes "+861234567" and then "1234567". Null numbers are skipped, and a null cursor
 * gives an empty list.
 */
package com.dalbevan.oper;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.dalbevan.model.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录中的号码
 */
public class TelBook {

	/** 通讯录中的全部号码，去掉空格、横线和+86前缀；没有时返回空列表 */
	public List<Contacts> getTelBook(Context context) {
		List<Contacts> list = new ArrayList<Contacts>();
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		// The query can return null, for example when the provider is unavailable.
		if (cursor == null) {
			return list;
		}
		while (cursor.moveToNext()) {
			String number = cursor.getString(0);
			if (number == null) {
				continue;
			}
			// Stripping separators first makes sure nothing is left in front of the number after
			// the prefix is cut.
			number = number.replaceAll("[\\s-]", "");
			if (number.startsWith("+86")) {
				number = number.substring(3);
			}
			Contacts contacts = new Contacts();
			contacts.contactsNumber = number;
			list.add(contacts);
		}
		cursor.close();
		return list;
	}
}
