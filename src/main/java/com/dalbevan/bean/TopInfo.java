/*
 * Plain value holder for one leaderboard row, filled through setters and read through getters with
 * no checks or conversion.
 */
package com.dalbevan.bean;

/**
 * 排行榜中的一行
 */
public class TopInfo {
	private int userId;
	private int dayTotalWalk;
	private String name;
	private String imaUrl;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getDayTotalWalk() {
		return dayTotalWalk;
	}

	public void setDayTotalWalk(int dayTotalWalk) {
		this.dayTotalWalk = dayTotalWalk;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImaUrl() {
		return imaUrl;
	}

	public void setImaUrl(String imaUrl) {
		this.imaUrl = imaUrl;
	}
}
