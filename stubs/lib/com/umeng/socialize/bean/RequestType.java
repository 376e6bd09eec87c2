/*
 * Stand-in for Umeng social share (an outside service): the kind of controller asked for.
 */
package com.umeng.socialize.bean;

public enum RequestType {
	SOCIAL
}
