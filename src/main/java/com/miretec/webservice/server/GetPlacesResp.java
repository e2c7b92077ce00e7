/*
 * Read-only list result: status, message and the array of saved places, which may be null.
 */
package com.miretec.webservice.server;

/**
 * Answer of the getAddressCompl call.
 */
public class GetPlacesResp {

	private Integer status;
	private String message;
	private GetPlace[] getPlace;

	public Integer getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public GetPlace[] getGetPlace() {
		return getPlace;
	}
}
