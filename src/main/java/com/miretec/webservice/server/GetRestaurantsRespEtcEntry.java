/*
 * Read-only pair of strings; an array of these carries the listing response's extra values.
 */
package com.miretec.webservice.server;

/**
 * One key/value pair of GetRestaurantsResp.etc.
 */
public class GetRestaurantsRespEtcEntry {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
