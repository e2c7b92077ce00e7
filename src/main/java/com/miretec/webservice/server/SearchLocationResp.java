/*
 * Read-only search result: status, message, the matching locations and extra key/value pairs in
 * etc, any of which may be null.
 */
package com.miretec.webservice.server;

/**
 * Answer of the getAddressDetails call.
 */
public class SearchLocationResp {

	private Integer status;
	private String message;
	private SearchLocation[] searchLocation;
	private SearchLocationRespEtcEntry[] etc;

	public Integer getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public SearchLocation[] getSearchLocation() {
		return searchLocation;
	}

	public SearchLocationRespEtcEntry[] getEtc() {
		return etc;
	}
}
