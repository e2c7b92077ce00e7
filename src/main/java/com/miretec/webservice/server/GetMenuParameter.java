/*
 * Holds only the restaurant id, as a string, with no accessors.
 */
package com.miretec.webservice.server;

/**
 * Parameters of the getMenu call.
 */
public class GetMenuParameter {

	private String restaurantId;
}
