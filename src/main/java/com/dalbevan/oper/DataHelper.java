/*
 * Turns column-to-value maps into the pieces SQLiteDatabase calls take: getContentValues builds
 * ContentValues for inserts and updates, and getClauseArgs builds an equality-only where clause
 * joined by and, together with its argument array.
 */
package com.dalbevan.oper;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 生成ContentValues类 */
public class DataHelper {
	private static final String INTEGER = "java.lang.Integer";
	private static final String BYTE = "java.lang.Byte";
	private static final String BOOLEAN = "java.lang.Boolean";
	private static final String FLOAT = "java.lang.Float";
	private static final String DOUBLE = "java.lang.Double";
	private static final String LONG = "java.lang.Long";
	private static final String CHAR = "java.lang.Character";
	private static final String SHORT = "java.lang.Short";
	private static final String StringClass = "java.lang.String";
	/**
	 * The put overload is chosen by the value's runtime class name, and each value is rebuilt from
	 * its toString, so Integer 5 becomes "5" and then Integer.valueOf gives 5 again. Byte,
	 * Character and any other type add no entry, and a null value fails at getClass.
	 */
	@SuppressWarnings("rawtypes")
	public static ContentValues getContentValues(Map map) {
		ContentValues cv = new ContentValues();
		@SuppressWarnings("unchecked")
		Iterator<String> it = map.keySet().iterator();
		while (it.hasNext()) {
			String columnName = it.next();
			Object obj = map.get(columnName);
			String classname = obj.getClass().getName();
			String values = obj.toString();
			if (classname.equals(INTEGER)) {
				cv.put(columnName, Integer.valueOf(values));
			}
			if (classname.equals(BOOLEAN)) {
				cv.put(columnName, Boolean.valueOf(values));
			}
			if (classname.equals(StringClass)) {
				cv.put(columnName, values);
			}
			if (classname.equals(FLOAT)) {
				cv.put(columnName, Float.valueOf(values));
			}
			if (classname.equals(DOUBLE)) {
				cv.put(columnName, Double.valueOf(values));
			}
			if (classname.equals(LONG)) {
				cv.put(columnName, Long.valueOf(values));
			}
			if (classname.equals(SHORT)) {
				cv.put(columnName, Short.valueOf(values));
			}
		}
		return cv;
	}

	/** 生成where子句及其参数，返回列表依次为子句和参数数组 */
	public static List getClauseArgs(Map<String, Object> where) {
		// Keys and arguments are filled in the same loop, so the i-th ? in the clause matches
		// arg[i].
		List<String> clause = new ArrayList<String>();
		List<String> args = new ArrayList<String>();
		Iterator<String> it = where.keySet().iterator();
		while (it.hasNext()) {
			String k = it.next();
			clause.add(k);
			args.add(where.get(k).toString());
		}
		String[] arg = args.toArray(new String[args.size()]);
		String where_clause = "";
		for (int i = 0; i < clause.size(); i++) {
			where_clause += " " + clause.get(i) + "=? and";
		}
		// The map needs at least one entry: the trim drops the last three characters, the trailing
		// and, and with no entries the clause is empty and substring throws. Example: keys USER_ID
		// and PACE_DATA give " USER_ID=? and PACE_DATA=? and", trimmed to " USER_ID=? and
		// PACE_DATA=? ".
		if (where_clause != null) {
			where_clause = where_clause.substring(0, where_clause.length() - 3);
		}
		// Callers read index 0 as the String clause and index 1 as the String[] arguments.
		List list = new ArrayList();
		list.add(where_clause);
		list.add(arg);
		return list;
	}

}
