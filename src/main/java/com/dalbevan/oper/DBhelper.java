/*
 * Hands out one shared DBhelper whose static writable database is opened from the first Context
 * given to getInstance; getFriends then reads name and phone pairs from a table into FriendInfo
 * objects.
 */
package com.dalbevan.oper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalbevan.model.FriendInfo;

import java.util.ArrayList;

/** 连接数据库操作类 */
public class DBhelper {
	private DBhelper() {
	}

	private static DBhelper instance = new DBhelper();
	private static SQLiteDatabase mDB = null;

	/**
	 * Call this before getFriends, since mDB stays null until then; later contexts are ignored.
	 */
	public static synchronized DBhelper getInstance(Context mContext) {
		if (mDB == null) {
			DBconn helper = new DBconn(mContext);
			mDB = helper.getWritableDatabase();
		}
		return instance;
	}

	/** 获取指定表中所有好友的姓名和电话 */
	public ArrayList<FriendInfo> getFriends(String table) {
		Cursor c = mDB.query(table, null, null, null, null, null, null);

		boolean isFull = c.moveToFirst();

		ArrayList<FriendInfo> cData = new ArrayList<FriendInfo>();

		// An empty table makes moveToFirst return false, so an empty list is returned.
		while (isFull) {
			FriendInfo mFriendInfo = new FriendInfo();
			mFriendInfo.FRIEND_NAME = c.getString(c.getColumnIndex(DataConstant.FRIEND_NAME));
			mFriendInfo.FRIEND_PHONE = c.getString(c.getColumnIndex(DataConstant.FRIEND_PHONE));
			cData.add(mFriendInfo);
			isFull = c.moveToNext();
		}

		c.close();

		return cData;

	}

}
