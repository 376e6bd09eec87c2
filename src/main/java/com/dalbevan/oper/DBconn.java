/*
 * Creates the app's local SQLite schema. The constructor passes the database name and version from
 * DataConstant, and SQLiteOpenHelper calls onCreate once, when it opens a database that has no
 * schema yet, to build seven tables whose table and column names all come from DataConstant. Each
 * table has a USER_ID column so its rows can be tied to a server user, and onUpgrade is empty.
 */
package com.dalbevan.oper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 数据库创建类 */
public class DBconn extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper compares DataConstant.DATA_VERSION, currently 1, with the version stored in
	 * the file to decide whether onCreate or onUpgrade runs; the null argument keeps the default
	 * cursor factory.
	 */
	public DBconn(Context ctx) {
		super(ctx, DataConstant.DATABASE_NAME, null, DataConstant.DATA_VERSION);
	}

	/**
	 * This runs only when the file has no schema, so editing these statements changes nothing on
	 * installs that already have the tables. USER_ID is the primary key of the user and settings
	 * tables, allowing one row per user there. The friends table is keyed by FRIENDS_PHONE, so a
	 * second row with the same phone conflicts. SET_ID and FRIENDS_ID are plain integers, not
	 * keys.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 用户信息
		db.execSQL("create table " + DataConstant.TABLE_USER_IMFORMATION + " (" + DataConstant.USER_PHONE
				+ " VARCHAR(20)," + DataConstant.USER_ID + " INTEGER PRIMARY KEY," + DataConstant.USER_EMAIL + " varchar(40),"
				+ DataConstant.USER_NAME + " varchar(20)," + DataConstant.USER_BIRTH_DAY + " varchar(20)," + DataConstant.USER_TEL
				+ " varchar(20)," + DataConstant.USER_SEX + " INTEGER," + DataConstant.USER_STATION + " varchar(50)," + DataConstant.USER_REMARK
				+ " varchar(200)," + DataConstant.USER_HIGHT + " INTEGER," + DataConstant.USER_STEP_LONG + " INTEGER,"
				+ DataConstant.USER_WEIGHT + " INTEGER);");
		// 步数
		db.execSQL("create table " + DataConstant.TABLE_EVERY_PACE + " (" + DataConstant.PACE_ID + " INTEGER PRIMARY KEY,"
				+ DataConstant.USER_ID + " INTEGER," + DataConstant.PACE_DATA + " VARCHAR(20)," + DataConstant.PACE_HOURS + " INTEGER,"
				+ DataConstant.PACE_TOTLEWALK + " INTEGER," + DataConstant.PACE_FASTWALK + " INTEGER);");
		// 运动点
		db.execSQL("create table " + DataConstant.TABLE_SUMMIT_PACE + " (" + DataConstant.SUMMIT_ID + " INTEGER PRIMARY KEY,"
				+ DataConstant.USER_ID + " INTEGER," + DataConstant.CREATE_TIME + " VARCHAR(20)," + DataConstant.START_TIME + " VARCHAR(20),"
				+ DataConstant.END_TIME + " VARCHAR(20)," + DataConstant.LAST_TIME + " INTEGER," + DataConstant.PACE_TOTLEWALK + " INTEGER,"
				+ DataConstant.ISFAST + " INTEGER);");
		// 每日总步数
		db.execSQL("create table " + DataConstant.TABLE_DAY_TOTAL + " (" + DataConstant.TOTAL_ID + " INTEGER PRIMARY KEY,"
				+ DataConstant.USER_ID + " INTEGER," + DataConstant.TOTAL_DATA + " VARCHAR(20)," + DataConstant.TOTAL_TOTLEWALK + " INTEGER,"
				+ DataConstant.TOTAL_PER + " INTEGER);");
		// 设置
		db.execSQL("create table " + DataConstant.TABLE_SET + " (" + DataConstant.SET_ID + " INTEGER," + DataConstant.USER_ID
				+ " INTEGER PRIMARY KEY," + DataConstant.SET_MAC + " VARCHAR(20)," + DataConstant.SET_MAC_NAME + " VARCHAR(20),"
				+ DataConstant.SET_GOAL + " INTEGER," + DataConstant.SET_HIGHEST_STEPS + " INTEGER," + DataConstant.SET_LAST_SERVER_DATA
				+ " VARCHAR(20)," + DataConstant.SET_REACH_DAYS + " INTEGER," + DataConstant.SET_REACH_TIMES + " INTEGER,"
				+ DataConstant.SET_REACH_LASE_TIME + " VARCHAR(20)," + DataConstant.SET_TOTAL_REACH_DAYS + " INTEGER);");
		// 电话簿
		db.execSQL("create table " + DataConstant.TABLE_TEL + " (" + DataConstant.TEL_ID + " INTEGER PRIMARY KEY," + DataConstant.USER_ID
				+ " INTEGER," + DataConstant.TEL_NAME + " VARCHAR(20)," + DataConstant.TEL_PHONE + " VARCHAR(20));");
		// 好友表
		db.execSQL("create table " + DataConstant.TABLE_FRIENDS + " (" + DataConstant.FRIENDS_ID + " INTEGER," + DataConstant.USER_ID
				+ " INTEGER," + DataConstant.FRIENDS_UID + " INTEGER," + DataConstant.FRIENDS_NAME + " VARCHAR(20)," + DataConstant.FRIENDS_PHONE
				+ " VARCHAR(20) PRIMARY KEY," + DataConstant.FRIENDS_STATUS + " INTEGER);");
	}

	/**
	 * This runs when DATA_VERSION is raised above the stored version; with an empty body, existing
	 * tables keep their old columns and onCreate is not run again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
