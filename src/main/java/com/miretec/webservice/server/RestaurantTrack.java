/*
 * Read-only holder of a single name string.
 */
package com.miretec.webservice.server;

/**
 * The restaurant of a pending order.
 */
public class RestaurantTrack {

	private String name;

	public String getName() {
		return name;
	}
}
