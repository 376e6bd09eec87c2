/*
 * Keeps a pedometer app's local SQLite data: per-hour step rows, per-day raw step rows, one
 * profile row and one settings row per user id. One instance wraps a database handle that open()
 * creates and close() releases. Some methods check that handle and only log while it is null; the
 * query and per-column methods use it directly, so open() must come first. The static userID, read
 * from shared preferences by the constructor, scopes most reads and writes. Reflection helpers map
 * non-final, non-private fields to columns of the same name in both directions, and the merge
 * methods move one id's rows to another before deleting the old id.
 */
package com.dalbevan.oper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalbevan.model.DayPaceDot;
import com.dalbevan.model.DayPaceInfo;
import com.dalbevan.model.DayTotal;
import com.dalbevan.model.UserInfo;
import com.dalbevan.model.UserSet;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBOper {
	/**
	 * Null until open() succeeds and set back to null by close(). The guarded methods log and
	 * return while it is null; the rawQuery and getObjectList methods dereference it without a
	 * check.
	 */
	private SQLiteDatabase sqldb;
	/**
	 * Only created when the constructor gets a non-null context; without it open() leaves sqldb
	 * null for the object's whole life.
	 */
	private DBconn dbConn;

	public static final String USERID = "userid";
	public static final String SHARE_NAME = "login";
	/**
	 * Static, so every DBOper instance shares it, and each constructor call with a context
	 * overwrites it. It is -1 when the preference was never written. The per-user getters and
	 * setters, the filtered getObjectList and the list form of insertOrReplace all scope their
	 * rows by it.
	 */
	public static int userID;

	public DBOper(Context context) {
		if (context != null) {
			dbConn = new DBconn(context);
			// The id is read once, when the object is built; a later change to the preference is
			// only seen by building another DBOper.
			userID = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).getInt(USERID,
					-1);
		}
	}

	/** int与Integer不能匹配，请注意 */
	private static String BYTE = "java.lang.Byte";
	private static String INTEGER = "java.lang.Integer";
	private static String SHORT = "java.lang.Short";
	private static String LONG = "java.lang.Long";
	private static String BOOLEAN = "java.lang.Boolean";
	private static String CHAR = "java.lang.Character";
	private static String FLOAT = "java.lang.Float";
	private static String DOUBLE = "java.lang.Double";
	/**
	 * The VALUE_ names are what Class.toString() returns for primitive types, e.g. "int". For a
	 * class it returns "class " plus the full name, such as "class java.lang.String", which
	 * matches none of these constants and so reaches the final plain-string branch of the
	 * converters.
	 */
	private static String VALUE_BYTE = "byte";
	private static String VALUE_INTEGER = "int";
	private static String VALUE_SHORT = "short";
	private static String VALUE_LONG = "long";
	private static String VALUE_BOOLEAN = "boolean";
	private static String VALUE_CHAR = "char";
	private static String VALUE_FLOAT = "float";
	private static String VALUE_DOUBLE = "double";

	/**
	 * Inserts one row built from the object's own declared fields; inherited fields are not read.
	 * Any exception while reading or converting a field, such as a number that does not parse, is
	 * printed and the whole row is skipped.
	 */
	public <T> void saveObject(String tableName, Object obj) {
		if (sqldb == null) {
			Log.d("tag", "请先调用open()");
		} else {
			try {
				ContentValues cv = new ContentValues();
				Field[] field = obj.getClass().getDeclaredFields();
				for (Field f : field) {
					if (!Modifier.isFinal(f.getModifiers())
							&& !Modifier.isPrivate(f.getModifiers())) {// 只存储非final、非private的字段
						String key = f.getName();
						// Primitive fields come back boxed, so the null check below only ever
						// leaves out reference-typed fields.
						Object o = f.get(obj);
						// A null field is left out, so its column stays NULL.
						if (o != null) {
							// The field name is passed as the type-name argument, so it is both
							// the column key and the string tested against the type constants. A
							// name that matches none of them stores o.toString() as text.
							cv = getValue4Field(o.toString(), key, cv);
						}
					}
				}
				// Columns with no matching field are left to the table's defaults.
				sqldb.insert(tableName, null, cv);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inserts the elements one by one through saveObject, with no shared transaction. A failure on
	 * one element leaves the earlier rows committed and the loop goes on with the next. A null or
	 * empty list returns before any database call.
	 */
	public <T> void saveObjectList(String tableName, List<T> list) {
		if (sqldb == null) {
			Log.d("tag", "请先调用open()");
		} else {
			if (list == null || list.size() == 0) {
				return;
			}
			for (int i = 0; i < list.size(); i++) {
				try {
					saveObject(tableName, list.get(i));
				} catch (Exception e) {
					// 有可能异常,过滤掉
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes the rows matching every entry of where. The helper's result is read as a two-item
	 * list: the WHERE clause at index 0 and its bound arguments, as a String[], at index 1.
	 */
	public void del(String tableName, Map<String, Object> where) {
		if (sqldb == null) {
			Log.d("tag", "请先调用open()");
		} else {
			List list = DataHelper.getClauseArgs(where);
			String cause = (String) list.get(0);
			String[] sargs = (String[]) list.get(1);
			sqldb.delete(tableName, cause, sargs);
		}
	}

	/**
	 * Reads every row of the table into new instances of clazz, which needs a no-argument
	 * constructor, sorted by orderby (null keeps the database's order). Each non-final,
	 * non-private field is filled from the column of the same name. A missing column makes
	 * getColumnIndexOrThrow throw IllegalArgumentException, which propagates out of this method.
	 * Unlike the overload below, rows of all users are returned.
	 */
	public <T> List<T> getObjectList(String tableName, Class<T> clazz,
			String orderby) {
		Cursor cursor = sqldb.query(tableName, null, null, null, null, null,
				orderby);
		Field[] fields = clazz.getDeclaredFields();
		List<T> ll = new ArrayList<T>();
		while (cursor.moveToNext()) {
			try {
				T instance = null;
				// An InstantiationException or IllegalAccessException drops only this row; the
				// loop continues with the next cursor row.
				instance = clazz.newInstance();
				for (Field f : fields) {
					if (!Modifier.isFinal(f.getModifiers())
							&& !Modifier.isPrivate(f.getModifiers())) {// 只读取非final、非private的字段
						// Each cell is read as text and parsed by the field's type name. For a
						// numeric field, a NULL cell reaches the parser as null and the parse
						// throws NumberFormatException, which is not caught here.
						Object value = null;
						// 对相应类型进行处理
						value = getValue4Field(cursor.getString(cursor
								.getColumnIndexOrThrow(f.getName())), f
								.getType().toString());
						f.set(instance, value);
					}
				}

				if (instance != null) {
					ll.add(instance);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return ll;
	}

	/**
	 * Maps rows in the same way as the method above, but first puts the current userID into the
	 * caller's where map, so the map is changed in place and only that user's rows come back.
	 * Example: {PACE_DATA: d} becomes {PACE_DATA: d, USER_ID: userID}.
	 */
	public <T> List<T> getObjectList(String tableName, Class<T> clazz,
			Map<String, Object> where, String orderby) {
		where.put(DataConstant.USER_ID, userID);
		List list = DataHelper.getClauseArgs(where);
		String cause = (String) list.get(0);
		String[] selectionArgs = (String[]) list.get(1);
		Cursor cursor = sqldb.query(tableName, null, cause, selectionArgs,
				null, null, orderby);
		Field[] fields = clazz.getDeclaredFields();
		List<T> ll = new ArrayList<T>();
		while (cursor.moveToNext()) {
			try {
				T instance = null;
				instance = clazz.newInstance();
				for (Field f : fields) {
					if (!Modifier.isFinal(f.getModifiers())
							&& !Modifier.isPrivate(f.getModifiers())) {// 只读取非final、非private的字段
						Object value = null;
						// 对相应类型进行处理
						value = getValue4Field(cursor.getString(cursor
								.getColumnIndexOrThrow(f.getName())), f
								.getType().toString());
						f.set(instance, value);
					}
				}

				if (instance != null) {
					ll.add(instance);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return ll;
	}

	/**
	 * Same mapping and filter as above, but without adding userID. The caller picks the user id,
	 * which is how the id-change and merge methods read the rows of an id other than the current
	 * one.
	 */
	public <T> List<T> getObjectListSecond(String tableName, Class<T> clazz,
			Map<String, Object> where, String orderby) {
		List list = DataHelper.getClauseArgs(where);
		String cause = (String) list.get(0);
		String[] selectionArgs = (String[]) list.get(1);
		Cursor cursor = sqldb.query(tableName, null, cause, selectionArgs,
				null, null, orderby);
		Field[] fields = clazz.getDeclaredFields();
		List<T> ll = new ArrayList<T>();
		while (cursor.moveToNext()) {
			try {
				T instance = null;
				instance = clazz.newInstance();
				for (Field f : fields) {
					if (!Modifier.isFinal(f.getModifiers())
							&& !Modifier.isPrivate(f.getModifiers())) {// 只读取非final、非private的字段
						Object value = null;
						// 对相应类型进行处理
						value = getValue4Field(cursor.getString(cursor
								.getColumnIndexOrThrow(f.getName())), f
								.getType().toString());
						f.set(instance, value);
					}
				}

				if (instance != null) {
					ll.add(instance);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return ll;
	}

	/**
	 * Sets the columns in newData on every row matching all entries of where; while the handle is
	 * closed it only logs.
	 */
	public void updata(String tableName, Map<String, Object> newData,
			Map<String, Object> where) {
		if (sqldb == null) {
			Log.d("tag", "请先调用open()");
		} else {
			ContentValues cv = DataHelper.getContentValues(newData);
			List list = DataHelper.getClauseArgs(where);
			String cause = (String) list.get(0);
			String[] selectionArgs = (String[]) list.get(1);
			sqldb.update(tableName, cv, cause, selectionArgs);
		}
	}

	/**
	 * 打开数据库
	 */
	public void open() {
		// Calling open() twice keeps the existing handle. Without a connection helper the handle
		// stays null.
		if (sqldb == null) {
			if (dbConn != null)
				sqldb = dbConn.getWritableDatabase();
		}

	}

	/**
	 * 根据传入的表名清空该表
	 */
	public void clean(String tableName) {
		if (sqldb == null) {
			Log.d("tag", "请先调用open()");
		} else {
			// A null where clause deletes every row of the table, not just the current user's.
			sqldb.delete(tableName, null, null);
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (sqldb != null) {
			if (sqldb.isOpen()) {
				sqldb.close();
			}
			// Resetting to null lets a later open() create a fresh handle and makes the guarded
			// methods report a closed database.
			sqldb = null;
		}

	}

	/**
	 * @function 以数据库方式获得每天的数据
	 * @param data
	 * @param timeLong
	 * @param index
	 * @return List<List<DayPaceInfo>>
	 */
	public List<List<DayPaceInfo>> getDayList(String data, int timeLong,
			int index) {
		// Returns timeLong lists of the current user's step rows, one per day, walking backward
		// from a start day. data must be "yyyy-MM-dd", or the split or parse throws. This method
		// does not call open() itself, so the handle must already be open.
		List<List<DayPaceInfo>> daysLists = new ArrayList<List<DayPaceInfo>>();
		String dateText = data;
		String[] spStr = dateText.split("-");
		int year = Integer.valueOf(spStr[0]);
		int moonth = Integer.valueOf(spStr[1]);
		int day = Integer.valueOf(spStr[2]);
		Format f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar thisDay = Calendar.getInstance();
		thisDay.set(Calendar.YEAR, year);
		// Calendar months are zero-based, hence the minus one. The current time of day is kept,
		// but only the formatted date is used.
		thisDay.set(Calendar.MONTH, moonth - 1);
		thisDay.set(Calendar.DAY_OF_MONTH, day);
		if (index != 0) {
			// Moves the start back by whole windows of timeLong days. With timeLong 7: index 0
			// covers the given day and the six before it, index 1 starts 7 days earlier, index 2
			// starts 14 days earlier. Lists come out newest day first.
			thisDay.add(Calendar.DAY_OF_MONTH, (-timeLong) * index);
		}
		for (int i = 0; i < timeLong; i++) {

			// The first pass queries the start day itself; every later pass steps back one day
			// first, so the days are consecutive.
			if (i == 0) {
				Map<String, Object> where = new HashMap<String, Object>();
				where.put(DataConstant.PACE_DATA, f.format(thisDay.getTime()));
				// The filtered getObjectList adds USER_ID to this map. A day with no rows gives an
				// empty list, not null, so the result always has timeLong entries.
				daysLists.add(getObjectList(DataConstant.TABLE_EVERY_PACE,
						DayPaceInfo.class, where, null));
			} else {
				thisDay.add(Calendar.DAY_OF_MONTH, -1);
				Map<String, Object> where = new HashMap<String, Object>();
				where.put(DataConstant.PACE_DATA, f.format(thisDay.getTime()));
				List<DayPaceInfo> ll = getObjectList(
						DataConstant.TABLE_EVERY_PACE, DayPaceInfo.class,
						where, null);
				daysLists.add(ll);
			}
		}
		return daysLists;
	}

	/**
	 * @function 以数据库方式获得每天的总数据
	 * @param data
	 * @param timeLong
	 * @param index
	 * @return List<DayTotal>
	 */
	public List<DayTotal> getDayTotalList(String data, int timeLong, int index) {
		// Sums PACE_TOTLEWALK for the current user over the same backward window as getDayList,
		// giving one DayTotal per day that carries its date. It opens the handle itself, so
		// callers need not call open() first.
		open();
		List<DayTotal> list = new ArrayList<DayTotal>();
		String dateText = data;
		String[] spStr = dateText.split("-");
		int year = Integer.valueOf(spStr[0]);
		int moonth = Integer.valueOf(spStr[1]);
		int day = Integer.valueOf(spStr[2]);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar thisDay = Calendar.getInstance();
		thisDay.set(Calendar.YEAR, year);
		thisDay.set(Calendar.MONTH, moonth - 1);
		thisDay.set(Calendar.DAY_OF_MONTH, day);
		if (index != 0) {
			thisDay.add(Calendar.DAY_OF_MONTH, (-timeLong) * index);
		}
		for (int i = 0; i < timeLong; i++) {
			if (i == 0) {
				Cursor cursor = sqldb.rawQuery(
						"SELECT SUM(PACE_TOTLEWALK) FROM TABLE_EVERY_PACE  WHERE PACE_DATA= '"
						+ f.format(thisDay.getTime()) + "' AND USER_ID = "
						+ userID, null);
				// An aggregate without GROUP BY yields exactly one row even when no step rows
				// match, so this loop adds one DayTotal, as the else branch does.
				while (cursor.moveToNext()) {
					int resultscore = cursor.getInt(0);
					DayTotal s = new DayTotal();
					s.setTOTAL_DATA(f.format(thisDay.getTime()));
					s.setTOTAL_TOTLEWALK(resultscore);
					list.add(s);
				}
				cursor.close();
			} else {
				int resultscore = 0;
				// Steps back one day before summing, matching the day order of getDayList.
				thisDay.add(Calendar.DAY_OF_MONTH, -1);
				Cursor cursor = sqldb.rawQuery(
						"SELECT SUM(PACE_TOTLEWALK) FROM TABLE_EVERY_PACE  WHERE PACE_DATA= '"
						+ f.format(thisDay.getTime()) + "' AND USER_ID = "
						+ userID, null);
				if (cursor.moveToNext())
					resultscore = cursor.getInt(0);
				DayTotal s = new DayTotal();
				s.setTOTAL_DATA(f.format(thisDay.getTime()));
				s.setTOTAL_TOTLEWALK(resultscore);
				list.add(s);
				cursor.close();
			}

		}
		return list;
	}

	/**
	 * @function 获取用户身高
	 * @return int
	 */
	public int getHeight() {
		// Reads one column of the current user's row. If no row exists for userID, the default 0
		// is returned; if several rows match, only the first is read. The getters below follow
		// this pattern, each with its own default.
		String sqlString = "SELECT USER_HIGHT FROM TABLE_USER_IMFORMATION WHERE USER_ID = "
				+ userID;
		int height = 0;
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			height = cursor.getInt(0);
		cursor.close();
		return height;
	}

	/**
	 * @function 更新用户身高
	 * @param height
	 */
	public void setHeight(int height) {
		// Writes the column on the current user's existing row through updata. If no row exists
		// for userID, nothing is written. The setters below follow the same shape against either
		// TABLE_USER_IMFORMATION or TABLE_SET.
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.USER_HIGHT, height);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_USER_IMFORMATION, newData, where);
	}

	/**
	 * @function 获取用户体重
	 * @return int
	 */
	public int getWeight() {
		String sqlString = "SELECT USER_WEIGHT FROM TABLE_USER_IMFORMATION WHERE USER_ID = "
				+ userID;
		int weight = 0;
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			weight = cursor.getInt(0);
		cursor.close();
		return weight;
	}

	/**
	 * @function 更新用户体重
	 * @param weight
	 */
	public void setWeight(int weight) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.USER_WEIGHT, weight);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_USER_IMFORMATION, newData, where);
	}

	/**
	 * @function 获取用户步长
	 * @return int
	 */
	public int getStepLone() {
		String sqlString = "SELECT USER_STEP_LONG FROM TABLE_USER_IMFORMATION WHERE USER_ID = "
				+ userID;
		int steplong = 0;
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			steplong = cursor.getInt(0);
		cursor.close();
		return steplong;
	}

	/**
	 * @function 更新用户步长
	 * @param stepLone
	 */
	public void setStepLone(int stepLone) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.USER_STEP_LONG, stepLone);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_USER_IMFORMATION, newData, where);
	}

	/**
	 * @function 获取用户步数目标
	 * @return int
	 */
	public int getGoal() {
		// Reads TABLE_SET rather than the profile table, like the reach, MAC, phone and
		// highest-step getters below.
		String sqlString = "SELECT SET_GOAL FROM TABLE_SET WHERE USER_ID = "
				+ userID;
		int steplong = 0;
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			steplong = cursor.getInt(0);
		cursor.close();
		return steplong;
	}

	/**
	 * @function 更新用户步数目标
	 * @param goal
	 */
	public void setGoal(int goal) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.SET_GOAL, goal);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_SET, newData, where);
	}

	/**
	 * @function 获取已达到目标天数
	 * @return int
	 */
	public int getReachDaysNum() {
		String sqlString = "SELECT SET_REACH_DAYS FROM TABLE_SET WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		int nums = 0;
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			nums = cursor.getInt(0);
		cursor.close();
		return nums;
	}

	/**
	 * @function 修改已达到目标天数
	 * @param nums
	 */
	public void setReachDaysNum(int nums) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.SET_REACH_DAYS, nums);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_SET, newData, where);
	}

	/**
	 * @function 获取累计达到目标天数
	 * @return int
	 */
	public int getTotalReachDaysNum() {
		String sqlString = "SELECT SET_TOTAL_REACH_DAYS FROM TABLE_SET WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		int nums = 0;
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			nums = cursor.getInt(0);
		cursor.close();
		return nums;
	}

	/**
	 * @function 修改累计达到目标天数
	 * @param nums
	 */
	public void setTotalReachDaysNum(int nums) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.SET_TOTAL_REACH_DAYS, nums);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_SET, newData, where);
	}

	/**
	 * @function 获取已达到目标次数
	 * @return int
	 */
	public int getReachTimes() {
		String sqlString = "SELECT SET_REACH_TIMES FROM TABLE_SET WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		int nums = 0;
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			nums = cursor.getInt(0);
		cursor.close();
		return nums;
	}

	/**
	 * @function 修改目标次数
	 * @param nums
	 */
	public void setReachTimes(int nums) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.SET_REACH_TIMES, nums);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_SET, newData, where);
	}

	/**
	 * @function 获取已绑定手环蓝牙地址
	 * @return String
	 */
	public String getMac() {
		String sqlString = "SELECT SET_MAC FROM TABLE_SET WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		// getString returns null for a NULL cell, so the "" default only covers a missing row.
		String mac = "";
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			mac = cursor.getString(0);
		cursor.close();
		return mac;
	}

	/**
	 * @function 修改名字
	 * @param userName
	 */
	public void setUserName(String userName) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.USER_NAME, userName);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_USER_IMFORMATION, newData, where);
	}

	/**
	 * @function 获取名字
	 * @return String
	 */
	public String getUserName() {
		String sqlString = "SELECT USER_NAME FROM TABLE_USER_IMFORMATION WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		String name = "";
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			name = cursor.getString(0);
		cursor.close();
		return name;
	}

	/**
	 * @function 修改或绑定手环地址
	 * @param mac
	 */
	public void setMac(String mac) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.SET_MAC, mac);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_SET, newData, where);
	}

	/**
	 * @function 修改绑定手环名字
	 * @param name
	 */
	public void setMacName(String name) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.SET_MAC_NAME, name);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_SET, newData, where);
	}

	/**
	 * @function 获取绑定手环名字
	 * @return String
	 */
	public String getMacName() {
		String sqlString = "SELECT SET_MAC_NAME FROM TABLE_SET WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		String name = "";
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			name = cursor.getString(0);
		cursor.close();
		return name;
	}

	/**
	 * @function 获取手机提醒开启与否
	 * @return int
	 */
	public int getPhoneOn() {
		String sqlString = "SELECT SET_PHONE_ON FROM TABLE_SET WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		// -1 marks a missing row, so a caller can tell it apart from a stored 0; the start and end
		// getters below use the same default.
		int on = -1;
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			on = cursor.getInt(0);
		cursor.close();
		return on;
	}

	/**
	 * @function 获取手机提醒 开始时间
	 * @return int
	 */
	public int getPhoneStart() {
		String sqlString = "SELECT SET_PHONE_START FROM TABLE_SET WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		int start = -1;
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			start = cursor.getInt(0);
		cursor.close();
		return start;
	}

	/**
	 * @function 获取手机提醒 结束时间
	 * @return int
	 */
	public int getPhoneEnd() {
		String sqlString = "SELECT SET_PHONE_END FROM TABLE_SET WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		int end = -1;
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			end = cursor.getInt(0);
		cursor.close();
		return end;
	}

	/**
	 * @function 获取该用户最高步数
	 * @return int
	 */
	public int getHighest() {
		String sqlString = "SELECT SET_HIGHEST_STEPS FROM TABLE_SET WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		int total = 0;
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			total = cursor.getInt(0);
		cursor.close();
		return total;
	}

	/**
	 * @function 修改最高步数
	 * @param highest
	 */
	public void setHighest(int highest) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.SET_HIGHEST_STEPS, highest);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_SET, newData, where);
	}

	/**
	 * @function 获取性别
	 * @return int
	 */
	public int getSex() {
		String sqlString = "SELECT USER_SEX FROM TABLE_USER_IMFORMATION WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		int sex = 0;
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			sex = cursor.getInt(0);
		cursor.close();
		return sex;
	}

	/**
	 * @function 修改性别
	 * @param sex
	 */
	public void setSex(int sex) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.USER_SEX, sex);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_USER_IMFORMATION, newData, where);
	}

	/**
	 * @function 获取上次达到目标的日期
	 * @return String
	 */
	public String getLastReachDate() {
		String sqlString = "SELECT SET_REACH_LASE_TIME FROM TABLE_SET WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		String date = "";
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			date = cursor.getString(0);
		cursor.close();
		return date;
	}

	/**
	 * @function 修改上次达到目标的日期
	 * @param date
	 */
	public void setLastReachDate(String date) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.SET_REACH_LASE_TIME, date);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_SET, newData, where);
	}

	/**
	 * @function 设置职位
	 * @param name
	 */
	public void setUserStation(String name) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.USER_STATION, name);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_USER_IMFORMATION, newData, where);
	}

	/**
	 * @function 获取职位
	 * @return String
	 */
	public String getUserStation() {
		String sqlString = "SELECT USER_STATION FROM TABLE_USER_IMFORMATION WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		String name = "";
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			name = cursor.getString(0);
		cursor.close();
		return name;
	}

	/**
	 * @function 设置电话号码
	 * @param name
	 */
	public void setUserPhone(String name) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.USER_PHONE, name);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_USER_IMFORMATION, newData, where);
	}

	/**
	 * @function 获取电话号码
	 * @return String
	 */
	public String getUserPhone() {
		String sqlString = "SELECT USER_PHONE FROM TABLE_USER_IMFORMATION WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		String name = "";
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			name = cursor.getString(0);
		cursor.close();
		return name;
	}

	/**
	 * @function 设置邮箱
	 * @param name
	 */
	public void setUserEmail(String name) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.USER_EMAIL, name);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_USER_IMFORMATION, newData, where);
	}

	/**
	 * @function 获取邮箱
	 * @return String
	 */
	public String getUserEmail() {
		String sqlString = "SELECT USER_EMAIL FROM TABLE_USER_IMFORMATION WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		String name = "";
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			name = cursor.getString(0);
		cursor.close();
		return name;
	}

	/**
	 * @function 设置固定电话
	 * @param name
	 */
	public void setUserTEL(String name) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.USER_TEL, name);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_USER_IMFORMATION, newData, where);
	}

	/**
	 * @function 获取固定电话
	 * @return String
	 */
	public String getUserTEL() {
		String sqlString = "SELECT USER_TEL FROM TABLE_USER_IMFORMATION WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		String name = "";
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			name = cursor.getString(0);
		cursor.close();
		return name;
	}

	/**
	 * @function 设置备注
	 * @param name
	 */
	public void setUserRemark(String name) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.USER_REMARK, name);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_USER_IMFORMATION, newData, where);
	}

	/**
	 * @function 获取备注
	 * @return String
	 */
	public String getUserRemark() {
		String sqlString = "SELECT USER_REMARK FROM TABLE_USER_IMFORMATION WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		String name = "";
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			name = cursor.getString(0);
		cursor.close();
		return name;
	}

	/**
	 * @function 设置生日
	 * @param name
	 */
	public void setUserBirth(String name) {
		Map<String, Object> newData = new HashMap<String, Object>();
		newData.put(DataConstant.USER_BIRTH_DAY, name);

		Map<String, Object> where = new HashMap<String, Object>();
		where.put(DataConstant.USER_ID, userID);
		updata(DataConstant.TABLE_USER_IMFORMATION, newData, where);
	}

	/**
	 * @function 获取生日
	 * @return String
	 */
	public String getUserBirth() {
		String sqlString = "SELECT USER_BIRTH_DAY FROM TABLE_USER_IMFORMATION WHERE "
				+ DataConstant.USER_ID + " = " + userID;
		String name = "";
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			name = cursor.getString(0);
		cursor.close();
		return name;
	}

	/**
	 * @function 获取最早一天的记录
	 * @return String
	 */
	public String getEarliest() {
		// Sorts ascending on PACE_DATA and reads the first row. For the yyyy-MM-dd text written by
		// the methods here, text order equals date order, so that row is the earliest day. Returns
		// "" when the user has no step rows.
		String sqlString = "SELECT PACE_DATA  FROM TABLE_EVERY_PACE WHERE "
				+ DataConstant.USER_ID + " = " + userID
				+ " ORDER BY PACE_DATA";
		String date = "";
		Cursor cursor = sqldb.rawQuery(sqlString, null);
		if (cursor.moveToNext())
			date = cursor.getString(0);
		cursor.close();
		return date;
	}

	/**
	 * @function 删除
	 * @param uid
	 */
	public void delUserData(int uid) {
		// Removes the id's rows from the day-total, step and raw-step tables, but leaves its
		// TABLE_SET and profile rows. It uses the handle directly, so open() must have been
		// called.
		sqldb.delete(DataConstant.TABLE_DAY_TOTAL, DataConstant.USER_ID + "=?",
				new String[] { String.valueOf(uid) });
		sqldb.delete(DataConstant.TABLE_EVERY_PACE, DataConstant.USER_ID
				+ "=?", new String[] { String.valueOf(uid) });
		sqldb.delete(DataConstant.TABLE_SUMMIT_PACE, DataConstant.USER_ID
				+ "=?", new String[] { String.valueOf(uid) });
	}

	/**
	 * @function 每天的RAW数据
	 * @param data
	 * @param timeLong
	 * @param index
	 * @return List<List<DayPaceDot>>
	 */
	public List<List<DayPaceDot>> getDayDotList(String data, int timeLong,
			int index) {
		// Uses the same backward window as getDayList, but reads TABLE_SUMMIT_PACE and matches
		// CREATE_TIME against the formatted date, so only rows whose CREATE_TIME equals that
		// yyyy-MM-dd text are returned. It opens the handle itself.
		open();
		List<List<DayPaceDot>> daysLists = new ArrayList<List<DayPaceDot>>();
		String dateText = data;
		String[] spStr = dateText.split("-");
		int year = Integer.valueOf(spStr[0]);
		int moonth = Integer.valueOf(spStr[1]);
		int day = Integer.valueOf(spStr[2]);
		Format f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar thisDay = Calendar.getInstance();
		thisDay.set(Calendar.YEAR, year);
		thisDay.set(Calendar.MONTH, moonth - 1);
		thisDay.set(Calendar.DAY_OF_MONTH, day);
		if (index != 0) {
			thisDay.add(Calendar.DAY_OF_MONTH, (-timeLong) * index);
		}
		for (int i = 0; i < timeLong; i++) {

			if (i == 0) {
				Map<String, Object> where = new HashMap<String, Object>();
				where.put(DataConstant.CREATE_TIME, f.format(thisDay.getTime()));
				daysLists.add(getObjectList(DataConstant.TABLE_SUMMIT_PACE,
						DayPaceDot.class, where, null));
			} else {
				thisDay.add(Calendar.DAY_OF_MONTH, -1);
				Map<String, Object> where = new HashMap<String, Object>();
				where.put(DataConstant.CREATE_TIME, f.format(thisDay.getTime()));
				List<DayPaceDot> ll = getObjectList(
						DataConstant.TABLE_SUMMIT_PACE, DayPaceDot.class,
						where, null);
				daysLists.add(ll);
			}
		}
		return daysLists;
	}

	/**
	 * @function 修改计步表ID（从某天开始修改）
	 * @param oldId
	 * @param newId
	 * @param StartData
	 */
	public void updataUserID(int oldId, int newId, String StartData) {
		Map<String, Object> oldMap = new HashMap<String, Object>();
		oldMap.put(DataConstant.USER_ID, oldId);
		Map<String, Object> newMap = new HashMap<String, Object>();
		newMap.put(DataConstant.USER_ID, newId);
		// Reads through getObjectListSecond so that the current userID is not added to the oldId
		// filter.
		List<DayPaceInfo> list = getObjectListSecond(DataConstant.TABLE_EVERY_PACE,
				DayPaceInfo.class, oldMap, null);
		for (DayPaceInfo info : list) {
			// A result of 0 or more keeps rows dated on or after StartData; an unparseable date
			// gives -1 and is skipped. oldMap is reused with its PACE_DATA overwritten, so each
			// update moves all of oldId's rows for that date, and later rows with the same date
			// then match nothing.
			if (getTwoDay(info.getPACE_DATA(), StartData) >= 0) {
				oldMap.put(DataConstant.PACE_DATA, info.getPACE_DATA());
				updata(DataConstant.TABLE_EVERY_PACE, newMap, oldMap);
			}
		}
		// Runs after the moves, so it deletes oldId's step rows dated before StartData, along with
		// its day-total and raw-step rows.
		delUserData(oldId);
	}

	/**
	 * @function 修改计步表ID（所有）
	 * @param oldId
	 * @param newId
	 */
	public void updataUserID(int oldId, int newId) {
		Map<String, Object> oldMap = new HashMap<String, Object>();
		oldMap.put(DataConstant.USER_ID, oldId);
		Map<String, Object> newMap = new HashMap<String, Object>();
		newMap.put(DataConstant.USER_ID, newId);
		List<DayPaceInfo> list = getObjectListSecond(DataConstant.TABLE_EVERY_PACE,
				DayPaceInfo.class, oldMap, null);
		// Each row is matched by user, hour and date, so exactly the rows read above get newId.
		// delUserData then clears what is left of oldId in its three tables.
		for (DayPaceInfo info : list) {
			Map<String, Object> where = new HashMap<String, Object>();
			where.put(DataConstant.USER_ID, oldId);
			where.put(DataConstant.PACE_HOURS, info.getPACE_HOURS());
			where.put(DataConstant.PACE_DATA, info.getPACE_DATA());
			updata(DataConstant.TABLE_EVERY_PACE, newMap, where);
		}
		delUserData(oldId);
	}
	

	/**
	 * @function 修改达成率表ID
	 * @param oldId
	 * @param newId
	 */
	public void updataAchieve(int oldId, int newId) {
		// Copies counters from oldId's first TABLE_SET row onto newId's row. SET_REACH_DAYS is
		// reset to 0, while reach times, total reach days and highest steps are kept. Nothing is
		// written if oldId has no row, and the update matches nothing if newId has none. The oldId
		// row is not deleted.
		Map<String, Object> oldMap = new HashMap<String, Object>();
		oldMap.put(DataConstant.USER_ID, oldId);
		Map<String, Object> newMap = new HashMap<String, Object>();
		newMap.put(DataConstant.USER_ID, newId);

		List<UserSet> list = getObjectListSecond(DataConstant.TABLE_SET,
				UserSet.class, oldMap, null);
		if (list!=null&&list.size()>=1) {
			UserSet us = list.get(0);
			Map<String, Object> newData = new HashMap<String, Object>();
			newData.put(DataConstant.SET_REACH_DAYS, 0);
			newData.put(DataConstant.SET_REACH_TIMES, us.SET_REACH_TIMES);
			newData.put(DataConstant.SET_TOTAL_REACH_DAYS,
					us.SET_TOTAL_REACH_DAYS);
			newData.put(DataConstant.SET_HIGHEST_STEPS, us.SET_HIGHEST_STEPS);
			updata(DataConstant.TABLE_SET, newData, newMap);
		}
	}
	/**
	 * @function 合并用户信息
	 * @param oldId
	 * @param newId
	 */
	public void updateOutLinetoUserSet(int oldId, int newId){
		// Merges everything stored under oldId into newId, then deletes oldId from all five
		// tables, so every copy below has to run before the deletes. The profile and settings are
		// copied into an existing newId row or inserted as a new one; step rows are re-keyed one
		// by one.
		Map<String, Object> oldMap = new HashMap<String, Object>();
		oldMap.put(DataConstant.USER_ID, oldId);
		Map<String, Object> newMap = new HashMap<String, Object>();
		newMap.put(DataConstant.USER_ID, newId);
		
		List<UserInfo> uiList=getObjectListSecond(DataConstant.TABLE_USER_IMFORMATION, UserInfo.class, oldMap, null);
		if (uiList!=null&&uiList.size()>=1) {
			UserInfo ui = uiList.get(0);
			List<UserInfo> newUiList = getObjectListSecond(
					DataConstant.TABLE_USER_IMFORMATION, UserInfo.class, newMap,
					null);
			// If the new id already has a row, only the body and name fields are copied over;
			// otherwise the old row is inserted under the new id.
			if (newUiList != null && newUiList.size() > 0) {
				Map<String, Object> nem = new HashMap<String, Object>();
				nem.put(DataConstant.USER_HIGHT, ui.getUSER_HIGHT());
				nem.put(DataConstant.USER_WEIGHT, ui.getUSER_WEIGHT());
				nem.put(DataConstant.USER_STEP_LONG, ui.getUSER_STEP_LONG());
				nem.put(DataConstant.USER_NAME, ui.getUSER_NAME());
				nem.put(DataConstant.USER_SEX, ui.getUSER_SEX());
				updata(DataConstant.TABLE_USER_IMFORMATION, nem, newMap);
			} else {
				// Inserts the old row's mapped fields under the new id, using the same
				// field-to-column mapping that was used to read them.
				ui.setUSER_ID(newId);
				saveObject(DataConstant.TABLE_USER_IMFORMATION, ui);
			}
		}
		
		List<UserSet> usList = getObjectListSecond(
				DataConstant.TABLE_SET, UserSet.class,oldMap, null);
		if (usList!=null&&usList.size()>=1) {
			UserSet us = usList.get(0);
				List<UserSet> newUiList = getObjectListSecond(DataConstant.TABLE_SET,
						UserSet.class, newMap, null);
				// An existing settings row for newId gets the goal, last reach date, highest steps
				// and the three reach counters; its SET_MAC and SET_MAC_NAME stay as they were.
				if (newUiList != null && newUiList.size() > 0) {
					Map<String, Object> nem=new HashMap<String, Object>();
					    nem.put(DataConstant.SET_GOAL, us.getSET_GOAL());
					    nem.put(DataConstant.SET_REACH_LASE_TIME, us.getSET_REACH_LASE_TIME());
					    nem.put(DataConstant.SET_HIGHEST_STEPS, us.getSET_HIGHEST_STEPS());
					    nem.put(DataConstant.SET_REACH_DAYS, us.getSET_REACH_DAYS());
					    nem.put(DataConstant.SET_REACH_TIMES, us.getSET_REACH_TIMES());
					    nem.put(DataConstant.SET_TOTAL_REACH_DAYS, us.getSET_TOTAL_REACH_DAYS());
					updata(DataConstant.TABLE_SET,nem, newMap);  
				} else {
					// With no settings row for newId, the old row is inserted under the new id,
					// MAC fields included.
					us.setUSER_ID(newId);
					saveObject(DataConstant.TABLE_SET, us);
				} 
		}
		
		List<DayPaceInfo> dpilist = getObjectListSecond(
				DataConstant.TABLE_EVERY_PACE, DayPaceInfo.class, oldMap, null);
		Log.i("hhhtag", "dpiList size" + dpilist.size());
		// Each old step row is matched by user, hour and date and given newId, the same way as in
		// updataUserID(int, int).
		for (DayPaceInfo info : dpilist) {
			Map<String, Object> where = new HashMap<String, Object>();
			where.put(DataConstant.USER_ID, oldId);
			where.put(DataConstant.PACE_HOURS, info.getPACE_HOURS());
			where.put(DataConstant.PACE_DATA, info.getPACE_DATA());
			updata(DataConstant.TABLE_EVERY_PACE, newMap, where);
		}
		
		// These deletes also cover TABLE_SET and the profile table, which delUserData leaves
		// alone.
		sqldb.delete(DataConstant.TABLE_DAY_TOTAL, DataConstant.USER_ID + "=?",
				new String[] { String.valueOf(oldId) });
		sqldb.delete(DataConstant.TABLE_EVERY_PACE, DataConstant.USER_ID
				+ "=?", new String[] { String.valueOf(oldId) });
		sqldb.delete(DataConstant.TABLE_SET, DataConstant.USER_ID
				+ "=?", new String[] { String.valueOf(oldId) });
		sqldb.delete(DataConstant.TABLE_SUMMIT_PACE, DataConstant.USER_ID
				+ "=?", new String[] { String.valueOf(oldId) });
		sqldb.delete(DataConstant.TABLE_USER_IMFORMATION, DataConstant.USER_ID
				+ "=?", new String[] { String.valueOf(oldId) });
	}

	/**
	 *  按类型把值以typeName为键放入ContentValues，char类型不放入
	 * @param orginalValue
	 * @param typeName
	 * @param cv
	 * @return cv
	 */

	private ContentValues getValue4Field(String orginalValue, String typeName,
			ContentValues cv) {

		// Returns the same ContentValues it was given. A numeric type name whose value does not
		// parse throws NumberFormatException to the caller. Example: ("42", "int") puts Integer 42
		// under the key "int"; any name that is not a type constant puts the text unchanged.
		if (typeName.equals(BYTE) || typeName.equals(VALUE_BYTE)) {
			cv.put(typeName, Byte.valueOf(orginalValue));
		} else if (typeName.equals(INTEGER) || typeName.equals(VALUE_INTEGER)) {
			cv.put(typeName, Integer.valueOf(orginalValue));
		} else if (typeName.equals(SHORT) || typeName.equals(VALUE_SHORT)) {
			cv.put(typeName, Short.valueOf(orginalValue));
		} else if (typeName.equals(LONG) || typeName.equals(VALUE_LONG)) {
			cv.put(typeName, Long.valueOf(orginalValue));
		} else if (typeName.equals(BOOLEAN) || typeName.equals(VALUE_BOOLEAN)) {
			cv.put(typeName, Boolean.valueOf(orginalValue));
		} else if (typeName.equals(CHAR) || typeName.equals(VALUE_CHAR)) {
			// char 类型不存储
		} else if (typeName.equals(FLOAT) || typeName.equals(VALUE_FLOAT)) {
			cv.put(typeName, Float.valueOf(orginalValue));
		} else if (typeName.equals(DOUBLE) || typeName.equals(VALUE_DOUBLE)) {
			cv.put(typeName, Double.valueOf(orginalValue));
		} else {
			cv.put(typeName, orginalValue);
		}

		return cv;
	}

	/**
	 *  将数据库中的字符串按字段类型转化为对应的值
	 * @param orginalValue
	 * @param typeName
	 * @return 返回存储数据类型实例
	 */

	private static Object getValue4Field(String orginalValue, String typeName) {
		// Turns stored text back into a value for a field of the named type. Example: ("7", "int")
		// gives Integer 7, and ("abc", "class java.lang.String") gives "abc". The char names give
		// a char[] of the string's characters. Boolean.valueOf is true only for "true", ignoring
		// case; any other text, null included, gives false.
		Object value = null;
		if (typeName.equals(BYTE) || typeName.equals(VALUE_BYTE)) {
			value = Byte.valueOf(orginalValue);
		} else if (typeName.equals(INTEGER) || typeName.equals(VALUE_INTEGER)) {
			value = Integer.valueOf(orginalValue);
		} else if (typeName.equals(SHORT) || typeName.equals(VALUE_SHORT)) {
			value = Short.valueOf(orginalValue);
		} else if (typeName.equals(LONG) || typeName.equals(VALUE_LONG)) {
			value = Long.valueOf(orginalValue);
		} else if (typeName.equals(BOOLEAN) || typeName.equals(VALUE_BOOLEAN)) {
			value = Boolean.valueOf(orginalValue);
		} else if (typeName.equals(CHAR) || typeName.equals(VALUE_CHAR)) {
			value = orginalValue.toCharArray();
		} else if (typeName.equals(FLOAT) || typeName.equals(VALUE_FLOAT)) {
			value = Float.valueOf(orginalValue);
		} else if (typeName.equals(DOUBLE) || typeName.equals(VALUE_DOUBLE)) {
			value = Double.valueOf(orginalValue);
		} else {
			value = orginalValue;
		}
		return value;
	}

	/**
	 * Counts whole days from sj2 to sj1, both in "yyyy-MM-dd" form: positive when sj1 is later, 0
	 * on the same day, negative when it is earlier. The millisecond difference is divided by
	 * 86,400,000 and truncated toward zero; for example, two days apart gives 172,800,000 /
	 * 86,400,000 = 2. Any parse failure is swallowed and -1 returned.
	 */
	public static long getTwoDay(String sj1, String sj2) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		long day = -1;
		try {
			Date date = myFormatter.parse(sj1);
			Date mydate = myFormatter.parse(sj2);
			day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
		}
		return day;
	}

	/**
	 * @function 批量插入计步数据 没数据新增，有数据替换
	 * @param daypaceinfoList
	 */
	public void insertOrReplace(List<DayPaceInfo> daypaceinfoList) {
		// Writes all rows in one transaction, so either all are committed or, if an exception
		// leaves the loop, none are. Each row is keyed to the static userID, not to any id held in
		// info.
		sqldb.beginTransaction();
		try {
		for (int i = 0; i < daypaceinfoList.size(); i++) {
			DayPaceInfo info = daypaceinfoList.get(i);
			ContentValues cv = new ContentValues();
			cv.put(DataConstant.USER_ID, userID);
			cv.put(DataConstant.PACE_DATA, info.getPACE_DATA());
			cv.put(DataConstant.PACE_TOTLEWALK, info.getPACE_TOTLEWALK());
			cv.put(DataConstant.PACE_FASTWALK, info.getPACE_FASTWALK());
			cv.put(DataConstant.PACE_HOURS, info.getPACE_HOURS());
			// CONFLICT_REPLACE deletes any existing row that collides with the new one on a unique
			// or primary-key constraint, then inserts the new row. Which rows collide depends on
			// the table's schema.
			sqldb.insertWithOnConflict(DataConstant.TABLE_EVERY_PACE, null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);
		}

		// If an insert throws, the transaction is rolled back and ended.
		sqldb.setTransactionSuccessful();
		} finally {
			sqldb.endTransaction();
		}
	}
	
	/**
	 * @function 插入用户信息 没数据新增，有数据替换
	 * @param info
	 * @param set
	 * @param userId
	 */
	public void insertOrReplace(UserInfo info,UserSet set,int userId) {
		// Writes the profile and settings rows for userId in one transaction, taking the id as a
		// parameter rather than from the static userID. Either argument may be null and is then
		// skipped.
		sqldb.beginTransaction();
		try {
		if (info!=null) {
			ContentValues cv = new ContentValues();
			cv.put(DataConstant.USER_ID, userId);
			cv.put(DataConstant.USER_NAME, info.USER_NAME);
			cv.put(DataConstant.USER_BIRTH_DAY, info.USER_BIRTH_DAY);
			cv.put(DataConstant.USER_EMAIL, info.USER_EMAIL);
			cv.put(DataConstant.USER_PHONE, info.USER_PHONE);
			cv.put(DataConstant.USER_REMARK, info.USER_REMARK);
			cv.put(DataConstant.USER_STATION, info.USER_STATION);
			cv.put(DataConstant.USER_SEX, info.USER_SEX);
			cv.put(DataConstant.USER_TEL, info.USER_TEL);
			cv.put(DataConstant.USER_HIGHT, info.USER_HIGHT);
			cv.put(DataConstant.USER_WEIGHT, info.USER_WEIGHT);
			cv.put(DataConstant.USER_STEP_LONG, info.USER_STEP_LONG);
			// A replaced row loses any column not put here, because REPLACE deletes the old row
			// and the missing columns take their defaults.
			sqldb.insertWithOnConflict(DataConstant.TABLE_USER_IMFORMATION, null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);
		}
		
		if (set!=null) {
			ContentValues cv = new ContentValues();
			cv.put(DataConstant.USER_ID, userId);
			cv.put(DataConstant.SET_MAC, set.SET_MAC);
			cv.put(DataConstant.SET_MAC_NAME, set.SET_MAC_NAME);
			cv.put(DataConstant.SET_GOAL, set.SET_GOAL);
			cv.put(DataConstant.SET_HIGHEST_STEPS, set.SET_HIGHEST_STEPS);
			cv.put(DataConstant.SET_REACH_DAYS, set.SET_REACH_DAYS);
			cv.put(DataConstant.SET_REACH_TIMES, set.SET_REACH_TIMES);
			cv.put(DataConstant.SET_REACH_LASE_TIME, set.SET_REACH_LASE_TIME);
			cv.put(DataConstant.SET_TOTAL_REACH_DAYS, set.SET_TOTAL_REACH_DAYS);
			cv.put(DataConstant.SET_LAST_SERVER_DATA, set.SET_LAST_SERVER_DATA);
			// The SET_PHONE_ columns are not written, so a row that replaces an existing one gets
			// the defaults for them.
			sqldb.insertWithOnConflict(DataConstant.TABLE_SET, null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);
		}
		
		// Marking success as the last step of the try means endTransaction in the finally block
		// commits only when every insert before it has run.
		sqldb.setTransactionSuccessful();
		} finally {
			sqldb.endTransaction();
		}
	}

}
