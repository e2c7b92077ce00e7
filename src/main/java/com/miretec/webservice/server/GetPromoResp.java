/*
 * Read-only result holding only a status code and a message.
 */
package com.miretec.webservice.server;

/**
 * Answer of the getPromo call.
 */
public class GetPromoResp {

	private Integer status;
	private String message;

	public Integer getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
