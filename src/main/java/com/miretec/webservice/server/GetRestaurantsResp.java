/*
 * Read-only listing result: status, message, the restaurants array and extra key/value pairs in
 * etc, which arrive as an entry array rather than a map.
 */
package com.miretec.webservice.server;

/**
 * Answer of the getRestaurants call.
 */
public class GetRestaurantsResp {

	private Integer status;
	private String message;
	private GetRestaurant[] restaurant;
	private GetRestaurantsRespEtcEntry[] etc;

	public Integer getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public GetRestaurant[] getRestaurant() {
		return restaurant;
	}

	public GetRestaurantsRespEtcEntry[] getEtc() {
		return etc;
	}
}
