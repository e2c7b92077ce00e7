/*
 * Login, company group, location and place ids as strings, and an etc map of extra string pairs;
 * no accessors.
 */
package com.miretec.webservice.server;

import java.util.Map;

/**
 * Parameters of the getRestaurants call.
 */
public class GetRestaurantsParameter {

	private String email;
	private String password;
	private String companyGroup;
	private String locationId;
	private String placeId;
	private Map<String, String> etc;
}
