/*
 * Callback that PM25Logic uses to give each registered listener the formatted response text.
 */
package com.dalbevan.bean;

public interface IHttpCallBack {
	public void onHttpFinish(String result);
}
