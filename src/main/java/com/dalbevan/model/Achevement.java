/*
 * Holds one achievement record: a user id, an index, a time string and a text, all set together by
 * the four-argument constructor.
 */
package com.dalbevan.model;

/**
 * 成就
 * 
 */
public class Achevement {
	private int ACHEVEMENT_ID;
	public int USER_ID;
	public int ACHEVEMENT_INDEX;
	public String ACHEVEMENT_TIME;
	public String ACHEVEMENT_TEXT;
	public Achevement(){
		
	}
	public Achevement(int uid,int ai,String time,String text){
		this.USER_ID = uid;
		this.ACHEVEMENT_INDEX = ai;
		this.ACHEVEMENT_TIME = time;
		this.ACHEVEMENT_TEXT = text;
	}
}
