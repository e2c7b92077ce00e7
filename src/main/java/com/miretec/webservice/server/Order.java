/*
 * Read-only pair of arrays: the order's restaurants and its status entries.
 */
package com.miretec.webservice.server;

/**
 * A pending order of the user.
 */
public class Order {

	private RestaurantTrack[] restaurants;
	private Status[] status;

	public RestaurantTrack[] getRestaurants() {
		return restaurants;
	}

	public Status[] getStatus() {
		return status;
	}
}
