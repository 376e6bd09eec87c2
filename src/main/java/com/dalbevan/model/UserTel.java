/*
 * Holds one address-book entry for a user: a private entry id plus a public user id, phone and
 * name, each with a getter and setter.
 */
package com.dalbevan.model;

/**
 * 通讯录
 * 
 */
public class UserTel {
	/**
	 * TEL_ID is private, so outside code reads and writes it only through its accessor pair.
	 */
	private int TEL_ID;//通讯录编号
	public int USER_ID;//用户id
	public String TEL_PHONE;//通讯录电话号码
	public int getTEL_ID() {
		return TEL_ID;
	}
	public void setTEL_ID(int tEL_ID) {
		TEL_ID = tEL_ID;
	}
	public int getUSER_ID() {
		return USER_ID;
	}
	public void setUSER_ID(int uSER_ID) {
		USER_ID = uSER_ID;
	}
	public String getTEL_PHONE() {
		return TEL_PHONE;
	}
	public void setTEL_PHONE(String tEL_PHONE) {
		TEL_PHONE = tEL_PHONE;
	}
	public String getTEL_NAME() {
		return TEL_NAME;
	}
	public void setTEL_NAME(String tEL_NAME) {
		TEL_NAME = tEL_NAME;
	}
	public String TEL_NAME;//通讯录姓名
	
	/**
	 * All four fields are printed, including the private TEL_ID.
	 */
	@Override
	public String toString() {
		return "UserTel [TEL_ID=" + TEL_ID + ", USER_ID=" + USER_ID
				+ ", TEL_PHONE=" + TEL_PHONE + ", TEL_NAME=" + TEL_NAME + "]";
	}
	
}
