/*
 * Stand-in for the Baidu location SDK (an outside service): receives a location.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
