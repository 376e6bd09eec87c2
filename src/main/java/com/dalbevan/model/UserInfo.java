/*
 * Holds one user's profile: contact details, name, birth date, sex, address, height, weight, step
 * length and a remark. Every string field starts as an empty string rather than null, and the
 * numeric body fields start with fixed values. This means a new object can be read or printed
 * before anything is assigned. All fields are public and also have getter and setter pairs, and
 * toString prints every field.
 */
package com.dalbevan.model;

/**
 * 用户基础信息
 * 
 */
public class UserInfo {
	/**
	 * USER_ID has no initializer, so it reads 0 until it is set.
	 */
	public int USER_ID;//用户id
	public String USER_PHONE = "";//用户手机号码
	public String USER_TEL = "";//用户固定电话
	public String USER_EMAIL = "";//用户邮箱
	public String USER_NAME = "";//用户昵称
	/**
	 * The birth date is kept as a string, and no format is checked here.
	 */
	public String USER_BIRTH_DAY = "";//用户出生日期
	/**
	 * USER_SEX starts at 0, and this class does not define which value means which sex.
	 */
	public int USER_SEX = 0;//用户性别
	public String USER_STATION = "";//用户住址
	/**
	 * Height and weight start at 170 and 60 unless another value is assigned. This class does not
	 * fix their units.
	 */
	public int USER_HIGHT = 170;//用户身高
	public int USER_WEIGHT = 60;//用户体重
	/**
	 * Step length starts at 40 through a field initializer, so a new object keeps 40 until a
	 * setter or a direct assignment changes it.
	 */
	public int USER_STEP_LONG = 40;//用户步长
	public String USER_REMARK = "";//用户备注
	public int getUSER_ID() {
		return USER_ID;
	}
	public void setUSER_ID(int uSER_ID) {
		USER_ID = uSER_ID;
	}
	public String getUSER_PHONE() {
		return USER_PHONE;
	}
	public void setUSER_PHONE(String uSER_PHONE) {
		USER_PHONE = uSER_PHONE;
	}
	public String getUSER_TEL() {
		return USER_TEL;
	}
	public void setUSER_TEL(String uSER_TEL) {
		USER_TEL = uSER_TEL;
	}
	public String getUSER_EMAIL() {
		return USER_EMAIL;
	}
	public void setUSER_EMAIL(String uSER_EMAIL) {
		USER_EMAIL = uSER_EMAIL;
	}
	public String getUSER_NAME() {
		return USER_NAME;
	}
	public void setUSER_NAME(String uSER_NAME) {
		USER_NAME = uSER_NAME;
	}
	public String getUSER_BIRTH_DAY() {
		return USER_BIRTH_DAY;
	}
	public void setUSER_BIRTH_DAY(String uSER_BIRTH_DAY) {
		USER_BIRTH_DAY = uSER_BIRTH_DAY;
	}
	public int getUSER_SEX() {
		return USER_SEX;
	}
	public void setUSER_SEX(int uSER_SEX) {
		USER_SEX = uSER_SEX;
	}
	public String getUSER_STATION() {
		return USER_STATION;
	}
	public void setUSER_STATION(String uSER_STATION) {
		USER_STATION = uSER_STATION;
	}
	public int getUSER_HIGHT() {
		return USER_HIGHT;
	}
	public void setUSER_HIGHT(int uSER_HIGHT) {
		USER_HIGHT = uSER_HIGHT;
	}
	public int getUSER_WEIGHT() {
		return USER_WEIGHT;
	}
	public void setUSER_WEIGHT(int uSER_WEIGHT) {
		USER_WEIGHT = uSER_WEIGHT;
	}
	public int getUSER_STEP_LONG() {
		return USER_STEP_LONG;
	}
	public void setUSER_STEP_LONG(int uSER_STEP_LONG) {
		USER_STEP_LONG = uSER_STEP_LONG;
	}
	public String getUSER_REMARK() {
		return USER_REMARK;
	}
	public void setUSER_REMARK(String uSER_REMARK) {
		USER_REMARK = uSER_REMARK;
	}
	@Override
	public String toString() {
		return "UserInfo [USER_ID=" + USER_ID + ", USER_PHONE=" + USER_PHONE
				+ ", USER_TEL=" + USER_TEL + ", USER_EMAIL=" + USER_EMAIL
				+ ", USER_NAME=" + USER_NAME + ", USER_BIRTH_DAY="
				+ USER_BIRTH_DAY + ", USER_SEX=" + USER_SEX
				+ ", USER_STATION=" + USER_STATION + ", USER_HIGHT="
				+ USER_HIGHT + ", USER_WEIGHT=" + USER_WEIGHT
				+ ", USER_STEP_LONG=" + USER_STEP_LONG + ", USER_REMARK="
				+ USER_REMARK + "]";
	}	
	
}
