/*
 * Read-only holder of a single description string.
 */
package com.miretec.webservice.server;

/**
 * Kind of food a restaurant serves.
 */
public class FoodType {

	private String description;

	public String getDescription() {
		return description;
	}
}
