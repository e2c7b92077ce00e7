/*
 * Read-only key/value string pair; an array of these makes up a restaurant's config.
 */
package com.miretec.webservice.server;

/**
 * One key/value setting of a restaurant.
 */
public class GetRestaurantConfigEntry {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
