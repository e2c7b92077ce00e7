/*
 * Holds one key and one value from a search answer, each read through its own getter.
 */
package com.miretec.webservice.server;

/**
 * One key/value pair of SearchLocationResp.etc.
 */
public class SearchLocationRespEtcEntry {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
