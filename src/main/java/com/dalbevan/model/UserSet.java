/*
 * Holds one user's settings and goal progress: the paired device address and name, the daily step
 * goal, the best step count, a consecutive-day count, a total day count, the last goal date and
 * the last sync date. Fields start with fixed values so a new object can be read before anything
 * is loaded: goal 10000, counters 0, last goal date "0000-00-00" and empty strings elsewhere.
 * Every field except SET_ID is public. All fields have getters and setters.
 */
package com.dalbevan.model;

/**
 * 用户设置信息
 *
 */
public class UserSet {
	/**
	 * SET_ID is private, so outside code can reach it only through getSET_ID and setSET_ID.
	 */
	private int SET_ID;//用户设置编号
	public int getSET_HIGHEST_STEPS() {
		return SET_HIGHEST_STEPS;
	}
	public void setSET_HIGHEST_STEPS(int sET_HIGHEST_STEPS) {
		SET_HIGHEST_STEPS = sET_HIGHEST_STEPS;
	}
	public int USER_ID;//用户id
	public String SET_MAC = "";//设备mac地址
	public String SET_MAC_NAME = "";//设备名称
	public String getSET_MAC_NAME() {
		return SET_MAC_NAME;
	}
	public void setSET_MAC_NAME(String sET_MAC_NAME) {
		SET_MAC_NAME = sET_MAC_NAME;
	}
	public int SET_GOAL = 10000;//每日目标
	public int SET_HIGHEST_STEPS = 0;//每日最高步数
	public int getSET_REACH_TIMES() {
		return SET_REACH_TIMES;
	}
	public void setSET_REACH_TIMES(int sET_REACH_TIMES) {
		SET_REACH_TIMES = sET_REACH_TIMES;
	}
	/**
	 * The consecutive-day count and the two total counts are only stored here. Nothing in this
	 * class increments or resets them.
	 */
	public int SET_REACH_DAYS = 0;//达标天数(连续)
	public int SET_REACH_TIMES = 0;//累计达标次数
	/**
	 * This date starts as the literal string "0000-00-00", so it is never null, and nothing here
	 * parses it.
	 */
	public String SET_REACH_LASE_TIME = "0000-00-00";//最后达标日期
	public int SET_TOTAL_REACH_DAYS = 0;//总计达标天数
	public String SET_LAST_SERVER_DATA = "";//最后同步数据的日期
	public String getSET_LAST_SERVER_DATA() {
		return SET_LAST_SERVER_DATA;
	}
	public void setSET_LAST_SERVER_DATA(String sET_LAST_SERVER_DATA) {
		SET_LAST_SERVER_DATA = sET_LAST_SERVER_DATA;
	}
	public int getSET_ID() {
		return SET_ID;
	}
	public void setSET_ID(int sET_ID) {
		SET_ID = sET_ID;
	}
	public int getUSER_ID() {
		return USER_ID;
	}
	public void setUSER_ID(int uSER_ID) {
		USER_ID = uSER_ID;
	}
	public String getSET_MAC() {
		return SET_MAC;
	}
	public void setSET_MAC(String sET_MAC) {
		SET_MAC = sET_MAC;
	}
	public int getSET_GOAL() {
		return SET_GOAL;
	}
	public void setSET_GOAL(int sET_GOAL) {
		SET_GOAL = sET_GOAL;
	}
	public int getSET_REACH_DAYS() {
		return SET_REACH_DAYS;
	}
	public void setSET_REACH_DAYS(int sET_REACH_DAYS) {
		SET_REACH_DAYS = sET_REACH_DAYS;
	}
	public String getSET_REACH_LASE_TIME() {
		return SET_REACH_LASE_TIME;
	}
	public void setSET_REACH_LASE_TIME(String sET_REACH_LASE_TIME) {
		SET_REACH_LASE_TIME = sET_REACH_LASE_TIME;
	}
	public int getSET_TOTAL_REACH_DAYS() {
		return SET_TOTAL_REACH_DAYS;
	}
	public void setSET_TOTAL_REACH_DAYS(int sET_TOTAL_REACH_DAYS) {
		SET_TOTAL_REACH_DAYS = sET_TOTAL_REACH_DAYS;
	}
	
	/**
	 * SET_MAC_NAME and SET_REACH_TIMES are left out of this string.
	 */
	@Override
	public String toString() {
		return "UserSet [SET_ID=" + SET_ID + ", USER_ID=" + USER_ID
				+ ", SET_MAC=" + SET_MAC + ", SET_GOAL=" + SET_GOAL
				+ ", SET_HIGHEST_STEPS=" + SET_HIGHEST_STEPS
				+ ", SET_REACH_DAYS=" + SET_REACH_DAYS + ", SET_REACH_LASE_TIME="
				+ SET_REACH_LASE_TIME + ", SET_TOTAL_REACH_DAYS="
				+ SET_TOTAL_REACH_DAYS + ", SET_LAST_SERVER_DATA="+ SET_LAST_SERVER_DATA+"]";
	}
}
