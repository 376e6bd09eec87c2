/*
 * Holds one phone number, which TelBook fills in normalized form.
 */
package com.dalbevan.model;

/**
 * 通讯录中的一个号码
 */
public class Contacts {
	public String contactsNumber;
}
