/*
 * Stand-in for the Baidu location SDK (an outside service): a location with its city.
 */
package com.baidu.location;

public class BDLocation {
	private final String city;

	public BDLocation(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
