package com.dalbevan.bean;

/**
 * 常量类
 */

public interface  Common {
	//定位
	//定位消息
	String LOCATION = "location";
	String LOCATION_ACTION = "locationAction";
	
}
