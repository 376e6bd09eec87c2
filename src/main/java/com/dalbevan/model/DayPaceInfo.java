/*
 * Holds a short daily summary of one user's walking: a date string, hours, total steps and
 * fast-walk steps. Every field is public and also has a getter and setter.
 */
package com.dalbevan.model;

/**
 * 今天行走情况（简要）
 *
 */
public class DayPaceInfo {
	public String PACE_DATA;// 日期
	public int USER_ID;// 用户id
	public int PACE_HOURS;// 行走时间
	public int PACE_TOTLEWALK;// 总步数
	public int PACE_FASTWALK;// 快走步数
	/**
	 * PACE_FASTWALK is left out of this string, so log lines show only the id, date, hours and
	 * total steps.
	 */
	@Override
	public String toString() {
		return "ID:"+this.USER_ID+",DATA:"+this.PACE_DATA+
				",HOURS:"+this.PACE_HOURS+
				",TOTLEWALK:"+this.PACE_TOTLEWALK;
	}
	public int getUSER_ID() {
		return USER_ID;
	}
	public void setUSER_ID(int uSER_ID) {
		USER_ID = uSER_ID;
	}
	public String getPACE_DATA() {
		return PACE_DATA;
	}
	public void setPACE_DATA(String pACE_DATA) {
		PACE_DATA = pACE_DATA;
	}
	public int getPACE_HOURS() {
		return PACE_HOURS;
	}
	public void setPACE_HOURS(int pACE_HOURS) {
		PACE_HOURS = pACE_HOURS;
	}
	public int getPACE_TOTLEWALK() {
		return PACE_TOTLEWALK;
	}
	public void setPACE_TOTLEWALK(int pACE_TOTLEWALK) {
		PACE_TOTLEWALK = pACE_TOTLEWALK;
	}
	public int getPACE_FASTWALK() {
		return PACE_FASTWALK;
	}
	public void setPACE_FASTWALK(int pACE_FASTWALK) {
		PACE_FASTWALK = pACE_FASTWALK;
	}
}
