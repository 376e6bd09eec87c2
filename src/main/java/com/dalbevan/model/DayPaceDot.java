/*
 * Holds one walking interval for a user: three time strings, a duration, a step count and an int
 * fast-walk flag. Every field is public and also has a getter and setter, so callers can use
 * either one. toString prints all seven fields in one line.
 */
package com.dalbevan.model;

/**
 * 今天行走情况（详细）
 * 
 */
public class DayPaceDot {
	/**
	 * The three time points are plain strings, and nothing here parses or checks their format or
	 * order.
	 */
	public String CREATE_TIME;// 行走时间时间点
	public String START_TIME;// 开始行走时间点
	public String END_TIME;// 结束行走时间点
	public int LAST_TIME;// 持续时间
	public int PACE_TOTLEWALK;// 行走步数
	/**
	 * The flag is an int rather than a boolean, and this class does not restrict its values.
	 */
	public int ISFAST;// 是否快走
	public int USER_ID;// 用户id
	@Override
	public String toString() {
		return "DayPaceDot [CREATE_TIME=" + CREATE_TIME + ", START_TIME="
				+ START_TIME + ", END_TIME=" + END_TIME + ", LAST_TIME="
				+ LAST_TIME + ", PACE_TOTLEWALK=" + PACE_TOTLEWALK
				+ ", ISFAST=" + ISFAST + ", USER_ID=" + USER_ID + "]";
	}
	public int getUSER_ID() {
		return USER_ID;
	}
	public void setUSER_ID(int uSER_ID) {
		USER_ID = uSER_ID;
	}
	public String getCREATE_TIME() {
		return CREATE_TIME;
	}
	public void setCREATE_TIME(String cREATE_TIME) {
		CREATE_TIME = cREATE_TIME;
	}
	public String getSTART_TIME() {
		return START_TIME;
	}
	public void setSTART_TIME(String sTART_TIME) {
		START_TIME = sTART_TIME;
	}
	public String getEND_TIME() {
		return END_TIME;
	}
	public void setEND_TIME(String eND_TIME) {
		END_TIME = eND_TIME;
	}
	public int getLAST_TIME() {
		return LAST_TIME;
	}
	public void setLAST_TIME(int lAST_TIME) {
		LAST_TIME = lAST_TIME;
	}
	public int getPACE_TOTLEWALK() {
		return PACE_TOTLEWALK;
	}
	public void setPACE_TOTLEWALK(int pACE_TOTLEWALK) {
		PACE_TOTLEWALK = pACE_TOTLEWALK;
	}
	public int getISFAST() {
		return ISFAST;
	}
	public void setISFAST(int iSFAST) {
		ISFAST = iSFAST;
	}
	
}
