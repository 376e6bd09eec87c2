/*
 * Holds one day's step total. The date and step count are public, while TOTAL_ID and TOTAL_PER are
 * private and can be reached only through their getters and setters.
 */
package com.dalbevan.model;

/**
 * 每日计步汇总
 * 
 */
public class DayTotal {
	private int TOTAL_ID;
	public String TOTAL_DATA;
	public int TOTAL_TOTLEWALK;
	private int TOTAL_PER;

	public int getTOTAL_ID() {
		return TOTAL_ID;
	}

	public void setTOTAL_ID(int tOTAL_ID) {
		TOTAL_ID = tOTAL_ID;
	}

	public String getTOTAL_DATA() {
		return TOTAL_DATA;
	}

	public void setTOTAL_DATA(String tOTAL_DATA) {
		TOTAL_DATA = tOTAL_DATA;
	}

	public int getTOTAL_TOTLEWALK() {
		return TOTAL_TOTLEWALK;
	}

	public void setTOTAL_TOTLEWALK(int tOTAL_TOTLEWALK) {
		TOTAL_TOTLEWALK = tOTAL_TOTLEWALK;
	}

	public int getTOTAL_PER() {
		return TOTAL_PER;
	}

	public void setTOTAL_PER(int tOTAL_PER) {
		TOTAL_PER = tOTAL_PER;
	}
}
