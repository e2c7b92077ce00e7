/*
 * Result of creating a place: status and message plus two separate ids, placeId and
 * placeIdDelivery, all of which may be null.
 */
package com.miretec.webservice.server;

/**
 * Answer of the createPlace call.
 */
public class CreatePlaceResp {

	private Integer status;
	private String message;
	private Long placeId;
	private Long placeIdDelivery;

	public Integer getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public Long getPlaceId() {
		return placeId;
	}

	public Long getPlaceIdDelivery() {
		return placeIdDelivery;
	}
}
